/*
 * Turns text and files into hex digest strings with the MessageDigest algorithm named by a decoded
 * constant. For text, each digest byte becomes two entries from HEX_CHARS. For files, the file is
 * mapped into memory and the digest is printed through BigInteger. Errors are printed, not thrown.
 */
package com.telmeno.core.base.utils.device;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

import unnamed.StringDecoder;

public class Md5Utils {

    /**
     * Sixteen entries indexed by a nibble value from 0 to 15; byteToHex depends on this count and
     * order.
     */
    private static final String[] HEX_CHARS = {StringDecoder.decode("Bg=="), StringDecoder.decode("Bw=="), StringDecoder.decode("BA=="), StringDecoder.decode("BQ=="), StringDecoder.decode("Ag=="), StringDecoder
            .decode("Aw=="), StringDecoder.decode("AA=="), StringDecoder.decode("AQ=="), StringDecoder.decode("Dg=="), StringDecoder.decode("Dw=="), StringDecoder.decode("Vw=="), StringDecoder
            .decode("VA=="), StringDecoder.decode("VQ=="), StringDecoder.decode("Ug=="), StringDecoder.decode("Uw=="), StringDecoder.decode("UA==")};

    /**
     * If getInstance throws, the copy of origin is returned unchanged. A null origin throws in the
     * copy and returns null. getBytes uses the platform default charset.
     */
    public static String MD5Encode(String origin) {
        String resultString = null;
        try {
            resultString = new String(origin);
            MessageDigest md = MessageDigest.getInstance(StringDecoder.decode("e3IG"));
            resultString = byteArrayToHexString(md.digest(resultString.getBytes()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultString;
    }

    private static String byteToHex(byte b) {
        // Java bytes are signed, so negatives are shifted into 0 to 255: -1 becomes 255, giving
        // indexes 15 and 15; 58 gives 3 and 10.
        int n = b;
        if (n < 0) {
            n = 256 + n;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return HEX_CHARS[d1] + HEX_CHARS[d2];
    }

    public static String byteArrayToHexString(byte[] b) {
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            resultSb.append(byteToHex(b[i]));
        }
        return resultSb.toString();
    }

    public static String getMd5ByFile(File file) {
        String value = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // Maps the whole file read-only. An empty file maps zero bytes and still yields a
            // digest.
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance(StringDecoder.decode("e3IG"));
            md5.update(byteBuffer);
            BigInteger bi = new BigInteger(1, md5.digest());
            // BigInteger drops leading zero bytes, so %032x pads the result back to 32 hex digits.
            value = String.format("%032x", bi);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

}
