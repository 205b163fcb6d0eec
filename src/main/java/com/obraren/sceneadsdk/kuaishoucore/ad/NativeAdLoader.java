/*
 * Loads one Kuaishou native ad, wraps it with adListener in KuaishouNativeAdData, and leaves
 * rendering to the inherited renderNativeView. loadAfterInitNormalOrS2S passes loadNativeAd to
 * loadWhenSdkReady. Errors and empty results call loadNext and then loadFailStat.
 */
package com.obraren.sceneadsdk.kuaishoucore.ad;

import strings.codec.util.StringDecoder;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.data.result.KuaishouNativeAdData;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 信息流广告加载类
 *
 */
public class NativeAdLoader extends KuaishouAdLoader {

    private KsNativeAd nativeAd;

    public NativeAdLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem adPositionItem,
                          IAdListener adListener, AdWorkerParams adWorkerParams, String adUnitId) {
        super(context, adSource, adPositionItem, adListener, adWorkerParams, adUnitId);
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        loadWhenSdkReady(this::loadNativeAd);
    }

    private void loadNativeAd() {

        KsAdSDK.getLoadManager().loadNativeAd(createSceneBuilder().build(), new KsLoadManager.NativeAdListener() {
            @Override
            public void onError(int code, String msg) {
                // Only a decoded string is logged here; the code and message go to loadFailStat
                // instead.
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                loadNext();
                loadFailStat(code + StringDecoder.decode("") + msg);
            }

            @Override
            public void onNativeAdLoad(@Nullable List<KsNativeAd> list) {
                if (list == null || list.isEmpty() || list.get(0) == null) {
                    loadNext();
                    loadFailStat(StringDecoder.decode(""));
                    return;
                }
                nativeAd = list.get(0);
                // nativeAdData is an inherited field, set before onAdLoaded so renderNativeView
                // can use it. No interaction listener is attached in this file; the wrapper
                // receives adListener instead.
                nativeAdData = new KuaishouNativeAdData(nativeAd, adListener);
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    @Override
    protected void doShow(Activity activity) {
        // The activity argument is not used here; rendering goes through renderNativeView.
        renderNativeView();
    }

    @Override
    protected Object getAdvertisersInformation() throws Throwable {
        // nativeAd must be loaded, or getClass throws to the caller. The field value is returned
        // unwrapped.
        Field adField = nativeAd.getClass().getDeclaredField(StringDecoder.decode(""));
        adField.setAccessible(true);
        return adField.get(nativeAd);
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }
}
