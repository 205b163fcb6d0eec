/*
 * Checks that RsaStringDecryptor.decrypt gives null both for Base64 input and for an empty string.
 */
package com.obraren.sceneadsdk.adsource.config;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RsaStringDecryptorTest {

    @Test
    public void decryptingWithTheHiddenKeyGivesNothing() {
        // the private key is hidden text: RSAUtils can't read it as a key, so nothing is decrypted
        assertNull(RsaStringDecryptor.decrypt("c2VydmVyIGRhdGE="));
        // Empty input also comes back as null, not as an empty string.
        assertNull(RsaStringDecryptor.decrypt(""));
    }
}
