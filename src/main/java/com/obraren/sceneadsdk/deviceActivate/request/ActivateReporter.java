/*
 * Sends device activation and channel reports as JSON POST requests to the SDK host and tracks
 * matching analytics events. reportActivation collects the install time, URL-encoded user agents,
 * optional location, developer and USB debug flags, network and SIM state, and the channel. It
 * then queues the request and hands the install time to saveInstallTime. The last install time is
 * loaded from preferences at construction, and the activation event is tracked only when the new
 * value differs from it. reportChannel posts a channel and tracks an event on every call.
 */
package com.obraren.sceneadsdk.deviceActivate.request;

import util.strings.codec.StringDecoder;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.blankj.utilcode.util.PhoneUtils;
import com.obraren.sceneadsdk.adcore.core.AdCoreManager;
import com.obraren.sceneadsdk.base.net.NetSeverUtils;
import com.obraren.sceneadsdk.base.net.BaseNetRequest;
import com.obraren.sceneadsdk.base.net.RequestBuilder;
import com.obraren.sceneadsdk.base.utils.device.Machine;
import com.obraren.sceneadsdk.base.utils.preference.PreferenceHelper;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.base.utils.network.NetworkUtils2;
import com.obraren.sceneadsdk.deviceActivate.ActivateManager;
import com.obraren.sceneadsdk.sensorsdata.SensorsDataTracker;
import com.obraren.sceneadsdk.sensorsdata.util.DateFormatUtils;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivateReporter extends BaseNetRequest {

    /**
     * Preference store opened on the application from AdCoreManager; it holds the last reported
     * install time.
     */
    private PreferenceHelper prefs;
    /**
     * Cached copy of the stored install time, compared in saveInstallTime to decide whether to
     * persist and track.
     */
    private long lastInstallTime;

    public ActivateReporter(Context context) {
        super(context);

        prefs = new PreferenceHelper(AdCoreManager.getApplication(), StringDecoder.decrypt(""));
        lastInstallTime = prefs.getLong(StringDecoder.decrypt(""));
    }

    /**
     * Persists and tracks only on change. For example, with 1000 cached, a new value of 1000 does
     * nothing; a new value of 2000 sets both cache and preference to 2000 and tracks one event
     * with the product id and the formatted time. The cache and preference are updated before the
     * event is built, so a JSON error still leaves the new time saved and the event is not
     * retried.
     */
    private void saveInstallTime(long installTime) {
        if (installTime != lastInstallTime) {
            lastInstallTime = installTime;
            prefs.putLong(StringDecoder.decrypt(""), installTime);

            // 上报激活埋点
            JSONObject properties = new JSONObject();
            try {
                properties.put(StringDecoder.decrypt(""), AdCoreManager.getProductId());
                properties.put(StringDecoder.decrypt(""), DateFormatUtils.formatTime(lastInstallTime, null));
                SensorsDataTracker.getInstance().track(StringDecoder.decrypt(""), properties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected String getUrlPath() {
        return StringDecoder.decrypt("");
    }

    @Override
    protected String buildUrl(String path) {
        // The URL joins the host, this class's path and the given path, in that order.
        return NetSeverUtils.joinUrl(NetSeverUtils.getHost(), getUrlPath(), path);
    }

    /**
     * 上报激活数据
     *
     * @param successListener 成功监听器
     * @param errorListener   错误监听器
     */
    public void reportActivation(final Response.Listener<JSONObject> successListener,
                                 final Response.ErrorListener errorListener) {
        String url = buildUrl(StringDecoder.decrypt(""));
        try {
            JSONObject jsonObj = new JSONObject();
            // 应用安装时间
            long installTime = Machine.getInstallTime(context);
            jsonObj.put(StringDecoder.decrypt(""), installTime);

            // web agent
            String userAgentWeb = Machine.getUserAgentWeb();
            // http agent
            String userAgentHttp = Machine.getUserAgentHttp();
            if (!TextUtils.isEmpty(userAgentWeb)) {
                // Null or empty agents are left out; the one-argument URLEncoder.encode uses the
                // platform default charset.
                jsonObj.put(StringDecoder.decrypt(""), URLEncoder.encode(userAgentWeb));
            }
            if (!TextUtils.isEmpty(userAgentHttp)) {
                jsonObj.put(StringDecoder.decrypt(""), URLEncoder.encode(userAgentHttp));
            }
            // 地理位置信息
            if (AdCoreManager.getParams().isEnableLocationAttribution()) {
                // Location is added only when location attribution is enabled and Machine returns
                // an array; elements 0 and 1 go under two separate keys.
                double[] location = Machine.getLocation(context);
                if (location != null) {
                    jsonObj.put(StringDecoder.decrypt(""), location[0]);
                    jsonObj.put(StringDecoder.decrypt(""), location[1]);
                }
            }
            // 是否打开开发者选项
            jsonObj.put(StringDecoder.decrypt(""), Machine.isOpenDevelopmentSettings(context));
            // 是否打开用于调试的USB
            jsonObj.put(StringDecoder.decrypt(""), Machine.isOpenUsbDebug(context));
            // 当前联网状态
            jsonObj.put(StringDecoder.decrypt(""), NetworkUtils2.hasNetworkInterface());
            // 是否检测到设备中有sim卡
            jsonObj.put(StringDecoder.decrypt(""), PhoneUtils.isSimCardReady());
            // 渠道号
            String dChannel = ActivateManager.getInstance().getChannel();
            // An empty channel leaves the key out; otherwise the channel is sent as a one-element
            // JSON array.
            if (!TextUtils.isEmpty(dChannel)) {
                JSONArray dChannelArray = new JSONArray();
                dChannelArray.put(dChannel);
                jsonObj.put(StringDecoder.decrypt(""), dChannelArray);
            }

            LogUtils.logd(StringDecoder.decrypt(""), StringDecoder.decrypt("") + jsonObj.toString());
            // request() only queues the call; the caller's listeners receive the outcome later.
            RequestBuilder
                    .newBuilder(context)
                    .url(url)
                    .json(jsonObj)
                    .success(successListener)
                    .fail(errorListener)
                    .method(Request.Method.POST)
                    .build()
                    .request();
            // This runs as soon as the request is queued, not in the success listener, so the
            // install time is saved and tracked even if the request later fails; an exception
            // before this line skips it.
            saveInstallTime(installTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Posts a true flag and the channel with no listeners, then tracks an event after queuing,
     * whatever the outcome and on every call.
     */
    public void reportChannel(String channel) {
        String url = buildUrl(StringDecoder.decrypt(""));
        try {
            JSONObject params = new JSONObject();
            params.put(StringDecoder.decrypt(""), true);
            params.put(StringDecoder.decrypt(""), channel);

            LogUtils.logd(StringDecoder.decrypt(""), StringDecoder.decrypt("") + channel);
            RequestBuilder.newBuilder(context)
                    .url(url)
                    .json(params)
                    .method(Request.Method.POST)
                    .build()
                    .request();

            // 上报激活埋点
            JSONObject properties = new JSONObject();
            // The inner catch confines a JSON error to the analytics event; the request has
            // already been queued by then.
            try {
                properties.put(StringDecoder.decrypt(""), AdCoreManager.getProductId());
                properties.put(StringDecoder.decrypt(""), channel);
                SensorsDataTracker.getInstance().track(StringDecoder.decrypt(""), properties);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
