/*
 * Builds one withdrawal request at a time in stages: begin creates a fresh request builder and an
 * empty parameter object, onSuccess and onError attach listeners, put adds body fields, and a
 * submit method picks the endpoint and sends. send posts and then clears the builder and
 * parameters, so each request needs its own begin call. Calling put, a submit method, or onSuccess
 * or onError with a listener before begin throws a NullPointerException. Network errors reach the
 * error listener as a WithdrawError with code 11 and the Volley message.
 */
package com.obraren.sceneadsdk.support.functions.withdraw.request;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obraren.sceneadsdk.base.net.BaseNetRequest;
import com.obraren.sceneadsdk.base.net.NetRequest;
import com.obraren.sceneadsdk.base.net.NetSeverUtils;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.encode.AESUtils;
import com.obraren.sceneadsdk.support.functions.withdraw.ResultListener;
import com.obraren.sceneadsdk.support.functions.withdraw.data.WithdrawError;

import org.json.JSONException;
import org.json.JSONObject;

import text.encoding.decoder.StringDecoder;

public class WithdrawRequestBuilder extends BaseNetRequest implements WithdrawCallback {

    /**
     * Null before begin and again after send; the non-null checks in each stage depend on this.
     */
    private NetRequest.Builder builder;

    private JSONObject params;

    /**
     * The wrapping callbacks read this field when the response arrives, so they call whichever
     * listener was set most recently.
     */
    private ResultListener<JSONObject> successListener;

    private ResultListener<WithdrawError> errorListener;

    public WithdrawRequestBuilder(Context context) {
        super(context);

    }

    /**
     * Guards the staged calls; it throws with a fixed message when begin has not been called since
     * the last send.
     */
    private void requireNonNull(@Nullable Object obj) {
        if (obj == null) {
            throw new NullPointerException(StringDecoder.decode(""));
        }
    }

    private void send(String url) {
        builder.method(Request.Method.POST)
                .url(url)
                .json(params)
                .build()
                .request();

        // 发送后清空，下次使用前需重新调用 begin()
        builder = null;
        params = null;
    }


    public WithdrawRequestBuilder begin() {
        builder = requestBuilder();
        params = new JSONObject();
        return this;
    }

    /**
     * A null listener is ignored and does not require begin; otherwise the builder gets a fail
     * callback that wraps the error.
     */
    public WithdrawRequestBuilder onError(ResultListener<WithdrawError> listener) {
        if (listener == null) {
            return this;
        }

        requireNonNull(builder);

        errorListener = listener;

        builder.fail(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (errorListener != null) {
                    // Every Volley failure maps to code 11, carrying the error's message, which
                    // may be null.
                    errorListener.onResult(new WithdrawError(11, volleyError.getMessage()));
                }
            }
        });
        return this;
    }

    /**
     * A value that JSONObject rejects is logged and skipped; the chain continues either way.
     */
    public WithdrawRequestBuilder put(String key, Object value) {
        requireNonNull(params);

        try {
            params.put(key, value);
        } catch (JSONException e) {
            LogUtils.loge(StringDecoder.decode(""), e);
        }

        return this;
    }

    public WithdrawRequestBuilder onSuccess(ResultListener<JSONObject> listener) {
        if (listener == null) {
            return this;
        }

        requireNonNull(builder);

        successListener = listener;

        builder.success(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (successListener != null) {
                    successListener.onResult(response);
                }
            }
        });
        return this;
    }

    /**
     * rewardType, the withdraw amount, txGearId and an optional payload go into an inner JSON
     * object. AESUtils encrypts it, and the ciphertext is added to params under one fixed key,
     * next to any fields added earlier through put.
     */
    public void submitEncrypted(String payload, int rewardType, double withdraw, int txGearId) {
        requireNonNull(builder);

        String url = buildUrl(StringDecoder.decode(""));

        try {

            JSONObject jo = new JSONObject();
            jo.put(StringDecoder.decode(""), rewardType);
            jo.put(StringDecoder.decode(""), withdraw);
            jo.put(StringDecoder.decode(""), txGearId);

            // A null or empty payload is left out, so the inner object then holds just the three
            // numeric fields.
            if (!TextUtils.isEmpty(payload)) {
                jo.put(StringDecoder.decode(""), payload);
            }

            String encrypted = AESUtils.encrypt(jo.toString());

            params.put(StringDecoder.decode(""), encrypted);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This call sits outside the try, so the request is still sent if encryption fails, just
        // without the encrypted field.
        send(url);
    }

    /**
     * The URL is the commerce host, then this class's function name, then the endpoint.
     */
    protected String buildUrl(String endpoint) {
        return NetSeverUtils.joinUrl(NetSeverUtils.getHostCommerceNew(), getFunName(), endpoint);
    }

    /**
     * Sends only the fields added through put, unchanged, to its fixed endpoint.
     */
    public void submitPlain() {
        requireNonNull(builder);

        String url = buildUrl(StringDecoder.decode(""));

        send(url);
    }

    /**
     * Works like submitPlain: it sends the put fields unchanged to the endpoint path given here.
     */
    public void submitAlt() {
        requireNonNull(builder);

        String url = buildUrl(StringDecoder.decode(""));

        send(url);
    }

    /**
     * Used by buildUrl as the middle URL segment for all three submit methods.
     */
    @Override
    protected String getFunName() {
        return StringDecoder.decode("");
    }
}
