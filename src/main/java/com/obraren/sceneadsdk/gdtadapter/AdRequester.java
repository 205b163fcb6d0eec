/*
 * Sends a single-impression bid request for a video slot to the SDK's server and hands the parsed
 * reply to a caller-supplied listener. requestAd fills a BidRequest from screen metrics, app
 * package data, network type and device identifiers, serializes it with fastjson into an org.json
 * object, and posts it through a Volley-backed RequestBuilder on the inherited request queue.
 * Replies go through handleSuccess, which re-parses the JSON into a BidResponse, and failures
 * through handleError, which passes on only the error message. One shared instance is created
 * lazily by the holder class.
 */
package com.obraren.sceneadsdk.gdtadapter;

import app.text.codec.StringDecoder;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.obraren.sceneadsdk.adcore.core.AdCoreManager;
import com.obraren.sceneadsdk.base.net.BaseNetRequest;
import com.obraren.sceneadsdk.base.net.NetResponseListener;
import com.obraren.sceneadsdk.base.net.NetSeverUtils;
import com.obraren.sceneadsdk.base.net.RequestBuilder;
import com.obraren.sceneadsdk.base.utils.device.Machine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdRequester extends BaseNetRequest {

    @Override
    protected String getServiceName() {
        // Returns null; the endpoint is instead built in requestAd from the base host and decoded
        // path parts.
        return null;
    }

    /**
     * Holder idiom: INSTANCE is constructed on the first call, and class initialization guarantees
     * that happens once even across threads, using whatever application AdCoreManager holds at
     * that moment.
     */
    public static AdRequester getInstance() {
        return AdRequester.InstanceHolder.INSTANCE;
    }

    private AdRequester() {
        super(AdCoreManager.getApplication());
    }

    /**
     * positionId becomes the impression's tag id, appId the app id and buyerId goes into the
     * top-level ext block; the request and impression id fields are left unset, so they stay null.
     */
    public final void requestAd(String appId, String positionId, String buyerId, NetResponseListener<BidResponse> requestListener) {
        BidRequest bidRequest = new BidRequest();
        BidRequest.Impression impression = new BidRequest.Impression();
        impression.bidFloorCur = StringDecoder.decrypt("");
        BidRequest.Impression.VideoInfo videoInfo = new BidRequest.Impression.VideoInfo();
        videoInfo.height = ScreenUtils.getAppScreenHeight();
        videoInfo.width = ScreenUtils.getAppScreenWidth();
        impression.video = videoInfo;
        impression.tagId = positionId;
        List<BidRequest.Impression> impressions = new ArrayList<>();
        impressions.add(impression);
        bidRequest.imps = impressions;
        BidRequest.AppInfo app = new BidRequest.AppInfo();
        app.appId = appId;
        app.bundle = AppUtils.getAppPackageName();
        app.appName = AppUtils.getAppName();
        bidRequest.app = app;
        BidRequest.DeviceInfo device = new BidRequest.DeviceInfo();
        device.userAgent = Machine.getUserAgentWeb();
        device.height = ScreenUtils.getScreenHeight();
        device.width = ScreenUtils.getAppScreenWidth();
        // Each listed network type maps to the code table documented on DeviceInfo.connectionType;
        // any type not listed here falls back to 0.
        NetworkUtils.NetworkType connectionType = NetworkUtils.getNetworkType();
        if (connectionType == NetworkUtils.NetworkType.NETWORK_ETHERNET) {
            device.connectionType = 1;// 以太网
        } else if (connectionType == NetworkUtils.NetworkType.NETWORK_WIFI) {
            device.connectionType = 2;// WIFI
        } else if (connectionType == NetworkUtils.NetworkType.NETWORK_2G) {
            device.connectionType = 4;// 2G
        } else if (connectionType == NetworkUtils.NetworkType.NETWORK_3G) {
            device.connectionType = 5;// 3G
        } else if (connectionType == NetworkUtils.NetworkType.NETWORK_4G) {
            device.connectionType = 6;// 4G
        } else {
            device.connectionType = 0;// 未知
        }
        // ifa carries the IMEI from Machine, and the device ext block below adds the OAID from the
        // core params and the Android ID.
        device.ifa = Machine.getIMEI(AdCoreManager.getApplication());
        BidRequest.DeviceInfo.Geo geo = new BidRequest.DeviceInfo.Geo();
        geo.country = StringDecoder.decrypt("");
        device.geo = geo;
        device.make = Build.MANUFACTURER;
        device.model = Build.MODEL;
        device.os = StringDecoder.decrypt("");
        device.osVersion = Build.VERSION.RELEASE;
        device.deviceType = StringDecoder.decrypt("");
        device.language = StringDecoder.decrypt("");
        BidRequest.DeviceInfo.DeviceExt deviceExt = new BidRequest.DeviceInfo.DeviceExt();
        deviceExt.oaid = AdCoreManager.getParams().getOaid();
        deviceExt.androidId = NetSeverUtils.getAndroidId(AdCoreManager.getApplication());
        device.deviceExt = deviceExt;
        bidRequest.device = device;
        BidRequest.ExtInfo ext = new BidRequest.ExtInfo();
        ext.buyerId = buyerId;
        bidRequest.ext = ext;
        String baseUrl = NetSeverUtils.getBaseHost();
        // The request URL is joined from the base host and two decoded path parts.
        String requestUrl = NetSeverUtils.getUrl(baseUrl, StringDecoder.decrypt(""), StringDecoder.decrypt(""));
        try {
            // fastjson writes the @JSONField key names declared on BidRequest, and the resulting
            // string is re-read into a JSONObject for the builder's json body.
            JSONObject requestBody = new JSONObject(JSON.toJSONString(bidRequest));
            final RequestBuilder builder =
                    (RequestBuilder) RequestBuilder
                            .newBuilder(requestQueue)
                            .url(requestUrl)
                            .json(requestBody)
                            .method(Request.Method.POST)
                            .success(response -> handleSuccess(requestListener, response))
                            .fail(error -> handleError(requestListener, error))
                            .build();
            // The success and fail lambdas capture requestListener; if JSONException is thrown
            // above, the catch below handles it and neither listener method is called.
            builder.request();
        } catch (JSONException e) {
        }
    }

    /**
     * Round-trips the org.json response through its string form so fastjson can map it onto
     * BidResponse.
     */
    private static void handleSuccess(NetResponseListener requestListener, JSONObject response) {
        requestListener.onSuccess(JSON.parseObject(response.toString(), BidResponse.class));
    }

    /**
     * Only the message text reaches the listener; the status code and response body are not passed
     * on.
     */
    private static void handleError(NetResponseListener requestListener, VolleyError error) {
        requestListener.onFail(error.getMessage());
    }

    private static class InstanceHolder {
        private static final AdRequester INSTANCE = new AdRequester();
    }
}
