/*
 * Decrypts Base64 server data with an RSA private key given as Base64 PKCS#8 bytes. It splits long
 * ciphertext into blocks the size of the modulus and joins the plaintext as UTF-8.
 */
package com.obraren.sceneadsdk.encode;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 工具类
 */
public class RSAUtils {

    /**
     * 用私钥解密服务端数据
     *
     * @param data       Base64 编码的密文，长于一个密钥块时按块解密
     * @param privateKey Base64 编码的 PKCS#8 私钥
     * @return 解密后的字符串，解密失败时返回 null
     */
    public static String decryptByPrivate(String data, String privateKey) {
        // Any failure, such as a bad key, bad Base64 or wrong padding, falls through to the catch
        // and yields null.
        try {
            byte[] keyBytes = Base64.decode(privateKey, Base64.DEFAULT);
            RSAPrivateKey key = (RSAPrivateKey) KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // After each doFinal the cipher returns to its initialized state, so this one cipher
            // serves every block in the loop below.
            cipher.init(Cipher.DECRYPT_MODE, key);

            byte[] encrypted = Base64.decode(data, Base64.DEFAULT);
            // Block size is the modulus length in bytes, rounded up. A 2048-bit key gives (2048 +
            // 7) / 8 = 256, so 512 bytes of ciphertext are decrypted as two blocks.
            int blockSize = (key.getModulus().bitLength() + 7) / 8;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The last block takes whatever bytes remain, via the Math.min, so the offset never
            // reads past the end of the array.
            for (int offset = 0; offset < encrypted.length; offset += blockSize) {
                out.write(cipher.doFinal(encrypted, offset, Math.min(blockSize, encrypted.length - offset)));
            }
            // The blocks are joined before the UTF-8 decode, so a multi-byte character split
            // across two blocks still decodes correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
