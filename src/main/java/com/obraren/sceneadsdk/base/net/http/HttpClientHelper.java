/*
 * Sends signed, encrypted JSON POST requests through one shared OkHttp client and reports the
 * results to Volley-style listeners. postRequest builds a header JSON with a timestamp and a
 * signature, packs it into a single HTTP header, wraps and encrypts the payload, then enqueues the
 * call asynchronously. The OkHttp callback decrypts the reply and, based on its numeric code,
 * hands either the data object or an error to the listeners, always by posting to the main thread
 * through ThreadUtils. logFailure and logResponse dump the request and its outcome from inside
 * those main-thread tasks, and only when LogUtils logging is enabled.
 */
package com.obraren.sceneadsdk.base.net.http;

import shared.strings.codec.StringDecoder;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.obraren.sceneadsdk.base.net.NetSeverUtils;
import com.obraren.sceneadsdk.base.net.StarbabaServerError;
import com.obraren.sceneadsdk.base.utils.handler.ThreadUtils;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.encode.EncodeUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientHelper {

    protected static final String TAG = StringDecoder.decode("");

    /**
     * 使用Okhttp进行网络请求
     */
    private static OkHttpClient client;

    /**
     * 请求失败打印
     */
    private static void logFailure(@NonNull okhttp3.Call call, String headerStr, JSONObject data, Exception e) {
        // Returns before any string decoding or request access when logging is off, so a disabled
        // log does no work on the failure path.
        if (!LogUtils.isLogEnable()) {
            return;
        }

        LogUtils.logv(TAG, StringDecoder.decode(""));

        LogUtils.logv(TAG, StringDecoder.decode(""));

        Request request = call.request();
        LogUtils.logv(TAG, StringDecoder.decode("") + request.method());
        LogUtils.logv(TAG, StringDecoder.decode("") + request.url());
        LogUtils.logv(TAG, StringDecoder.decode("") + (data == null ? "" : data.toString()));
        LogUtils.logv(TAG, StringDecoder.decode("") + headerStr);
        // e is either the transport IOException or the exception built or caught in onResponse, so
        // the message shows which stage failed.
        LogUtils.logv(TAG, StringDecoder.decode("") + e.getMessage());

        LogUtils.logv(TAG, StringDecoder.decode(""));
    }

    /**
     * 打印返回值
     */
    private static void logResponse(@NonNull okhttp3.Call call, String headerStr, JSONObject data, JSONObject resultData) {
        if (!LogUtils.isLogEnable()) {
            return;
        }

        LogUtils.logv(TAG, StringDecoder.decode(""));

        LogUtils.logv(TAG, StringDecoder.decode(""));

        Request request = call.request();
        LogUtils.logv(TAG, StringDecoder.decode("") + request.method());
        LogUtils.logv(TAG, StringDecoder.decode("") + request.url());
        LogUtils.logv(TAG, StringDecoder.decode("") + (data == null ? "" : data.toString()));
        LogUtils.logv(TAG, StringDecoder.decode("") + headerStr);
        // resultData is the whole decrypted reply, not just the nested object handed to the
        // success listener.
        LogUtils.logv(TAG, StringDecoder.decode("") + resultData);

        LogUtils.logv(TAG, StringDecoder.decode(""));
    }

    /**
     * Builds the client lazily on first use and reuses it for every request, so all calls share
     * one connection pool and event listener factory; the connect timeout is 30 seconds and failed
     * connections are retried.
     */
    public static OkHttpClient getClient() {

        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .eventListenerFactory(HttpEventListener.create())
                    .retryOnConnectionFailure(true)
                    .build();
        }

        return client;
    }

    /**
     * Header signing and body encryption run on the caller's thread; only the network exchange and
     * reply handling happen on OkHttp's dispatcher, and the listeners are always invoked later
     * through a task posted to the main thread.
     */
    public static void postRequest(Context context, String url, JSONObject request,
            final com.android.volley.Response.Listener<JSONObject> listener,
            final com.android.volley.Response.ErrorListener errorListener) {

        /// Header
        JSONObject headers = NetSeverUtils.getHeaderParams(context);
        // The timestamp is added before signing, so the signature covers it; the signature key is
        // added after signing and is not part of the signed content.
        String timestampKey = StringDecoder.decode("");
        try {
            headers.put(timestampKey, System.currentTimeMillis());
            String sign = EncodeUtils.sign(headers);
            String signKey = StringDecoder.decode("");
            headers.put(signKey, sign);
        } catch (JSONException e) {
        }
        // A JSONException from put or sign is swallowed, so the headers serialized here may lack
        // the timestamp or the signature.
        final String headerStr = headers.toString();

        okhttp3.Headers.Builder headersBuilder = new okhttp3.Headers.Builder();
        // The whole header JSON travels as one header value; addUnsafeNonAscii lets OkHttp accept
        // non-ASCII characters in it instead of rejecting them.
        headersBuilder.addUnsafeNonAscii(StringDecoder.decode(""), headerStr);

        Request.Builder requestBuilder = new Request.Builder()
                .url(url).headers(headersBuilder.build());

        /// Params
        if (request != null) {

            // The caller's JSON is nested under a single key rather than sent as is, and this
            // wrapper is what gets encrypted.
            JSONObject params = new JSONObject();
            try {
                params.put(StringDecoder.decode(""), request);
            } catch (Exception e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(MediaType.parse(StringDecoder.decode("")),
                    EncodeUtils.encrypt(params.toString()));

            requestBuilder.post(body);

        }

        // With a null request no body is attached, so the builder keeps OkHttp's default GET
        // method.
        Request httpRequest = requestBuilder.build();

        getClient().newCall(httpRequest).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                // Without an error listener the failure is dropped entirely, not even logged,
                // since logging happens inside the posted task.
                if (errorListener != null) {
                    ThreadUtils.runOnMain(
                            new Runnable() {
                                @Override
                                public void run() {
                                    logFailure(call, headerStr, request, e);
                                    errorListener.onErrorResponse(new VolleyError(e.getMessage()));
                                }
                            });
                }
            }

            @Override
            public void onResponse(@NonNull okhttp3.Call call, @NonNull Response response) {
                try {
                    ResponseBody body = response.body();
                    if (body != null) {
                        // The HTTP status is not checked: whatever body arrives is read fully,
                        // decrypted and parsed, and read, decrypt or JSON failures fall through to
                        // the catch below.
                        String result = body.string();
                        final JSONObject resultData = new JSONObject(EncodeUtils.decrypt(result));
                        // optInt yields 0 when the code field is missing or cannot be converted,
                        // so a decrypted reply with no code field reaches the success branch.
                        int code = resultData.optInt(StringDecoder.decode(""));
                        if (code == 0) {       // 返回成功了
                            if (listener != null) {

                                ThreadUtils.runOnMain(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                logResponse(call, headerStr, request, resultData);
                                                // Only the nested object is passed on; optJSONObject
                                                // gives null if that key is absent or not an object,
                                                // so the listener must accept null.
                                                listener.onResponse(resultData.optJSONObject(StringDecoder.decode("")));
                                            }
                                        });
                            }
                        } else {                // 服务端返回错误
                            // Any non-zero code, for example 1 or -1, becomes a
                            // StarbabaServerError carrying that code and the reply's message
                            // string, which optString makes empty when absent.
                            String message = resultData.optString(StringDecoder.decode(""));

                            // 后台报错了
                            final StarbabaServerError error = new StarbabaServerError();
                            error.setErrorCode(code);
                            error.setMessage(message);

                            if (errorListener != null) {
                                ThreadUtils.runOnMain(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                logResponse(call, headerStr, request, resultData);
                                                errorListener.onErrorResponse(error);
                                            }
                                        });
                            }
                        }
                    } else {
                        // 空异常, 组装成ParseError
                        final NullPointerException e = new NullPointerException(StringDecoder.decode(""));
                        // A missing body is reported as a ParseError wrapping a
                        // NullPointerException created here, with that exception's stack trace
                        // copied onto the error.
                        final VolleyError error = new ParseError(e);
                        error.setStackTrace(e.getStackTrace());
                        if (errorListener != null) {
                            ThreadUtils.runOnMain(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            logFailure(call, headerStr, request, e);
                                            errorListener.onErrorResponse(error);
                                        }
                                    });
                        }
                    }
                } catch (final Exception e) {
                    // The stack trace is printed only when logging is enabled; the listener still
                    // receives a ParseError either way.
                    if (LogUtils.isLogEnable()) {
                        e.printStackTrace();
                    }

                    // 运行异常, 组装成ParseError
                    VolleyError error = new ParseError(e);
                    error.setStackTrace(e.getStackTrace());
                    if (errorListener != null) {
                        ThreadUtils.runOnMain(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        logFailure(call, headerStr, request, e);
                                        errorListener.onErrorResponse(error);
                                    }
                                });
                    }
                }
            }
        });
    }
}
