/*
 * Loads and shows a Kuaishou reward video ad in the same way as the full-screen loader. The first
 * ad returned is kept in rewardVideoAd, and adListener is told it loaded. Unlike the full-screen
 * loader, this one sets no eCPM on load. It reports play errors as show failures and forwards the
 * SDK reward verification to adListener as a stimulate success. Extra-reward and step-reward
 * callbacks are ignored. The ad info used for statistics is read by reflection from the loaded ad
 * object.
 */
package com.obraren.sceneadsdk.kuaishoucore.ad;

import encoded.text.decoder.StringDecoder;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.model.KsExtraRewardType;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.util.List;

public class KuaishouRewardVideoAdLoader extends KuaishouAdLoader {

    private KsRewardVideoAd rewardVideoAd;

    public KuaishouRewardVideoAdLoader(final Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener requestListener, AdWorkerParams adWorkerParams, String adUnitId) {
        super(context, adSource, positionConfigItem, requestListener, adWorkerParams, adUnitId);
    }

    private void loadRewardVideoAd() {
        // Only reached through loadWhenSdkReady, so the load manager is non-null.
        KsAdSDK.getLoadManager().loadRewardVideoAd(createSceneBuilder().build(), new KsLoadManager.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + code + StringDecoder.decode("") + msg);
                loadNext();
                loadFailStat(code + StringDecoder.decode("") + msg);
            }

            @Override
            public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> list) {
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode(""));
                // A null list, an empty list, or a null first entry is treated as a failed load
                // and moves on to the next source.
                if (list == null || list.size() <= 0 || list.get(0) == null) {
                    loadNext();
                    loadFailStat(StringDecoder.decode(""));
                    return;
                }

                // No eCPM is taken from the SDK ad here. The price comes only from the base class,
                // for example the bidding path.
                rewardVideoAd = list.get(0);
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onRewardVideoResult(@Nullable List<KsRewardVideoAd> list) {
            }
        });
    }

    @Override
    protected boolean isVideo() {
        // Marks this source as video for the base loader.
        return true;
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        loadWhenSdkReady(this::loadRewardVideoAd);
    }

    @Override
    protected void doShow(Activity activity) {
        // Returns without notifying anyone if the ad is missing or disabled, or if the activity is
        // null.
        if (rewardVideoAd == null || !rewardVideoAd.isAdEnable() || activity == null) {
            return;
        }

        // The listener is set before showRewardVideoAd so that no early playback event is missed.
        rewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdClicked() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) adListener.onAdClicked();
            }

            @Override
            public void onPageDismiss() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                // The reward-finish and closed events fire on every dismissal, whether or not
                // onRewardVerify was called earlier.
                if (adListener != null) {
                    adListener.onRewardFinish();
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onVideoPlayError(int what, int extra) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + what + StringDecoder.decode("") + extra);
                // A play error records a show-failure stat with both codes and notifies the
                // listener, unlike the full-screen loader, which only logs it.
                showFailStat(what + StringDecoder.decode("") + extra);
                if (adListener != null) adListener.onAdShowFailed();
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
            public void onVideoSkipToEnd(long l) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                // A skip to the end, with any skipped duration, is reported as a plain skip, and
                // the long argument is ignored.
                if (adListener != null) adListener.onSkippedVideo();
            }

            @Override
            public void onRewardVerify() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                // The only path to onStimulateSuccess. It depends on the SDK verifying the reward.
                if (adListener != null) adListener.onStimulateSuccess();
            }

            @Override
            public void onExtraRewardVerify(@KsExtraRewardType int extraRewardType) {

            }

            // Step-based reward progress is received but not forwarded.
            @Override
            public void onRewardStepVerify(int taskType, int currentTaskStatus) {

            }
        });

        KsVideoPlayConfig config = new KsVideoPlayConfig.Builder().showLandscape(false).build();
        // A value of 0 keeps the SDK default, 1 mutes, and any other nonzero value enables sound.
        if (mutedConfig != 0) {
            // mutedConfig 为 1 时静音
            config.setVideoSoundEnable(mutedConfig != 1);
        }
        rewardVideoAd.showRewardVideoAd(activity, config);
    }

    @Override
    protected Object getAdvertisersInformation() throws Throwable {
        // Reads a private field named by a StringDecoder value. If rewardVideoAd is null or the
        // field is absent, the throwable reaches setAdvertisersEvent, which logs it.
        Field field = rewardVideoAd.getClass().getDeclaredField(StringDecoder.decode(""));
        field.setAccessible(true);
        return field.get(rewardVideoAd);
    }

    @Override
    public boolean isSupportCalculateECPM() {
        // Always returns true, which overrides the base rule that supports eCPM only in bidding
        // mode.
        return true;
    }
}
