/*
 * Builds Volley requests whose JSON body is encoded with EncodeUtils and whose reply is decoded,
 * checked for a status code and unwrapped before it reaches the caller. The public builder binds
 * each request to NetWorker's shared queue. createRequest, which overrides the base class hook,
 * wraps the caller's listeners so each result is logged when logging is on and then forwarded. The
 * nested SecurityJsonObjectRequest does the encoding, the sign header, the decoding and the status
 * check.
 */
package com.telmeno.core.base.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.telmeno.core.base.utils.log.LogUtils;
import com.telmeno.core.encode.EncodeUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringDecoder;

/**
 * 用于安全的网络请求,请求的数据和返回的数据都是加密的<br/>
 *
 */
public final class SecurityNetRequest extends AbstractNetRequest<SecurityNetRequest, JSONObject> {

    protected SecurityNetRequest(AbstractNetRequestBuilder<SecurityNetRequest, JSONObject> builder) {
        super(builder);
        // Status 0 counts as success unless the base class changes the inherited code later.
        mSuccessCode = SecurityJsonObjectRequest.STATUS_SUCCESS;
    }

    /**
     * Logs the request, the header and the error message only when logging is on, then forwards
     * the error; with no error listener set, the error is dropped.
     */
    private void logAndDeliverError(String header, VolleyError error) {
        if (LogUtils.isLogEnable()) {
            LogUtils.logv(StringDecoder.decode(""), StringDecoder.decode(""));
            LogUtils.logv(StringDecoder.decode(""), StringDecoder.decode(""));
            String logMessage = StringDecoder.decode("") + mMethod;
            LogUtils.logv(StringDecoder.decode(""), logMessage);
            logMessage = StringDecoder.decode("") + mRequestUrl;
            LogUtils.logv(StringDecoder.decode(""), logMessage);
            logMessage = StringDecoder.decode("") + (mRequestData != null ? mRequestData.toString() : "");
            LogUtils.logv(StringDecoder.decode(""), logMessage);
            logMessage = StringDecoder.decode("") + header;
            LogUtils.logv(StringDecoder.decode(""), logMessage);
            LogUtils.logv(StringDecoder.decode(""), StringDecoder.decode("") + (error != null ? error.getMessage() : ""));
            LogUtils.logv(StringDecoder.decode(""), StringDecoder.decode(""));
        }
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }

    /**
     * Mirrors logAndDeliverError for the success path, passing the unwrapped data object to the
     * caller's listener.
     */
    private void logAndDeliverResponse(String header, JSONObject response) {
        if (LogUtils.isLogEnable()) {
            LogUtils.logv(StringDecoder.decode(""), StringDecoder.decode(""));
            LogUtils.logv(StringDecoder.decode(""), StringDecoder.decode(""));
            String logMessage = StringDecoder.decode("") + mMethod;
            LogUtils.logv(StringDecoder.decode(""), logMessage);
            logMessage = StringDecoder.decode("") + mRequestUrl;
            LogUtils.logv(StringDecoder.decode(""), logMessage);
            logMessage = StringDecoder.decode("") + (mRequestData != null ? mRequestData.toString() : "");
            LogUtils.logv(StringDecoder.decode(""), logMessage);
            logMessage = StringDecoder.decode("") + header;
            LogUtils.logv(StringDecoder.decode(""), logMessage);
            logMessage = StringDecoder.decode("") + (response != null ? response.toString() : "");
            LogUtils.logv(StringDecoder.decode(""), logMessage);
            LogUtils.logv(StringDecoder.decode(""), StringDecoder.decode(""));
        }
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    /**
     * Uses the shared queue from NetWorker, so responses arrive through Volley's default delivery
     * rather than the serial executor.
     */
    public static AbstractNetRequestBuilder<SecurityNetRequest, JSONObject> requestBuilder(Context context) {
        return new SecurityBuilder(context, NetWorker.getRequestQueue(context));
    }

    @Override
    protected Request<?> createRequest(String header, final JSONObject json) {
        // The lambdas capture header so that each log entry names the sign header of the request
        // that produced it.
        Response.Listener<JSONObject> success = response -> logAndDeliverResponse(header, response);
        Response.ErrorListener error = volleyError -> logAndDeliverError(header, volleyError);
        Request<String> request = new SecurityJsonObjectRequest(mMethod, mRequestUrl, json
                , header, success, error, mSuccessCode);
        if (mDefaultRetryPolicy != null) {
            request.setRetryPolicy(mDefaultRetryPolicy);
        } else {
            // Default policy: 30000 ms timeout, one retry, backoff multiplier 1.0, so the retry
            // also waits 30 s.
            request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0F));
        }
        if (LogUtils.isLogEnable()) {
            LogUtils.logv(StringDecoder.decode(""), StringDecoder.decode(""));
            LogUtils.logv(StringDecoder.decode(""), StringDecoder.decode(""));
            String logMessage = StringDecoder.decode("") + mMethod;
            LogUtils.logv(StringDecoder.decode(""), logMessage);
            logMessage = StringDecoder.decode("") + mRequestUrl;
            LogUtils.logv(StringDecoder.decode(""), logMessage);
            // When an array was set it is logged in place of the object, although the body sent is
            // always built from json.
            if (mRequestArray != null) {
                logMessage = StringDecoder.decode("") + mRequestArray.toString();
                LogUtils.logv(StringDecoder.decode(""), logMessage);
            } else {
                logMessage = StringDecoder.decode("") + (mRequestData != null ? mRequestData.toString() : "");
                LogUtils.logv(StringDecoder.decode(""), logMessage);
            }
            logMessage = StringDecoder.decode("") + header;
            LogUtils.logv(StringDecoder.decode(""), logMessage);
            LogUtils.logv(StringDecoder.decode(""), StringDecoder.decode(""));
        }
        return request;
    }

    /**
     * 安全的网络请求,自动将请求的参数加密,并对返回的数据解密
     */
    private static class SecurityJsonObjectRequest extends JsonRequest<String> {
        /**
         * Compared with the reply's status field; a reply without that field reads as 0 and so
         * also counts as success.
         */
        public static final int STATUS_SUCCESS = 0;
        private int successCode = STATUS_SUCCESS;
        private String signHeader;

        public SecurityJsonObjectRequest(int method, String requestUrl, JSONObject requestData, String signHeader,
                                         Response.Listener<JSONObject> jsonObjListener, Response.ErrorListener errorListener, int successCode) {
            // The body is the encoded JSON text. The listener passed to super parses the unwrapped
            // data string; e.g. a missing data field gives "", which fails JSON parsing and
            // reaches the error listener as a VolleyError.
            super(
                    method,
                    requestUrl,
                    EncodeUtils.encode(requestData.toString()),
                    body -> {
                        if (jsonObjListener != null) {
                            try {
                                jsonObjListener.onResponse(new JSONObject(body));
                            } catch (JSONException e) {
                                errorListener.onErrorResponse(new VolleyError(e));
                            }
                        }
                    },
                    errorListener);
            if (LogUtils.isLogEnable()) {
                String logMessage = StringDecoder.decode("") + EncodeUtils.encode(requestData.toString());
                LogUtils.logv(StringDecoder.decode(""), logMessage);
            }
            this.successCode = successCode;
            this.signHeader = signHeader;
            // If the sign header is a JSON object, one field is removed before it is sent; a
            // header that is not JSON is kept as given.
            try {
                JSONObject obj = new JSONObject(signHeader);
                if (obj.has(StringDecoder.decode(""))) {
                    obj.remove(StringDecoder.decode(""));
                    this.signHeader = obj.toString();
                }
            } catch (JSONException e) {
            }
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // A non-empty sign header replaces every default header with this single entry.
            if (!TextUtils.isEmpty(signHeader)) {
                Map<String, String> params = new HashMap<>();
                params.put(StringDecoder.decode(""), signHeader);
                return params;
            } else {
                return super.getHeaders();
            }
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            try {
                // Runs on a Volley network thread; the bytes are read with the platform default
                // charset and decoded, and any failure becomes a ParseError for the error
                // listener.
                String jsonString = new String(response.data);
                return Response.success(EncodeUtils.decode(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }

        /**
         * Runs on the queue's delivery thread. A status equal to successCode passes only the data
         * field on; any other status becomes a StarbabaServerError with that code and message,
         * which RequestUtil maps to a model.
         */
        @Override
        protected void deliverResponse(String response) {
            String logMessage = StringDecoder.decode("") + response;
            LogUtils.logi(StringDecoder.decode(""), logMessage);
            try {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.optInt(StringDecoder.decode(""));
                if (status == successCode) {
                    super.deliverResponse(jsonObject.optString(StringDecoder.decode("")));
                } else {
                    String msg = jsonObject.optString(StringDecoder.decode(""));
                    StarbabaServerError error = new StarbabaServerError();
                    error.setErrorCode(status);
                    error.setMessage(msg);
                    deliverError(error);
                }
            } catch (Exception e) {
                if (LogUtils.isLogEnable())
                    e.printStackTrace();
                ParseError parseError = new ParseError(e);
                parseError.setStackTrace(e.getStackTrace());
                deliverError(parseError);
            }

        }

        @Override
        public String getBodyContentType() {
            // Fixed content type for the encoded body, overriding JsonRequest's JSON default.
            return StringDecoder.decode("");
        }
    }

    private static class SecurityBuilder extends AbstractNetRequestBuilder<SecurityNetRequest, JSONObject> {

        protected SecurityBuilder(Context context, RequestQueue requestQueue) {
            super(context, requestQueue);
        }

        @Override
        public SecurityNetRequest build() {
            // Defaults to an empty object because the request constructor calls toString on the
            // data.
            if (mRequestData == null) {
                mRequestData = new JSONObject();
            }
            // A missing URL fails here, before any request is built or queued.
            if (mRequestUrl == null) {
                throw new IllegalArgumentException(StringDecoder.decode(""));
            }
            return new SecurityNetRequest(this);
        }
    }


}
