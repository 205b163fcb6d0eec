/*
 * Posts an ad-configuration lookup to the shared host and hands the parsed BiddingResponse back
 * through a NetResponseListener. requestAdConfig builds an AdConfigBody, serializes it with
 * fastjson into an org.json object and sends it as a POST through RequestBuilder. The Volley
 * success and failure callbacks go to onRequestSuccess or onRequestError, which report to the same
 * listener. Only one instance exists, since the constructor is private; it is created lazily
 * through the holder class and bound to the application from AdCoreManager.
 */
package com.obraren.sceneadsdk.bytedance;

import strings.codec.util.StringDecoder;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obraren.sceneadsdk.adcore.core.AdCoreManager;
import com.obraren.sceneadsdk.base.net.BaseNetRequest;
import com.obraren.sceneadsdk.base.net.NetResponseListener;
import com.obraren.sceneadsdk.base.net.NetSeverUtils;
import com.obraren.sceneadsdk.base.net.RequestBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 广告配置请求
 */
public final class AdConfigRequest extends BaseNetRequest {

    /**
     * 请求广告信息
     */
    public final void requestAdConfig(String requestKey, String idx, String packageName, NetResponseListener<BiddingResponse> listener) {

        // The body carries the caller's key plus a value list that holds exactly one entry.
        AdConfigBody adConfigBody = new AdConfigBody();
        adConfigBody.key = requestKey;
        adConfigBody.values = new ArrayList<>();
        // The single value joins the product id, idx and packageName with decoded separators; Java
        // string concatenation writes a null idx or packageName as the text "null".
        adConfigBody.values.add(StringDecoder.decode("") + AdCoreManager.getProductId() + StringDecoder.decode("") + idx + StringDecoder.decode("") + packageName);


        // The URL is assembled here from the host and two decoded segments, so getBaseUrl is not
        // consulted for this request.
        String url = NetSeverUtils.buildUrl(NetSeverUtils.getHost(), StringDecoder.decode(""), StringDecoder.decode(""));
        try {
            // RequestBuilder takes an org.json JSONObject, so the fastjson string is parsed back
            // into one; if this or the builder throws, the catch below ends the call and the
            // listener receives no callback.
            JSONObject requestParams = new JSONObject(JSON.toJSONString(adConfigBody));
            RequestBuilder.newBuilder(context)
                    .url(url)
                    .json(requestParams)
                    .method(Request.Method.POST)
                    .success(response -> onRequestSuccess(listener, response))
                    .fail(error -> onRequestError(listener, error))
                    .build()
                    .request();

        } catch (Exception e) {
            //do nothing
        }

    }

    /**
     * Returns null; requestAdConfig builds its full URL itself.
     */
    @Override
    protected String getBaseUrl() {
        return null;
    }

    /**
     * The listener gets only the Volley error message, which can be null.
     */
    private static void onRequestError(NetResponseListener listener, VolleyError error) {
        listener.onFail(error.getMessage());
    }

    private static void onRequestSuccess(NetResponseListener listener, JSONObject response) {
        String jsonStr = response.toString();
        // The whole response is re-serialized and mapped onto BiddingResponse with fastjson.
        BiddingResponse adConfig = JSON.parseObject(jsonStr, BiddingResponse.class);
        // A null parse result is reported through onFail with a decoded message instead of being
        // passed on.
        if (adConfig == null) {
            listener.onFail(StringDecoder.decode(""));
        } else {
            listener.onSuccess(adConfig);
        }
    }

    /**
     * Holder idiom: InstanceHolder is loaded, and the instance built, on the first call to this
     * method.
     */
    public static AdConfigRequest getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final AdConfigRequest INSTANCE = new AdConfigRequest();
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private AdConfigRequest() {
        super(AdCoreManager.getApplication());
    }
}
