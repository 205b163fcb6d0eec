/*
 * Holds one random UUID string, created when the class loads, as the session ID for the whole
 * process.
 */
package com.obraren.sceneadsdk.base.utils;

import java.util.UUID;

/**
 * 会话工具类：每次进程启动生成一个会话 ID
 */
public class SessionUtils {

    private static final String SESSION_ID = UUID.randomUUID().toString();

    public static String getSessionId() {
        return SESSION_ID;
    }
}
