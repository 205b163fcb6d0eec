/*
 * Checks what Md5Utils and NetUtil return in a bare Robolectric environment. When no digest is
 * found for the algorithm Md5Utils asks for, a string is expected back unchanged and a file digest
 * as null. Registering CountingDigest under that algorithm name through a temporary Provider then
 * shows how the bytes of a file digest become hex. NetUtil is expected to report no connection and
 * no VPN.
 */
package com.telmeno.core.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.telmeno.core.base.utils.device.Md5Utils;
import com.telmeno.core.base.utils.net.NetUtil;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigestSpi;
import java.security.Provider;
import java.security.Security;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hidden strings stay as the stand-in gives them: these check what the code computes from them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAndNetUtilsTest {

    @Test
    public void md5OfAStringAndAFileAsTheCodeWritesIt() throws Exception {
        // the digest's algorithm name is hidden text: no digest is found, and the string comes back as it was
        assertEquals("abc", Md5Utils.MD5Encode("abc"));
        File file = File.createTempFile("md5", ".txt");
        Files.write(file.toPath(), "abc".getBytes());
        assertNull(Md5Utils.getMd5ByFile(file));
    }

    /** A digest of 16 bytes, 0, 1, ... 15, whatever it is fed. */
    public static class CountingDigest extends MessageDigestSpi {
        @Override protected void engineUpdate(byte input) { }
        @Override protected void engineUpdate(byte[] input, int offset, int len) { }
        @Override protected void engineReset() { }
        /**
         * The digest is fixed whatever was fed, so the expected hex is known in advance; its first
         * byte, 0x00, must come out as "00", and 0x0f as "0f", with no leading zero dropped.
         */
        @Override protected byte[] engineDigest() {
            byte[] digest = new byte[16];
            for (int i = 0; i < digest.length; i++) {
                digest[i] = (byte) i;
            }
            return digest;
        }
    }

    @Test
    public void fileDigestKeepsItsLeadingZeros() throws Exception {
        // the test's own digest under the hidden algorithm name: its first byte is zero
        Provider provider = new Provider("CountingDigestProvider", "1", "") { };
        // A "MessageDigest.<name>" entry maps an algorithm name to the class the JCA loads by
        // reflection, which is why CountingDigest is public, static and has a no-argument
        // constructor.
        provider.put("MessageDigest.e3IG", CountingDigest.class.getName());
        Security.addProvider(provider);
        try {
            File file = File.createTempFile("md5", ".txt");
            Files.write(file.toPath(), "abc".getBytes());
            assertEquals("000102030405060708090a0b0c0d0e0f", Md5Utils.getMd5ByFile(file));
        } finally {
            // Removing the provider in finally keeps it from affecting later tests in the same
            // JVM, even when the assertion fails.
            Security.removeProvider(provider.getName());
        }
    }

    @Test
    public void hexTakesHighThenLowNibbleOfEachByteNegativeOnesIncluded() {
        // each nibble picks its entry of the hidden hex table: 0 is "Bg==", 1 "Bw==", 15 "UA=="
        assertEquals("Bg==Bw==UA==UA==", Md5Utils.byteArrayToHexString(new byte[]{0x01, (byte) 0xff}));
        // An empty array is expected to give an empty string, not null.
        assertEquals("", Md5Utils.byteArrayToHexString(new byte[0]));
    }

    @Test
    public void networkConnectedAndVpnCheck() {
        assertFalse(NetUtil.isNetworkConnected(null));
        // the connectivity service's name is hidden text, so no manager is found
        assertFalse(NetUtil.isNetworkConnected(RuntimeEnvironment.getApplication()));
        // no interface carries the hidden names
        assertFalse(NetUtil.isVPN());
    }
}
