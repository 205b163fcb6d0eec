/*
 * Loads and shows a Kuaishou full-screen video ad through the shared scene builder. The first ad
 * returned is kept in fullScreenVideoAd, and its SDK eCPM divided by 100 is recorded. Showing
 * attaches an interaction listener that forwards SDK events to adListener, then plays
 * portrait-only with an optional mute setting. The SDK ad info used for statistics is read by
 * reflection from the loaded ad object.
 */
package com.obraren.sceneadsdk.kuaishoucore.ad;

import encoded.text.decoder.StringDecoder;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.global.AdSourceType;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.util.List;

public class KuaishouFullScreenVideoAdLoader extends KuaishouAdLoader {

    private KsFullScreenVideoAd fullScreenVideoAd;

    public KuaishouFullScreenVideoAdLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener requestListener, AdWorkerParams adWorkerParams, String adUnitId) {
        super(context, adSource, positionConfigItem, requestListener, adWorkerParams, adUnitId);
    }

    private void loadFullScreenVideoAd() {
        // Only reached through loadWhenSdkReady, so getLoadManager is non-null here.
        KsAdSDK.getLoadManager().loadFullScreenVideoAd(createSceneBuilder().build(), new KsLoadManager.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + code + StringDecoder.decode("") + msg);
                loadNext();
                loadFailStat(code + StringDecoder.decode("") + msg);
            }

            @Override
            public void onFullScreenVideoAdLoad(@Nullable List<KsFullScreenVideoAd> list) {
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode(""));
                // A null list, an empty list, or a null first entry all count as a failed load.
                if (list == null || list.size() <= 0 || list.get(0) == null) {
                    loadNext();
                    loadFailStat(StringDecoder.decode(""));
                    return;
                }

                fullScreenVideoAd = list.get(0);
                // eCPM is recorded only when positive. For example, 1500 becomes 15.0, and zero or
                // a negative value leaves the price unset.
                if (fullScreenVideoAd.getECPM() > 0) {
                    setCurADSourceEcpmPrice(fullScreenVideoAd.getECPM() / 100d);
                }
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onFullScreenVideoResult(@Nullable List<KsFullScreenVideoAd> list) {
            }
        });
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        loadWhenSdkReady(this::loadFullScreenVideoAd);
    }

    @Override
    protected void doShow(Activity activity) {
        // Returns silently when there is no ad, the ad is not enabled, or there is no activity,
        // and adListener is not told.
        if (fullScreenVideoAd == null || !fullScreenVideoAd.isAdEnable() || activity == null) {
            return;
        }

        // The listener must be attached before showFullScreenVideoAd so that the start, click and
        // close events are delivered.
        fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdClicked() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) adListener.onAdClicked();
            }

            @Override
            public void onPageDismiss() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                // Every dismissal reports reward finish and then close. No reward check happens in
                // this loader.
                if (adListener != null) {
                    adListener.onRewardFinish();
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onVideoPlayError(int what, int extra) {
                // Play errors are only logged here. No show-failure stat or listener call is made.
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + what + StringDecoder.decode("") + extra);
            }

            @Override
            public void onVideoPlayEnd() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) adListener.onVideoFinish();
            }

            @Override
            public void onVideoPlayStart() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) adListener.onAdShowed();
            }

            @Override
            public void onSkippedVideo() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) adListener.onSkippedVideo();
            }
        });

        KsVideoPlayConfig config = new KsVideoPlayConfig.Builder().showLandscape(false).build();
        // A value of 0 leaves the SDK's default sound setting. Any nonzero value other than 1
        // enables sound.
        if (mutedConfig != 0) {
            // mutedConfig 为 1 时静音
            config.setVideoSoundEnable(mutedConfig != 1);
        }
        fullScreenVideoAd.showFullScreenVideoAd(activity, config);
    }

    @Override
    public boolean isSupportCalculateECPM() {
        // This override always returns true, so eCPM is supported even outside bidding mode.
        return true;
    }

    @Override
    protected AdSourceType getAdSourceType() {
        // Reports REWARD_VIDEO as its source type.
        return AdSourceType.REWARD_VIDEO;
    }

    @Override
    protected Object getAdvertisersInformation() throws Throwable {
        // The field name comes from StringDecoder. If fullScreenVideoAd is still null, this throws
        // NullPointerException, which setAdvertisersEvent catches.
        Field field = fullScreenVideoAd.getClass().getDeclaredField(StringDecoder.decode(""));
        field.setAccessible(true);
        return field.get(fullScreenVideoAd);
    }
}
