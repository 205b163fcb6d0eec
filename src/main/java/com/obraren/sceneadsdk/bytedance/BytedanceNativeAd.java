/*
 * Loads one self-rendered native ad, wraps it in a CsjNativeAd stored in nativeAdData, and shows
 * it through renderNativeInteraction with the activity. buildAdSlot is shared by the load and
 * getBidId, so the bidding token matches the real request. getAdvertisersInformation reflects on
 * the loaded nativeAd and needs a successful load first.
 */
package com.obraren.sceneadsdk.bytedance;

import app.text.codec.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

/**
 * 穿山甲自渲染
 *
 */
public class BytedanceNativeAd extends BiddingAdLoader {
    /**
     * Set in onNativeAdLoad. destroy calls its destroy method but keeps the reference, so a later
     * destroy calls it again.
     */
    private TTNativeAd nativeAd;

    public BytedanceNativeAd(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams params, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, params, sceneAdId);
    }

    /**
     * Requests one ad of native type 2 with images of 600 by 257. Unlike the feed slot it sets no
     * render control, reward callback data or orientation, and it attaches the bid price before
     * the shared config.
     */
    private AdSlot buildAdSlot() {
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(positionId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 257)
                .setNativeAdType(2)
                .setAdCount(1);
        if (!TextUtils.isEmpty(bidPrice)) {
            builder.withBid(bidPrice);
        }

        applyCsjConfig(builder);

        return builder.build();
    }

    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        // Only one superclass level is searched here, while the feed loader goes up two levels.
        Class superClass = this.nativeAd.getClass().getSuperclass();
        Field tyAdNativeExpr = superClass.getDeclaredField(StringDecoder.decode(""));
        tyAdNativeExpr.setAccessible(true);
        Object tyAdNativeExprObj = tyAdNativeExpr.get(this.nativeAd);
        Method method = tyAdNativeExprObj.getClass().getDeclaredMethod(StringDecoder.decode(""));
        return (JSONObject) method.invoke(tyAdNativeExprObj);
    }

    @Override
    public void destroy() {
        // The native ad is released before super.destroy, which is the reverse of the feed
        // loader's order.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.destroy();
    }

    @Override
    protected void doShow(Activity activity) {
        renderNativeInteraction(activity);
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        TTAdNative adNative = createAdNative();
        adNative.loadNativeAd(buildAdSlot(), new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String msg) {
                // Errors are not logged here. The loader moves on and then records the failure.
                loadNext();
                loadFailStat(code + StringDecoder.decode("") + msg);
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> list) {
                // A null or empty list counts as a failure, just like onError.
                if (list == null || list.isEmpty()) {
                    loadNext();
                    loadFailStat(StringDecoder.decode(""));
                    return;
                }
                // Only the first ad is used. Request ids are filled in before the wrapper is
                // built, and onAdLoaded fires last.
                nativeAd = list.get(0);
                fillRequestIds(nativeAd.getMediaExtraInfo());
                nativeAdData = new CsjNativeAd(nativeAd, adListener, BytedanceNativeAd.this);
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    @Override
    protected String getBidId() {
        TTAdManager adManager = TTAdSdk.getAdManager();
        AdSlot adSlot = buildAdSlot();

        // Passes flag false and type 2.
        return adManager.getBiddingToken(adSlot, false, 2);
    }
}
