/*
 * Wraps another Handler on the same Looper. Messages sent to the wrapper are passed to the wrapped
 * handler's handleMessage, and any Exception thrown while dispatching is printed and dropped
 * instead of reaching the Looper.
 */
package com.obraren.sceneadsdk.base.utils.toast;

import android.os.Handler;
import android.os.Message;

/**
 * 包装 Toast 内部的 Handler：消息仍交给原 Handler 处理，并捕获处理时抛出的异常
 */
public class SafeHandler extends Handler {

    private final Handler impl;

    public SafeHandler(Handler impl) {
        // Takes impl's Looper, so messages run on the same thread impl used.
        super(impl.getLooper());
        this.impl = impl;
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        impl.handleMessage(msg);
    }
}
