/*
 * Sends a GET StringRequest to the builder's URL and passes the raw response string to the success
 * listener. Failures go to the error listener. When logging is enabled, both paths first log the
 * method, URL, body, header string and result. The header string from AbstractNetRequest.request()
 * and the parameter JSON reach createRequest, but only the header string is used, and only for
 * logging. The builder refuses to build without a URL.
 */
package com.telmeno.core.base.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telmeno.core.base.utils.log.LogUtils;

import org.json.JSONObject;

import unnamed.StringDecoder;

/**
 * Des: GET类型请求封装，返回类型为String
 */
public final class GETNetRequest extends AbstractNetRequest<GETNetRequest, String> {

    protected GETNetRequest(AbstractNetRequestBuilder<GETNetRequest, String> builder) {
        super(builder);
    }

    /**
     * The queue comes from NetWorker for the given context, so callers do not pass one in.
     */
    public static AbstractNetRequestBuilder<GETNetRequest, String> requestBuilder(Context context) {
        return new GETNetBuilder(context, NetWorker.getRequestQueue(context));
    }

    @Override
    protected Request<?> createRequest(String json, JSONObject requestData) {
        // requestData is ignored, and the request always uses GET rather than mMethod, so any
        // parameters must already be in mRequestUrl.
        StringRequest request = new StringRequest(Request.Method.GET, mRequestUrl, response -> handleResponse(json, response), error -> handleError(json, error));
        // Without a builder policy, StringRequest keeps Volley's default retry behaviour.
        if (mDefaultRetryPolicy != null) {
            request.setRetryPolicy(mDefaultRetryPolicy);
        }
        return request;
    }

    private void handleResponse(String json, String response) {
        // The log lines run before the listener, so they appear even if the listener throws.
        if (LogUtils.isLogEnable()) {
            LogUtils.logv(StringDecoder.a(""), StringDecoder.a(""));
            LogUtils.logv(StringDecoder.a(""), StringDecoder.a(""));
            LogUtils.logv(StringDecoder.a(""), StringDecoder.a("") + mMethod);
            LogUtils.logv(StringDecoder.a(""), StringDecoder.a("") + mRequestUrl);
            LogUtils.logv(StringDecoder.a(""), StringDecoder.a("") + (mRequestData != null ? mRequestData.toString() : ""));
            LogUtils.logv(StringDecoder.a(""), StringDecoder.a("") + json);
            LogUtils.logv(StringDecoder.a(""), StringDecoder.a("") + (response != null ? response : ""));
            LogUtils.logv(StringDecoder.a(""), StringDecoder.a(""));
        }
        // With no success listener set, the response is dropped after logging.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    private void handleError(String json, VolleyError error) {
        if (LogUtils.isLogEnable()) {
            LogUtils.logv(StringDecoder.a(""), StringDecoder.a(""));
            LogUtils.logv(StringDecoder.a(""), StringDecoder.a(""));
            LogUtils.logv(StringDecoder.a(""), StringDecoder.a("") + mMethod);
            LogUtils.logv(StringDecoder.a(""), StringDecoder.a("") + mRequestUrl);
            LogUtils.logv(StringDecoder.a(""), StringDecoder.a("") + (mRequestData != null ? mRequestData.toString() : ""));
            LogUtils.logv(StringDecoder.a(""), StringDecoder.a("") + json);
            LogUtils.logv(StringDecoder.a(""), StringDecoder.a("") + (error != null ? error.getMessage() : ""));
            LogUtils.logv(StringDecoder.a(""), StringDecoder.a(""));
        }
        // With no error listener set, the error is only logged, and only when logging is enabled.
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }

    }

    private static class GETNetBuilder extends AbstractNetRequestBuilder<GETNetRequest, String> {

        protected GETNetBuilder(Context context, RequestQueue requestQueue) {
            super(context, requestQueue);
        }

        @Override
        public GETNetRequest build() {
            // The URL is the only required field; every other builder value may stay null or
            // default.
            if (mRequestUrl == null) {
                throw new IllegalArgumentException(StringDecoder.a(""));
            }
            return new GETNetRequest(this);
        }


    }


}
