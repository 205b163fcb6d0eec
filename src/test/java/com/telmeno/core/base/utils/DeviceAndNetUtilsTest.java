package com.telmeno.core.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.telmeno.core.base.utils.device.Md5Utils;
import com.telmeno.core.base.utils.net.NetUtil;

import java.io.File;
import java.nio.file.Files;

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

    @Test
    public void hexTakesHighThenLowNibbleOfEachByteNegativeOnesIncluded() {
        // each nibble picks its entry of the hidden hex table: 0 is "Bg==", 1 "Bw==", 15 "UA=="
        assertEquals("Bg==Bw==UA==UA==", Md5Utils.byteArrayToHexString(new byte[]{0x01, (byte) 0xff}));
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
