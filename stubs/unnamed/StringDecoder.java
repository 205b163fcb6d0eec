/*
 * Stand-in for the string-hiding tool's runtime, which can't be had. It decodes nothing: each method
 * hands back its argument unchanged, so the hidden strings stay hidden.
 */
package unnamed;

public class StringDecoder {

    public static String decode(String text) {
        return text;
    }

    public static String a(String text) {
        return text;
    }
}
