/*
 * Resolves an integer launch type to a URL from the server and opens it, or shows a short toast
 * when no usable URL comes back. getInstance hands out one shared manager built from the first
 * Context passed in. launch goes through requestUrl, which rejects non-positive types, answers
 * from a per-type in-memory cache, or posts through LaunchRequest and caches the response field
 * before reporting through notifyResult. Empty results are cached too, so a later call for that
 * type reports failure without a network call.
 */
package com.obraren.sceneadsdk.support.functions.launch;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obraren.sceneadsdk.adcore.core.launch.LaunchUtils;
import com.obraren.sceneadsdk.base.utils.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import text.encoding.decoder.StringDecoder;

public class LaunchManager {

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * manager to other threads.
     */
    private static volatile LaunchManager instance = null;

    private LaunchRequest request;

    private Context appContext;

    /**
     * Maps a launch type to the URL string from its response; once a response for a type has
     * arrived, later requests for it are answered from here.
     */
    private Map<Integer, String> cache = new HashMap<>();

    /**
     * Keeps the application context rather than the one passed in, so the long-lived manager does
     * not hold an Activity.
     */
    public LaunchManager(Context context) {
        request = new LaunchRequest(context);
        appContext = context.getApplicationContext();
    }

    /**
     * The context matters only on the first call; later calls return the existing manager whatever
     * context they pass.
     */
    public static LaunchManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LaunchManager.class) {
                if (instance == null) {
                    instance = new LaunchManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Success needs a non-null, non-empty url that also differs from a fixed sentinel string;
     * anything else, including a cached empty value, reports false with a null url.
     */
    private void notifyResult(String url, LaunchCallback callback) {
        if (!TextUtils.isEmpty(url) && !url.equals(StringDecoder.decode(""))) {
            callback.onResult(true, url);
        } else {
            callback.onResult(false, null);
        }
    }

    public void launch(final int type) {
        requestUrl(type, new LaunchCallback() {
            @Override
            public void onResult(boolean success, String uri) {
                if (success) {
                    // The resolved uri is placed between two fixed strings before LaunchUtils
                    // opens it with the application context.
                    LaunchUtils.launch(appContext, StringDecoder.decode("") + uri + StringDecoder.decode(""));
                } else {
                    ToastUtils.makeText(appContext, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void requestUrl(final int type, final LaunchCallback callback) {
        // Types of zero or below fail at once without a cache lookup or request, e.g. 0 or -1.
        if (type <= 0) {
            callback.onResult(false, null);
            return;
        }

        if (cache.containsKey(type)) {
            notifyResult(cache.get(type), callback);
            return;
        }

        request.requestInfo(type, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optString yields an empty string when the key is absent; that value is still
                // cached and then reported as a failure.
                String url = response.optString(StringDecoder.decode(""));
                cache.put(type, url);
                notifyResult(url, callback);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are not cached, so the next call for the same type sends the request
                // again.
                callback.onResult(false, null);
            }
        });
    }

}
