/*
 * Volley JSON request that sends a caller-supplied JSON string as one request header, unzips the
 * response body through FileUtil, and splits the parsed reply by its status field. Volley calls
 * parseNetworkResponse first and hands its JSONObject to deliverResponse. When the status equals
 * successCode, only a nested object reaches the listener. Any other status becomes a
 * StarbabaServerError with that status and message. The constructor removes one key from the
 * header JSON, so getHeaders always sends the trimmed string.
 */
package com.telmeno.core.base.net;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telmeno.core.base.utils.FileUtil;
import com.telmeno.core.base.utils.log.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringDecoder;

public class StarbabaJsonObjectRequest extends JsonObjectRequest {
    /**
     * Header JSON string. After construction it has one key removed when that key was present; if
     * the string isn't valid JSON, it is kept exactly as given.
     */
    private String headJson;
    /**
     * Status codes that the reply's status field is compared against through successCode.
     */
    public final static int STATUS_SUCCESS = 0;
    public final static int STATUS_SERVER_HANDLE_ERROR = -1;
    public final static int STATUS_BUSINESS_HANDLE_ERROR = -2;
    public final static int STATUS_OVERDUE = -3;
    public final static int STATUS_REGISTER = -4;
    public StarbabaJsonObjectRequest(int method, String url, JSONObject jsonRequest, String headJson,
                                     Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Passes STATUS_SUCCESS, so a reply whose status is 0 counts as success.
        this(method, url, jsonRequest, headJson, listener, errorListener, STATUS_SUCCESS);
    }

    /** 返回status = STATUS_SUCCESS，表示请求成功 */
    private int successCode = STATUS_SUCCESS;

    public StarbabaJsonObjectRequest(int method, String url, JSONObject jsonRequest, String headJson,
                                     Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, int successCode) {
        super(method, url, jsonRequest, listener, errorListener);
        this.headJson = headJson;
        try {
            // Invalid JSON throws JSONException, which is caught below, leaving headJson
            // unchanged.
            JSONObject head = new JSONObject(headJson);
            // Re-serializes only when the key exists; otherwise the caller's string is kept with
            // its original formatting.
            if(head.has(StringDecoder.decode(""))) {
                head.remove(StringDecoder.decode(""));
                this.headJson = head.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Assigned after the try block, so it is set even when header parsing failed.
        this.successCode = successCode;
    }

    @Override
    public String getBodyContentType() {
        // Fixed content type from a decoded constant, in place of the JsonObjectRequest default.
        return StringDecoder.decode("");
    }

    @Override
    public byte[] getBody() {
        return super.getBody();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A non-empty headJson yields a map with exactly one header whose value is the whole JSON
        // string, and the superclass headers are not merged in. Null or empty falls back to
        // super.getHeaders().
        if(!TextUtils.isEmpty(headJson)) {
            Map<String, String> params = new HashMap<>();
            params.put(StringDecoder.decode(""), headJson);
            return params;
        }else {
            return super.getHeaders();
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Logs the full reply before its status is inspected.
        String listenerText = StringDecoder.decode("") + response;
        LogUtils.logi(StringDecoder.decode(""), listenerText);
        try {
            // optInt returns 0 when the field is missing or not numeric, so a reply without a
            // status matches the default successCode of 0 and is treated as success.
            int status = response.optInt(StringDecoder.decode(""));
            if (status == successCode) {
                // optJSONObject returns null when that field is absent or not an object, so the
                // listener can receive null.
                super.deliverResponse(response.optJSONObject(StringDecoder.decode("")));
            } else {
                // optString yields an empty string when the message field is missing.
                String errorMsg = response.optString(StringDecoder.decode(""));
                StarbabaServerError error = new StarbabaServerError();
                error.setErrorCode(status);
                error.setMessage(errorMsg);
                deliverError(error);
            }
        } catch (Exception e) {
            if(LogUtils.isLogEnable()) {
                e.printStackTrace();
            }
            // Any exception here, including a null reply, is turned into a ParseError for the
            // error listener.
            ParseError error = new ParseError(e);
            // Copies the original trace so the ParseError points at where the failure happened.
            error.setStackTrace(e.getStackTrace());
            deliverError(error);
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decompresses the raw bytes before parsing. Any exception from unzipping or JSON
            // parsing returns Response.error, and Volley then skips deliverResponse and calls the
            // error listener instead.
            String jsonString = FileUtil.getUnZipString(response.data);
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception je) {
            return Response.error(new ParseError(je));
        }
    }
}
