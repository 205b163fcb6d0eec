/*
 * Builds and sends a Volley JSON request whose header is a JSON string made fresh on each send and
 * whose body comes from either a JSON array or a JSON object. Callers get a builder from
 * requestBuilder, set the URL, body, listeners and options, call build, then call request or
 * requestOpen. Either call builds the header, wraps the body, creates the request with a retry
 * policy and adds it to the queue fixed at build time. Success and error callbacks pass through
 * private methods that log the request before forwarding to the caller's listeners.
 */
package com.telmeno.core.base.net;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telmeno.core.base.utils.log.LogUtils;
import com.telmeno.core.encode.EncodeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringDecoder;

public class NetRequest {
    protected static final String TAG = StringDecoder.decode("");
    /**
     * Passed unchanged to the request object in createRequest; the builder defaults it to 0.
     */
    protected int mSuccessCode;
    protected JSONObject mRequestData;
    protected JSONArray mRequestArray;
    /**
     * Non-null once built, because build throws when no URL was set.
     */
    @NonNull
    protected String mRequestUrl;
    protected Response.Listener<JSONObject> mListener;
    protected Response.ErrorListener mErrorListener;
    protected Context mContext;
    protected RequestQueue mRequestQueue;
    /**
     * When null, createRequest uses a 30000 ms timeout with one retry.
     */
    protected DefaultRetryPolicy mDefaultRetryPolicy;
    protected int mMethod;

    /**
     * Reached only through NetRequestBuilder.build, which has already replaced a missing JSON
     * object with an empty one and rejected a missing URL.
     */
    protected NetRequest(NetRequestBuilder builder) {
        mRequestData = builder.requestData;
        mRequestArray = builder.requestArray;
        mRequestUrl = builder.requestUrl;
        mListener = builder.listener;
        mErrorListener = builder.errorListener;
        mContext = builder.context;
        mDefaultRetryPolicy = builder.retryPolicy;
        mRequestQueue = builder.requestQueue;
        mMethod = builder.method;
        mSuccessCode = builder.successCode;
    }


    /**
     * 回复错误事件的方法回调
     */
    private void deliverError(String header, VolleyError error) {
        // Logs the method, URL, JSON object body and header along with the error message; the
        // array body is not logged here even when it was the one sent.
        LogUtils.logv(TAG, StringDecoder.decode(""));
        LogUtils.logv(TAG, StringDecoder.decode(""));
        LogUtils.logv(TAG, StringDecoder.decode("") + mMethod);
        LogUtils.logv(TAG, StringDecoder.decode("") + mRequestUrl);
        LogUtils.logv(
                TAG,
                StringDecoder.decode("")
                        + (mRequestData != null ? mRequestData.toString() : "")
        );
        LogUtils.logv(TAG, StringDecoder.decode("") + header);
        LogUtils.logv(TAG, StringDecoder.decode("") + (error != null ? error.getMessage() : ""));
        LogUtils.logv(TAG, StringDecoder.decode(""));
        // The error listener is optional; without one the failure is only logged.
        if (null != mErrorListener)
            mErrorListener.onErrorResponse(error);
    }


    /**
     * 回复response事件的方法回调
     */
    private void deliverResponse(String header, JSONObject response) {
        LogUtils.logv(TAG, StringDecoder.decode(""));
        LogUtils.logv(TAG, StringDecoder.decode(""));
        LogUtils.logv(TAG, StringDecoder.decode("") + mMethod);
        LogUtils.logv(TAG, StringDecoder.decode("") + mRequestUrl);
        LogUtils.logv(
                TAG,
                StringDecoder.decode("")
                        + (mRequestData != null ? mRequestData.toString() : "")
        );
        LogUtils.logv(TAG, StringDecoder.decode("") + header);
        LogUtils.logv(TAG, StringDecoder.decode("") + (response != null ? response.toString() : ""));
        LogUtils.logv(TAG, StringDecoder.decode(""));
        // Without a success listener the response is logged and then dropped.
        if (null != mListener)
            mListener.onResponse(response);

    }

    /**
     * The builder gets the queue that NetWorker returns for this context, so callers of this
     * method cannot choose the queue.
     */
    public static NetRequestBuilder requestBuilder(Context context) {
        return NetRequestBuilder.create(context, NetWorker.getRequestQueue(context));
    }

    /**
     * Both lambdas capture the header string, so the success and failure logs show the same header
     * that was sent.
     */
    protected Request<?> createRequest(String header, JSONObject body) {
        StarbabaJsonObjectRequest objectRequest = new StarbabaJsonObjectRequest(mMethod, mRequestUrl, body, header, response -> deliverResponse(header, response), error -> deliverError(header, error), mSuccessCode);
        if (mDefaultRetryPolicy != null) {
            objectRequest.setRetryPolicy(mDefaultRetryPolicy);
        } else {
            // Volley's DefaultRetryPolicy takes the initial timeout, the maximum number of retries
            // and the backoff multiplier, and on each retry adds timeout times multiplier. So the
            // first attempt waits 30000 ms and the single retry waits 60000 ms.
            objectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        }
        LogUtils.logv(TAG, StringDecoder.decode(""));
        LogUtils.logv(TAG, StringDecoder.decode(""));
        LogUtils.logv(TAG, StringDecoder.decode("") + mMethod);
        LogUtils.logv(TAG, StringDecoder.decode("") + mRequestUrl);
        // This checks only that the array is non-null, while transformJson also requires it to be
        // non-empty. With an empty array, the log shows the array but the body was built from the
        // JSON object.
        if (mRequestArray != null)
            LogUtils.logv(TAG, StringDecoder.decode("") + mRequestArray.toString());
        else {
            LogUtils.logv(
                    TAG,
                    StringDecoder.decode("")
                            + (mRequestData != null ? mRequestData.toString() : "")
            );
        }
        LogUtils.logv(TAG, StringDecoder.decode("") + header);
        LogUtils.logv(TAG, StringDecoder.decode(""));
        return objectRequest;
    }

    /**
     * 发送请求
     * 1/加载StarbabaJsonObjectRequest
     * 2/设置重连策略，最多重连 1 次
     * 3/添加到执行队列，开始执行
     */
    public final void request() {
        // The header is built before the body. If building it throws a JSONException, the request
        // is never queued.
        try {
            Request<?> objectRequest = createRequest(transformHearer(false), transformJson());
            mRequestQueue.add(objectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取开关发送请求
     */
    public final void requestOpen() {
        try {
            // Same as request, except that true selects the other EncodeUtils method in
            // transformHearer.
            Request<?> objectRequest = createRequest(transformHearer(true), transformJson());
            mRequestQueue.add(objectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 转换Body数据
     */
    protected JSONObject transformJson() {
        // The array replaces the object only when it has at least one element; after build the
        // object is non-null, so the else branch always has data to wrap.
        if (mRequestArray != null && mRequestArray.length() > 0) {
            return NetSeverUtils.getParamJsonArray(mRequestArray);
        } else {
            return NetSeverUtils.getParamJsonObject(mRequestData);
        }
    }


    /**
     * 转换头部数据
     */
    protected String transformHearer(boolean isOpen) throws JSONException {
        // Starts from the common header fields for this context and adds a new timestamp on every
        // call, before encoding, so the encoded value covers it.
        JSONObject jsonObject = NetSeverUtils.getPheadJson(mContext);
        long time = System.currentTimeMillis();
        jsonObject.put(StringDecoder.decode(""), time);
        String encodePhead;
        if (isOpen) {
            encodePhead = EncodeUtils.d(jsonObject);
        } else {
            encodePhead = EncodeUtils.e(jsonObject);
        }
        // The encoded string goes back into the same object, which then carries both the original
        // fields and the encoded result.
        jsonObject.put(StringDecoder.decode(""), encodePhead);
        // Runs after the encoded value is stored and before serialisation, so any change it makes
        // to the object ends up in the header string.
        SecureVerifier.SecureVerifyAdHead(jsonObject);
        return jsonObject.toString();
    }

    /**
     * Setters return the builder for chaining and may be called in any order; a later call to the
     * same setter overwrites the earlier value.
     */
    public static class NetRequestBuilder {
        private JSONObject requestData;
        private JSONArray requestArray;
        private String requestUrl;
        private Response.Listener<JSONObject> listener;
        private Response.ErrorListener errorListener;
        private Context context;
        private DefaultRetryPolicy retryPolicy;
        private RequestQueue requestQueue;
        private int method = Request.Method.POST;
        private int successCode = 0;

        private NetRequestBuilder(Context context) {
            this.context = context;
        }

        /**
         * Package-private, so code outside the package goes through NetRequest.requestBuilder to
         * obtain a builder.
         */
        static NetRequestBuilder create(Context context, RequestQueue requestQueue) {
            NetRequestBuilder builder = new NetRequestBuilder(context);
            builder.requestQueue = requestQueue;
            return builder;
        }

        public NetRequestBuilder retryPolicy(DefaultRetryPolicy retryPolicy) {
            this.retryPolicy = retryPolicy;
            return this;
        }

        public NetRequestBuilder Fail(Response.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public NetRequestBuilder Json(JSONObject data) {
            this.requestData = data;
            return this;
        }

        /**
         * When both Json and JsonArray are set, a non-empty array is sent as the body and the
         * object is ignored.
         */
        public NetRequestBuilder JsonArray(JSONArray data) {
            this.requestArray = data;
            return this;
        }

        public NetRequestBuilder Method(int method) {
            this.method = method;
            return this;
        }

        public NetRequestBuilder Success(Response.Listener<JSONObject> listener) {
            this.listener = listener;
            return this;
        }

        public NetRequestBuilder SuccessCode(int code) {
            this.successCode = code;
            return this;
        }

        public NetRequestBuilder Url(String url) {
            this.requestUrl = url;
            return this;
        }

        public NetRequest build() {
            // A missing body becomes an empty JSON object, so transformJson never gets null here.
            if (requestData == null) {
                requestData = new JSONObject();
            }

            // A missing URL throws IllegalArgumentException instead of producing a request.
            if (requestUrl == null) {
                throw new IllegalArgumentException(StringDecoder.decode(""));
            }
            return new NetRequest(this);
        }


    }


}
