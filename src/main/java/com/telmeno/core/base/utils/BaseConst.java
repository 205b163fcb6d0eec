/*
 * Holds two shared string constants, each decoded when the class is initialised.
 */
package com.telmeno.core.base.utils;

public class BaseConst {
    public static final String KEY_START_FROM = unnamed.StringDecoder.decode("");
    public static final String CONFIG_JSON_OBJECT = unnamed.StringDecoder.decode("");
}
