/*
 * Returns the current wall-clock time in milliseconds since the epoch.
 */
package com.obraren.sceneadsdk.base.utils;

/**
 * 时间工具类
 */
public class TimeUtils {

    /**
     * 当前时间（毫秒）
     */
    public static long getTime() {
        return System.currentTimeMillis();
    }
}
