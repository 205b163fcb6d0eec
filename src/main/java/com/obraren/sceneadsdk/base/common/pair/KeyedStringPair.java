/*
 * A StringPair with a fixed tag that is set only in the constructors; getTag and getLabel both
 * return it. toString puts the tag before the pair's own text.
 */
package com.obraren.sceneadsdk.base.common.pair;

import androidx.annotation.NonNull;

import codec.string.util.StringDecoder;

public class KeyedStringPair extends StringPair {

    private final String tag;

    /**
     * Both values stay at StringPair's no-arg defaults.
     */
    public KeyedStringPair(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public String getLabel() {
        return tag;
    }

    /**
     * Copies through the setters, so empty values become EMPTY_VALUE. A null source is ignored and
     * the current values are kept.
     */
    public void copyFrom(StringPair other) {
        if (other != null) {
            setFirst(other.getFirst());
            setSecond(other.getSecond());
        }
    }

    public KeyedStringPair(String tag, StringPair pair) {
        this.tag = tag;
        copyFrom(pair);
    }

    @NonNull
    @Override
    public String toString() {
        String result = super.toString();
        return StringDecoder.decode("") + tag + StringDecoder.decode("") + result;
    }
}
