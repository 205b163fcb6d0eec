/*
 * Keeps one Application in a static field so that code without a Context can get the application
 * context once init has stored it.
 */
package com.telmeno.core.base;

import android.app.Application;
import android.content.Context;

import unnamed.StringDecoder;

/**
 * baseApplication代理
 */

public class BaseApplicationProxy {

    private static Application application;

    public static Context getContext() {
        Application current = BaseApplicationProxy.application;
        // Throws when init has not run or was given null; the field is read once into current, so
        // the check and the return use the same reference.
        if (current == null) {
            throw new IllegalStateException(StringDecoder.decode(""));
        }
        return current.getApplicationContext();
    }

    /**
     * 保存 Application 实例
     */
    public static void init(Application application) {
        BaseApplicationProxy.application = application;
    }
}
