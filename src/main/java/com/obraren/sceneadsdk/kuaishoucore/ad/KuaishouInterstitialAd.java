/*
 * Loads and shows a Kuaishou interstitial ad as one loader in the ad chain.
 * loadAfterInitNormalOrS2S waits for the SDK to be ready, then loadInterstitial requests ads. The
 * first returned ad is kept together with an interaction listener that forwards click, show, skip
 * and close to adListener, and onAdLoaded is signalled. An error or an empty result moves on with
 * loadNext and records a load failure. doShow only has an effect after a successful load, and
 * getAdvertisersInformation reads the loaded ad's template by reflection.
 */
package com.obraren.sceneadsdk.kuaishoucore.ad;

import strings.codec.util.StringDecoder;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.global.AdSourceType;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 快手插屏
 */
public class KuaishouInterstitialAd extends KuaishouAdLoader{

    /**
     * First ad from the last successful load; it is null until then, which makes doShow a no-op.
     */
    private KsInterstitialAd interstitialAd;
    /**
     * Kept so that doShow can reattach the same listener before each show.
     */
    private KsInterstitialAd.AdInteractionListener interactionListener;

    public KuaishouInterstitialAd(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
                                   IAdListener listener, AdWorkerParams adWorkerParams,
                                   String adUnitId) {
        super(context, adSource, positionConfigItem, listener, adWorkerParams, adUnitId);
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        // Defers the request until the SDK reports that it is ready.
        loadWhenSdkReady(() -> {
            loadInterstitial();
        });
    }

    private void loadInterstitial() {
        KsAdSDK.getLoadManager().loadInterstitialAd(createSceneBuilder().build(), new KsLoadManager.InterstitialAdListener() {
            @Override
            public void onError(int code, String msg) {
                // On failure, log the code and message, hand over to the next loader, then record
                // the failure stat with code and message joined.
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + code + StringDecoder.decode("") + msg);
                loadNext();
                loadFailStat(code + StringDecoder.decode("") + msg);
            }

            @Override
            public void onInterstitialAdLoad(@Nullable List<KsInterstitialAd> ads) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + ads);
                // Only the first ad is used; any extra ads in the list are dropped.
                if (ads != null && ads.size() != 0) {
                    interstitialAd = ads.get(0);
                    // Click, show, skip and close are forwarded to adListener when it is set; page
                    // dismiss and the video callbacks only log.
                    interactionListener = new KsInterstitialAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                            if(adListener != null) {
                                adListener.onAdClicked();
                            }
                        }

                        @Override
                        public void onAdShow() {
                            LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                            if(adListener != null) {
                                adListener.onAdShowed();
                            }
                        }

                        @Override
                        public void onSkippedAd() {
                            LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                            if(adListener != null) {
                                adListener.onSkippedVideo();
                            }
                        }

                        @Override
                        public void onAdClosed() {
                            LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                            if(adListener != null) {
                                adListener.onAdClosed();
                            }
                        }

                        @Override
                        public void onPageDismiss() {
                            LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));

                        }

                        @Override
                        public void onVideoPlayEnd() {
                            LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        }

                        @Override
                        public void onVideoPlayError(int what, int extra) {
                            LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + what + StringDecoder.decode("") + extra);
                        }

                        @Override
                        public void onVideoPlayStart() {
                            LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        }
                    };
                    interstitialAd.setAdInteractionListener(interactionListener);
                    if(adListener != null) {
                        adListener.onAdLoaded();
                    }
                    // Returning here skips the failure path below, which runs only for a null or
                    // empty list.
                    return;
                }
                loadNext();
                loadFailStat(StringDecoder.decode(""));
            }

            @Override
            public void onRequestResult(int adNumber) {
                // Only logs the returned count; success is decided in onInterstitialAdLoad.
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + adNumber);
            }
        });
    }

    
    @Override
    protected void doShow(Activity activity) {
        // Without a loaded ad or an Activity, the show request is dropped silently.
        if (interstitialAd == null || activity == null) {
            return;
        }

        KsVideoPlayConfig config = new KsVideoPlayConfig.Builder().build();
        interstitialAd.setAdInteractionListener(interactionListener);

        // 0-使用默认策略
        // 1-静音
        // 2-播放声音
        if (mutedConfig != 0) {
            // For example, mutedConfig 1 turns sound off and 2 turns it on, while 0 skips this
            // call and keeps the SDK default; any other nonzero value also enables sound.
            config.setVideoSoundEnable(mutedConfig != 1);
        }
        interstitialAd.showInterstitialAd(activity, config);
    }

    @Override
    protected AdSourceType getAdSourceType() {
        // Classifies this loader as the INTERACTION source type.
        return AdSourceType.INTERACTION;
    }

    @Override
    public boolean isSupportCalculateECPM() {
        // ECPM calculation is declared as supported for this source.
        return true;
    }

    @Override
    protected Object getAdvertisersInformation() throws Throwable {
        // 通过反射读取广告模板，取第一条广告信息
        Field adTemplateField = interstitialAd.getClass().getDeclaredField(StringDecoder.decode(""));
        // Reads a non-public field, named by the decoded string, from the runtime class of the
        // loaded ad and casts its value to AdTemplate. Reflection failures, or a call made before
        // any ad has loaded, surface through the throws clause.
        adTemplateField.setAccessible(true);
        AdTemplate adTemplate = (AdTemplate) adTemplateField.get(interstitialAd);
        // Returns the first ad info entry, or null when the template is missing or its list is
        // empty.
        if (adTemplate != null && adTemplate.adInfoList.size() > 0) {
            return adTemplate.adInfoList.get(0);
        }
        return null;
    }
}
