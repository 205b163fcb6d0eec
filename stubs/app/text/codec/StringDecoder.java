/*
 * Stand-in for the string-hiding tool's runtime, which can't be had. It decodes nothing: it hands back
 * its argument unchanged, so the hidden strings stay hidden.
 */
package app.text.codec;

public class StringDecoder {

    public static String decrypt(String text) {
        return text;
    }
}
