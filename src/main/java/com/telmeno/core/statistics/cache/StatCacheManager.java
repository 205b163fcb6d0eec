/*
 * Wraps a LocalStatSink in a process-wide singleton that drops events a StatFilter intercepts and
 * passes the rest on to the sink. setFilter must run before record, because the filter field
 * starts null and record calls it unconditionally. setFilter also registers an activity lifecycle
 * callback that counts started activities and flushes the sink once that count falls to zero, so
 * buffered events are written when the app leaves the foreground.
 */
package com.telmeno.core.statistics.cache;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.telmeno.core.base.services.IModuleSceneAdService;
import com.telmeno.core.base.services.ModuleService;
import com.telmeno.core.base.utils.log.LogUtils;
import com.telmeno.core.statistics.LocalStatSink;
import com.telmeno.core.statistics.StatSink;
import com.telmeno.core.statistics.support.StatFilter;

import org.json.JSONObject;

public final class StatCacheManager implements StatSink {
    public final StatSink sink;
    public StatFilter filter;

    public static volatile StatCacheManager instance;
    /**
     * Double-checked locking on the volatile field: only the first caller's context builds the
     * sink, and contexts passed on later calls are ignored.
     */
    public static StatCacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (StatCacheManager.class) {
                if (instance == null) {
                    instance = new StatCacheManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Each instance owns its own LocalStatSink, and flush reaches only that sink.
     */
    public StatCacheManager(Context context) {
        sink = new LocalStatSink(context);
    }

    @Override
    public void record(String eventName, JSONObject params) {
        // An intercepted event is only logged and never handed to the sink.
        if (!filter.intercept(eventName, params)) {
            sink.record(eventName, params);
        } else {
            String tag = unnamed.StringDecoder.decode("");
            String msg = unnamed.StringDecoder.decode("") + eventName + unnamed.StringDecoder.decode("");
            LogUtils.logd(tag, msg);
        }
    }

    public void setFilter(StatFilter filter) {
        this.filter = filter;
        ModuleService.getService(IModuleSceneAdService.class).getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks(){
            public int startedCount = 0;
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
                // The check is <= 0 rather than == 0 because activities started before this
                // callback was registered still report stops, which can push the count below zero.
                if(startedCount <= 0) {
                    flush();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    @Override
    public void flush() {
        sink.flush();
    }
}
