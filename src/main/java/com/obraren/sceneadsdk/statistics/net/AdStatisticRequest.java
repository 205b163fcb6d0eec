/*
 * Network request for ad statistics built on BaseNetRequest, with its endpoint given by getUrl.
 * AdStatisticController calls reportError to send ad error reports, passing Volley success and
 * error listeners.
 */
package com.obraren.sceneadsdk.statistics.net;

import strings.codec.util.StringDecoder;

import android.content.Context;

import com.android.volley.Response;
import com.obraren.sceneadsdk.base.net.BaseNetRequest;

import org.json.JSONObject;

public class AdStatisticRequest extends BaseNetRequest {
    private final String tag = StringDecoder.decrypt("");

    @Override
    protected String getUrl() {
        // The endpoint string is decoded on every call.
        return StringDecoder.decrypt("");
    }

    protected AdStatisticRequest(Context context) {
        super(context);
    }
    
    /**
     * 上报广告错误日志
     */
    protected void reportError(int adSource, String position, String adPositionName, String placementId, String brief, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
    }
}
