/*
 * Loads a single Kuaishou splash ad and, when shown, adds its view to the caller's container.
 * loadAfterInitNormalOrS2S hands loadSplashAd to loadWhenSdkReady. The callback stores splashAd
 * and reports onAdLoaded. doShow checks that splashAd and the container exist, then calls
 * showSplashAd, which builds the listener passed to getView. Load errors and a null result go to
 * loadNext then loadFailStat. Display errors go to showFailStat and onAdShowFailed.
 */
package com.obraren.sceneadsdk.kuaishoucore.ad;

import strings.codec.util.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;

/**
 * 开屏广告数据加载类
 *
 */
public class SplashAdLoader extends KuaishouAdLoader {

    /**
     * Null until onSplashScreenAdLoad delivers a non-null ad.
     */
    private KsSplashScreenAd splashAd;

    public SplashAdLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem adPositionItem, IAdListener adListener, AdWorkerParams adWorkerParams, String adUnitId) {
        super(context, adSource, adPositionItem, adListener, adWorkerParams, adUnitId);
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        loadWhenSdkReady(this::loadSplashAd);
    }

    /**
     * 拉取闪屏广告
     */
    private void loadSplashAd() {

        KsScene scene = createSceneBuilder().build();

        KsAdSDK.getLoadManager().loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
            @Override
            public void onError(int code, String msg) {
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + code + StringDecoder.decode("") + msg);
                loadNext();
                loadFailStat(code + StringDecoder.decode("") + msg);
            }

            @Override
            public void onRequestResult(int i) {
            }

            @Override
            public void onSplashScreenAdLoad(@Nullable KsSplashScreenAd ksSplashScreenAd) {
                // The ad object is appended to the log before the null check, so a null result is
                // logged as null.
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + ksSplashScreenAd);
                if (ksSplashScreenAd == null) {
                    //暂无广告
                    loadNext();
                    loadFailStat(StringDecoder.decode(""));
                    return;
                }

                splashAd = ksSplashScreenAd;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    @Override
    protected void doShow(Activity activity) {
        // Returns without reporting anything when no ad was loaded or there is no container.
        // activity is not checked here; it goes straight to getView.
        if (splashAd == null || params == null || params.getBannerContainer() == null) {
            return;
        }
        showSplashAd(activity, params.getBannerContainer());
    }

    private void showSplashAd(Activity activity, ViewGroup container) {
        // This listener exists only for this show. It is handed to getView and not stored in a
        // field.
        KsSplashScreenAd.SplashScreenAdInteractionListener interactionListener = new KsSplashScreenAd.SplashScreenAdInteractionListener() {
            @Override
            public void onAdClicked() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onAdShowEnd() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                // A normal end and a skip both report onAdClosed, so adListener can't tell them
                // apart from these callbacks.
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onAdShowError(int code, String msg) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + code + StringDecoder.decode("") + msg);
                // Display errors are recorded with showFailStat, not loadFailStat, because the ad
                // had already loaded.
                showFailStat(code + StringDecoder.decode("") + msg);
                if (adListener != null) adListener.onAdShowFailed();
            }

            @Override
            public void onAdShowStart() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdShowed();
                }
            }

            @Override
            public void onSkippedAd() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onDownloadTipsDialogCancel() {

            }

            @Override
            public void onDownloadTipsDialogDismiss() {

            }

            @Override
            public void onDownloadTipsDialogShow() {

            }
        };

        View view = splashAd.getView(activity, interactionListener);
        // When getView returns null, nothing is added and no failure is reported.
        if (view != null) {
            container.addView(view);
        }
    }


    @Override
    protected Object getAdvertisersInformation() throws Throwable {
        // Same reflective read as the draw loader. splashAd must be loaded. The method returns the
        // template's first AdInfo, or null when there is no template or its list is empty.
        Field adField = splashAd.getClass().getDeclaredField(StringDecoder.decode(""));
        adField.setAccessible(true);
        AdTemplate adTemplate = (AdTemplate) adField.get(splashAd);

        if (adTemplate != null && adTemplate.adInfoList.size() > 0) {
            return adTemplate.adInfoList.get(0);
        }
        return null;
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }

}
