/*
 * Builds Volley requests from a fluent builder and sends them on a shared RequestQueue. The nested
 * builder collects the URL, JSON body, listeners, retry policy, method and success code, and the
 * constructor copies those values into this instance. request() builds a header string with
 * transformHearer(false) and a parameter object with transformJson(). It hands both to the
 * subclass's createRequest and queues the result. Subclasses supply createRequest and a builder
 * whose build() returns the concrete type.
 */
package com.telmeno.core.base.net;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.telmeno.core.base.utils.TimeCompat;
import com.telmeno.core.encode.EncodeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringDecoder;

/**
 * T is the concrete subclass itself, so a builder's build() returns that type. U is the response
 * type passed to the success listener.
 */
public abstract class AbstractNetRequest<T extends AbstractNetRequest<T, U>, U> {
    protected static final String TAG = StringDecoder.a("");

    protected JSONObject mRequestData;
    protected JSONArray mRequestArray;
    @NonNull
    protected String mRequestUrl;
    protected Response.Listener<U> mListener;
    protected Response.ErrorListener mErrorListener;
    protected Context mContext;
    protected RequestQueue mRequestQueue;
    protected DefaultRetryPolicy mDefaultRetryPolicy;
    protected int mMethod;
    /**
     * Stays 0 unless SuccessCode is called, and nothing in this class reads it.
     */
    protected int mSuccessCode;

    /**
     * Copies each builder field by reference, so the JSON objects and listeners are shared with
     * the builder rather than duplicated.
     */
    protected AbstractNetRequest(AbstractNetRequestBuilder<T, U> builder) {
        mRequestData = builder.mRequestData;
        mRequestArray = builder.mRequestArray;
        mRequestUrl = builder.mRequestUrl;
        mListener = builder.mListener;
        mErrorListener = builder.mErrorListener;
        mContext = builder.mContext;
        mDefaultRetryPolicy = builder.mDefaultRetryPolicy;
        mRequestQueue = builder.mRequestQueue;
        mMethod = builder.mMethod;
        mSuccessCode = builder.mSuccessCode;
    }

    /**
     * Receives the serialized header string and the parameter JSON, and must return a request that
     * is ready to be added to mRequestQueue.
     */
    protected abstract Request<?> createRequest(String json, JSONObject requestData);

    public final void request() {
        try {
            // isPost is passed as false here, so this path always takes the EncodeUtils.e branch,
            // whatever mMethod holds.
            Request<?> request = createRequest(transformHearer(false), transformJson());
            mRequestQueue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected String transformHearer(boolean isPost) throws JSONException {
        JSONObject headObject = NetSeverUtils.getPheadJson(mContext);
        long currentTimeMillis = TimeCompat.currentTimeMillis();
        // The timestamp goes in before encoding, so the encoded value covers it, and each call
        // reads the clock again.
        headObject.put(StringDecoder.a(""), currentTimeMillis);
        String encodePhead = isPost ? EncodeUtils.d(headObject) : EncodeUtils.e(headObject);
        headObject.put(StringDecoder.a(""), encodePhead);
        // Runs after both puts, so it sees the timestamp and the encoded value before the object
        // is serialized.
        SecureVerifier.SecureVerifyAdHead(headObject);
        return headObject.toString();
    }

    protected JSONObject transformJson() {
        JSONObject paramJson;
        // A non-empty array wins; a null or empty array falls back to mRequestData, which may
        // itself be null.
        if(mRequestArray != null && mRequestArray.length() > 0){
            paramJson = NetSeverUtils.getParamJsonArray(mRequestArray);
        }else {
            paramJson = NetSeverUtils.getParamJsonObject(mRequestData);
        }

        return paramJson;
    }


    public static abstract class AbstractNetRequestBuilder<T extends AbstractNetRequest<T, U>, U> {
        protected JSONObject mRequestData;
        protected JSONArray mRequestArray;
        protected String mRequestUrl;
        protected Response.Listener<U> mListener;
        protected Response.ErrorListener mErrorListener;
        protected Context mContext;
        protected RequestQueue mRequestQueue;
        protected DefaultRetryPolicy mDefaultRetryPolicy;
        /**
         * A builder that never calls Method keeps POST.
         */
        protected int mMethod = Request.Method.POST;
        protected int mSuccessCode;

        protected AbstractNetRequestBuilder(Context context, RequestQueue requestQueue) {
            mContext = context;
            mRequestQueue = requestQueue;
        }

        /**
         * Each setter returns the base builder type, so a chain ends in build() to get the
         * concrete T.
         */
        public AbstractNetRequestBuilder<T, U> Fail(Response.ErrorListener errorListener) {
            this.mErrorListener = errorListener;
            return this;
        }

        public AbstractNetRequestBuilder<T, U> Json(JSONObject requestData) {
            this.mRequestData = requestData;
            return this;
        }

        public AbstractNetRequestBuilder<T, U> JsonArray(JSONArray requestData) {
            this.mRequestArray = requestData;
            return this;
        }

        public AbstractNetRequestBuilder<T, U> Method(int method) {
            this.mMethod = method;
            return this;
        }

        public AbstractNetRequestBuilder<T, U> Success(Response.Listener<U> listener) {
            this.mListener = listener;
            return this;
        }

        public AbstractNetRequestBuilder<T, U> SuccessCode(int successCode) {
            this.mSuccessCode = successCode;
            return this;
        }

        public AbstractNetRequestBuilder<T, U> Url(String url) {
            this.mRequestUrl = url;
            return this;
        }

        public AbstractNetRequestBuilder<T, U> retryPolicy(DefaultRetryPolicy defaultRetryPolicy) {
            this.mDefaultRetryPolicy = defaultRetryPolicy;
            return this;
        }

        /**
         * Subclasses check required fields here before constructing the request.
         */
        public abstract T build();
    }

}
