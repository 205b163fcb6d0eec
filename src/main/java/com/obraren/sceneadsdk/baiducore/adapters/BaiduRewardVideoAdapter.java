/*
 * Wraps the Baidu reward video ad for the loader chain from BaiduBiddingLoader and reports
 * FULL_VIDEO as its source type. loadAfterInit builds the ad with a listener that relays show,
 * close, click, skip and play-completion events to adListener. Failures call loadFailStat and then
 * loadNext. Loading is reported only after the video download succeeds, when the eCPM is stored if
 * bidding is enabled. At show time the ad's own eCPM level is passed back to it as the winning
 * bid, and a bidding loss passes the status from getEcpmStatus.
 */
package com.obraren.sceneadsdk.baiducore.adapters;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.global.AdSourceType;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import strings.codec.runtime.StringDecoder;

/**
 * <p>百度激励视频adapter</p>
 */
public class BaiduRewardVideoAdapter extends BaiduBiddingLoader {
    /**
     * Assigned in loadAfterInit. doShow calls it with no null or readiness check, so loadAfterInit
     * must have run before a show.
     */
    private RewardVideoAd rewardVideoAd;
    public BaiduRewardVideoAdapter(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener,
                                   AdWorkerParams adWorkerParams, String unionAppId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, unionAppId);
    }

    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceType.FULL_VIDEO;
    }

    @Override
    protected void biddingECPMLoss(AdLoader winner) {
        // The parent loss step runs first. Then, if the ad exists, Baidu receives the loss status.
        super.biddingECPMLoss(winner);
        if (rewardVideoAd != null) {
            String ecpmStatus = getEcpmStatus();
            rewardVideoAd.biddingFail(ecpmStatus);
        }
    }

    @Override
    protected void doShow(Activity activity) {
        rewardVideoAd.show();
    }

    @Override
    protected void loadAfterInit() {
        rewardVideoAd = new RewardVideoAd(context, positionId, new RewardVideoAd.RewardVideoAdListener() {
            @Override
            public void onAdShow() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdShowed();
                }
    
                // Success is reported at show time, with the ad's current eCPM level passed back
                // as the price.
                if (rewardVideoAd != null) {
                    LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + rewardVideoAd.getECPMLevel());
                    rewardVideoAd.biddingSuccess(rewardVideoAd.getECPMLevel());
                }
            }

            @Override
            public void onAdClose(float v) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onAdLoaded() {
                // Only logs; readiness is signalled later, by onVideoDownloadSuccess.
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }

            @Override
            public void onAdFailed(String s) {
                // The error message is both logged and recorded, and then the next source is
                // tried.
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + s);
                loadFailStat(s);
                loadNext();
            }

            @Override
            public void onVideoDownloadSuccess() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                // With bidding enabled, the parsed eCPM level becomes this source's price before
                // listeners hear onAdLoaded.
                if (isBiddingEnabled()) {
                    double ecpm = parseEcpm(rewardVideoAd.getECPMLevel());
                    setCurADSourceEcpmPrice(ecpm);
                }
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onVideoDownloadFailed() {
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode(""));
                // A failed video download counts as a load failure and moves the chain on through
                // loadNext.
                loadFailStat(StringDecoder.decode(""));
                loadNext();
            }

            @Override
            public void playCompletion() {
                // Play completion is forwarded as onVideoFinish.
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onVideoFinish();
                }
            }

            @Override
            public void onRewardVerify(boolean b) {
            }

            @Override
            public void onAdSkip(float v) {
                // A skip is forwarded as onSkippedVideo, separately from the close event.
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onSkippedVideo();
                }
            }

            @Override
            public void onAdClick() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }
        }, false);
        // Set on the ad before load so that it applies to this request.
        rewardVideoAd.setDownloadAppConfirmPolicy(3);
        rewardVideoAd.load();

    }

}
