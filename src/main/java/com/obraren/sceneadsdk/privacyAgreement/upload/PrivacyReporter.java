/*
 * Uploads a privacy log record to the commerce host as a POST with a JSON body. One lazily created
 * instance is reached through getInstance. buildUrl joins the host, this class's tag and an API
 * path. uploadPrivacyLog fills the body and only logs the outcome.
 */
package com.obraren.sceneadsdk.privacyAgreement.upload;

import android.text.TextUtils;

import com.android.volley.Request;
import com.obraren.sceneadsdk.adcore.core.AdCoreManager;
import com.obraren.sceneadsdk.base.net.BaseNetRequest;
import com.obraren.sceneadsdk.base.net.NetSeverUtils;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import text.codec.support.StringDecoder;

import org.json.JSONObject;

public class PrivacyReporter extends BaseNetRequest {

    /**
     * The application is taken from AdCoreManager when the single instance is first created.
     */
    protected PrivacyReporter() {
        super(AdCoreManager.getApplication());
    }

    public static PrivacyReporter getInstance() {
        return Holder.INSTANCE;
    }


    /**
     * The JVM initializes INSTANCE only when getInstance first touches Holder, and class
     * initialization runs once, so one instance exists without explicit locking.
     */
    private static class Holder {
        private static final PrivacyReporter INSTANCE = new PrivacyReporter();
    }

    @Override
    protected String buildUrl(String api) {
        return NetSeverUtils.buildRequestUrl(NetSeverUtils.getHostCommerceNew(), getTag(), api);
    }

    @Override
    protected String getTag() {
        return StringDecoder.decode("");
    }

    public void uploadPrivacyLog(String name, String deepLink, String url) {
        String api = buildUrl(StringDecoder.decode(""));
        try {
            JSONObject json = new JSONObject();
            json.put(StringDecoder.decode(""), name);
            // The deep link key is left out when the deep link is null or empty, while name and
            // url are put as given; org.json removes a key whose value is null.
            if (!TextUtils.isEmpty(deepLink)) {
                json.put(StringDecoder.decode(""), deepLink);
            }
            json.put(StringDecoder.decode(""), url);
            requestBuilder().url(api).json(json)
                    .success(object -> LogUtils.logd(StringDecoder.decode(""),
                            StringDecoder.decode("")))
                    .fail(error -> LogUtils.logd(StringDecoder.decode(""), StringDecoder.decode("") + error.getMessage()))
                    .method(Request.Method.POST).build().request();

        } catch (Exception e) {
            // Exceptions while building the body or request are printed and swallowed, so the
            // caller gets no signal; network failures reach the fail callback and are only logged.
            e.printStackTrace();
        }
    }

}
