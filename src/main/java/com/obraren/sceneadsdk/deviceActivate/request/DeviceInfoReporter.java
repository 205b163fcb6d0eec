/*
 * Posts device information and numbered events as JSON to the SDK host. reportDeviceInfo gathers
 * fields much like those in activation reporting but leaves out location, and it checks
 * PrivacyAgreement before adding SIM state and channel. It keeps no state between calls.
 * reportEvent posts an int and a string and only logs the result. An exception while building
 * either body is printed, and the request is then not sent.
 */
package com.obraren.sceneadsdk.deviceActivate.request;

import util.strings.codec.StringDecoder;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.blankj.utilcode.util.PhoneUtils;
import com.obraren.sceneadsdk.base.net.NetSeverUtils;
import com.obraren.sceneadsdk.base.net.BaseNetRequest;
import com.obraren.sceneadsdk.base.net.RequestBuilder;
import com.obraren.sceneadsdk.base.utils.device.Machine;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.base.utils.network.NetworkUtils2;
import com.obraren.sceneadsdk.deviceActivate.ActivateManager;
import com.obraren.sceneadsdk.privacyAgreement.PrivacyAgreement;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceInfoReporter extends BaseNetRequest {

    public DeviceInfoReporter(Context context) {
        super(context);
    }

    @Override
    protected String getUrlPath() {
        return StringDecoder.decrypt("");
    }

    @Override
    protected String buildUrl(String path) {
        // Joins the host, this class's path and the given path, in that order.
        return NetSeverUtils.joinUrl(NetSeverUtils.getHost(), getUrlPath(), path);
    }

    /**
     * 上报设备数据
     *
     * @param successListener 成功监听器
     * @param errorListener   错误监听器
     */
    public void reportDeviceInfo(Response.Listener<JSONObject> successListener,
                                 Response.ErrorListener errorListener) {
        String url = buildUrl(StringDecoder.decrypt(""));
        try {
            JSONObject jsonObj = new JSONObject();
            // web agent
            String userAgentWeb = Machine.getUserAgentWeb();
            // http agent
            String userAgentHttp = Machine.getUserAgentHttp();
            // Null or empty agents are left out; encoding uses the platform default charset.
            if (!TextUtils.isEmpty(userAgentWeb)) {
                jsonObj.put(StringDecoder.decrypt(""), URLEncoder.encode(userAgentWeb));
            }
            if (!TextUtils.isEmpty(userAgentHttp)) {
                jsonObj.put(StringDecoder.decrypt(""), URLEncoder.encode(userAgentHttp));
            }
            // 应用安装时间
            long installTime = Machine.getInstallTime(context);
            // The install time is sent on every call; nothing is saved here, unlike in activation
            // reporting.
            jsonObj.put(StringDecoder.decrypt(""), installTime);
            // 是否打开开发者选项
            jsonObj.put(StringDecoder.decrypt(""), Machine.isOpenDevelopmentSettings(context));
            // 是否打开用于调试的USB
            jsonObj.put(StringDecoder.decrypt(""), Machine.isOpenUsbDebug(context));
            // 当前联网状态
            jsonObj.put(StringDecoder.decrypt(""), NetworkUtils2.hasNetworkInterface());
            // 是否检测到设备中有sim卡
            if (!PrivacyAgreement.PrivacyState.shouldSkipSimState()) {
                // Added only when the privacy state does not ask to skip SIM state.
                jsonObj.put(StringDecoder.decrypt(""), PhoneUtils.isSimCardReady());
            }
            // 渠道号
            if (!PrivacyAgreement.PrivacyState.shouldSkipChannel()) {
                // The channel is read only when the privacy state allows it; an empty value leaves
                // the key out, otherwise it goes as a one-element array.
                String dChannel = ActivateManager.getInstance().getChannel();
                if (!TextUtils.isEmpty(dChannel)) {
                    JSONArray dChannelArray = new JSONArray();
                    dChannelArray.put(dChannel);
                    jsonObj.put(StringDecoder.decrypt(""), dChannelArray);
                }
            }
            LogUtils.logd(StringDecoder.decrypt(""), StringDecoder.decrypt("") + jsonObj.toString());
            // The caller's listeners receive the outcome after the queued request completes.
            RequestBuilder
                    .newBuilder(context)
                    .url(url)
                    .json(jsonObj)
                    .success(successListener)
                    .fail(errorListener)
                    .method(Request.Method.POST)
                    .build()
                    .request();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike reportDeviceInfo, this sends i and s under two keys and builds the request with the
     * base class's requestBuilder() rather than RequestBuilder.newBuilder(context).
     */
    public void reportEvent(int i, String s) {
        String url = buildUrl(StringDecoder.decrypt(""));
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put(StringDecoder.decrypt(""), i);
            jsonObj.put(StringDecoder.decrypt(""), s);

            requestBuilder()
                    .url(url)
                    .json(jsonObj)
                    .success(jsonObject -> {
                        // On success only a log line made from i and s is written; the response
                        // body is ignored.
                        String log = StringDecoder.decrypt("") + i + StringDecoder.decrypt("") + s + StringDecoder.decrypt("");
                        LogUtils.logd(StringDecoder.decrypt(""), log);
                    })
                    .fail(volleyError -> {
                        // On failure only the error message is logged; nothing is retried.
                        String log = StringDecoder.decrypt("") + volleyError.getMessage();
                        LogUtils.logd(StringDecoder.decrypt(""), log);
                    })
                    .method(Request.Method.POST)
                    .build()
                    .request();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
