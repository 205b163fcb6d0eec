/*
 * Sends a signed, encoded JSON request through one shared OkHttpClient and reports the decoded
 * result to Volley-style listeners on the UI thread. request builds header JSON from
 * NetSeverUtils, adds a timestamp and an EncodeUtils signature, and sends it as a single header. A
 * non-null payload is wrapped, encoded and POSTed; a null payload leaves a GET. The asynchronous
 * callback decodes the reply and checks for status 0. It routes success, server errors, a missing
 * body and parse failures to handle* helpers, which log through logSuccess or logFailure and then
 * call the matching listener.
 */
package com.telmeno.core.base.net.okhttp;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telmeno.core.base.net.NetSeverUtils;
import com.telmeno.core.base.net.StarbabaServerError;
import com.telmeno.core.base.utils.log.LogUtils;
import com.telmeno.core.base.utils.thread.ThreadUtils;
import com.telmeno.core.encode.EncodeUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringDecoder;

public class OkhttpNetRequest {
    protected static final String TAG = StringDecoder.decode("");
    /**
     * Built on first use by newOkHttpClient and shared by every request afterwards.
     */
    private static OkHttpClient client;

    /**
     * Does nothing unless logging is enabled. Otherwise it logs method, URL, request JSON (empty
     * when null), header string and error message between decoded marker lines.
     */
    private static void logFailure(@NonNull Call call, String requestHeader, JSONObject requestJson, Exception error) {
        if (LogUtils.isLogEnable()) {
            LogUtils.logv(TAG, StringDecoder.decode(""));
            LogUtils.logv(TAG, StringDecoder.decode(""));
            Request request = call.request();
            LogUtils.logv(TAG, StringDecoder.decode("") + request.method());
            LogUtils.logv(TAG, StringDecoder.decode("") + request.url());
            LogUtils.logv(TAG, StringDecoder.decode("") + (requestJson == null ? "" : requestJson.toString()));
            LogUtils.logv(TAG, StringDecoder.decode("") + requestHeader);
            LogUtils.logv(TAG, StringDecoder.decode("") + error.getMessage());
            LogUtils.logv(TAG, StringDecoder.decode(""));
        }
    }

    /**
     * Same layout as logFailure, with the decoded reply in place of the error message.
     */
    private static void logSuccess(@NonNull Call call, String requestHeader, JSONObject requestJson, JSONObject response) {
        if (LogUtils.isLogEnable()) {
            LogUtils.logv(TAG, StringDecoder.decode(""));
            LogUtils.logv(TAG, StringDecoder.decode(""));
            Request request = call.request();
            LogUtils.logv(TAG, StringDecoder.decode("") + request.method());
            LogUtils.logv(TAG, StringDecoder.decode("") + request.url());
            LogUtils.logv(TAG, StringDecoder.decode("") + (requestJson == null ? "" : requestJson.toString()));
            LogUtils.logv(TAG, StringDecoder.decode("") + requestHeader);
            LogUtils.logv(TAG, StringDecoder.decode("") + response);
            LogUtils.logv(TAG, StringDecoder.decode(""));
        }
    }

    /**
     * The first call builds the client with a 30000 ms connect timeout, the NetworkOkhttpListener
     * event factory and retry on connection failure; later calls return that same instance.
     */
    public static OkHttpClient newOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                    .eventListenerFactory(NetworkOkhttpListener.get())
                    .retryOnConnectionFailure(true)
                    .build();
        }
        return client;
    }

    public static void request(Context context, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JSONObject pHead = NetSeverUtils.getPheadJson(context);
        try {
            // The timestamp goes in before signing, so the signature covers it. The signature is
            // then stored under another key. A JSONException is swallowed, and the request still
            // goes out with whatever fields were added.
            pHead.put(StringDecoder.decode(""), System.currentTimeMillis());
            String sign = EncodeUtils.sign(pHead);
            pHead.put(StringDecoder.decode(""), sign);
        } catch (JSONException e) {
        }
        // Serialized after signing, so the header value carries both timestamp and signature.
        String pHeadJson = pHead.toString();
        Headers.Builder headerBuilder = new Headers.Builder();
        // addUnsafeNonAscii lets non-ASCII characters through in the header value, which OkHttp's
        // plain add would reject.
        headerBuilder.addUnsafeNonAscii(StringDecoder.decode(""), pHeadJson);
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .headers(headerBuilder.build());
        // With a null payload no body is set, and the builder defaults to GET.
        if (jsonRequest != null) {
            JSONObject bodyJson = new JSONObject();
            try {
                // Nests the caller's payload under one key of a wrapper object; only the wrapper
                // is encoded and sent.
                bodyJson.put(StringDecoder.decode(""), jsonRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
            RequestBody requestBody = RequestBody.create(MediaType.parse(StringDecoder.decode("")),
                    EncodeUtils.encode(bodyJson.toString()));
            requestBuilder.post(requestBody);
        }
        Request request = requestBuilder.build();
        // enqueue runs the call asynchronously and invokes the callback on an OkHttp worker
        // thread. That is why each listener call below is posted with ThreadUtils.runInUIThread.
        newOkHttpClient().newCall(request)
                .enqueue(new Callback() {

                    private static void handleIoFailure(Call call, String pHeadJson, JSONObject jsonRequest, IOException e, Response.ErrorListener errorListener) {
                        logFailure(call, pHeadJson, jsonRequest, e);
                        // Only the exception message survives into the VolleyError.
                        errorListener.onErrorResponse(new VolleyError(e.getMessage()));
                    }

                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        // With a null error listener nothing is posted, so the failure is not
                        // logged either, because logging happens inside the helper.
                        if (errorListener != null) {
                            ThreadUtils.runInUIThread(() -> handleIoFailure(call, pHeadJson, jsonRequest, e, errorListener));
                        }
                    }

                    private static void handleNullBody(Call call, String pHeadJson, JSONObject jsonRequest, NullPointerException noBody,
                                                        Response.ErrorListener errorListener, VolleyError error) {
                        logFailure(call, pHeadJson, jsonRequest, noBody);
                        errorListener.onErrorResponse(error);
                    }

                    private static void handleException(Call call, String pHeadJson, JSONObject jsonRequest, Exception e,
                                                        Response.ErrorListener errorListener, VolleyError error) {
                        logFailure(call, pHeadJson, jsonRequest, e);
                        errorListener.onErrorResponse(error);
                    }

                    private static void handleServerError(Call call, String pHeadJson, JSONObject jsonRequest, JSONObject jsonResponse,
                                                         Response.ErrorListener errorListener, StarbabaServerError error) {
                        logSuccess(call, pHeadJson, jsonRequest, jsonResponse);
                        errorListener.onErrorResponse(error);
                    }

                    private static void handleSuccess(Call call, String pHeadJson, JSONObject jsonRequest, JSONObject jsonResponse,
                                                       Response.Listener<JSONObject> listener) {
                        logSuccess(call, pHeadJson, jsonRequest, jsonResponse);
                        // optJSONObject returns null when that field is absent, so the listener
                        // may receive null.
                        listener.onResponse(jsonResponse.optJSONObject(StringDecoder.decode("")));
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull okhttp3.Response response) {
                        try {
                            ResponseBody body = response.body();
                            if (body != null) {
                                // body.string() reads the whole body, and EncodeUtils decodes it
                                // before parsing. A decode or JSON error jumps to the catch below.
                                JSONObject jsonResponse = new JSONObject(EncodeUtils.decode(body.string()));
                                int status = jsonResponse.optInt(StringDecoder.decode(""));
                                // Success is fixed at 0 here, with no configurable code. A missing
                                // status field also reads as 0 through optInt. The HTTP status
                                // code is not consulted; only this field decides.
                                if (status == 0) {
                                    if (listener != null) {
                                        ThreadUtils.runInUIThread(() -> handleSuccess(call, pHeadJson, jsonRequest, jsonResponse, listener));
                                    }
                                } else {
                                    // optString gives an empty string when the message field is
                                    // missing.
                                    String errorMsg = jsonResponse.optString(StringDecoder.decode(""));
                                    StarbabaServerError error = new StarbabaServerError();
                                    error.setErrorCode(status);
                                    error.setMessage(errorMsg);
                                    if (errorListener != null) {
                                        ThreadUtils.runInUIThread(() -> handleServerError(call, pHeadJson, jsonRequest, jsonResponse, errorListener, error));
                                    }
                                }
                            } else {
                                // A missing body becomes a ParseError wrapping a synthetic
                                // NullPointerException, the same error type the listener gets for
                                // a parse failure.
                                NullPointerException noBody = new NullPointerException(StringDecoder.decode(""));
                                VolleyError error = new ParseError(noBody);
                                // Copies the trace so the error points at this spot.
                                error.setStackTrace(noBody.getStackTrace());
                                if (errorListener != null) {
                                    ThreadUtils.runInUIThread(() -> handleNullBody(call, pHeadJson, jsonRequest, noBody, errorListener, error));
                                }
                            }
                        } catch (Exception e) {
                            // Stack traces are printed only when logging is enabled, but the error
                            // is always delivered when a listener exists.
                            if (LogUtils.isLogEnable()) {
                                e.printStackTrace();
                            }
                            VolleyError error = new ParseError(e);
                            error.setStackTrace(e.getStackTrace());
                            if (errorListener != null) {
                                ThreadUtils.runInUIThread(() -> handleException(call, pHeadJson, jsonRequest, e, errorListener, error));
                            }
                        }
                    }
                });
    }
}
