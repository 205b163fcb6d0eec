/*
 * Creates a Baidu reward video ad in loadAfterInit, with a listener that forwards playback and
 * reward events to adListener. The load is reported through adListener only after the SDK calls
 * onVideoDownloadSuccess, which is also where the bidding price is recorded. A bidding win is
 * reported on show, and a loss is reported in biddingECPMLoss. doShow calls show() on the ad
 * object, so loadAfterInit must have run first.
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
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import app.text.codec.StringDecoder;

public class BaiduRewardVideoLoader extends BaiduBiddingLoader {

    public BaiduRewardVideoLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams params, String chainId) {
        super(context, adSource, positionConfigItem, adListener, params, chainId);
    }

    /**
     * Assigned only in loadAfterInit and used by doShow, biddingECPMLoss and the listener
     * callbacks.
     */
    private RewardVideoAd rewardVideoAd;

    @Override
    protected void doShow(Activity activity) {
        // No null check: calling doShow before loadAfterInit would hit a null rewardVideoAd.
        rewardVideoAd.show();
    }

    @Override
    protected void biddingECPMLoss(AdLoader winner) {
        super.biddingECPMLoss(winner);

        // The field is non-null once loadAfterInit has run, so a loss is reported with
        // getEcpmStatus after the base handling.
        if (rewardVideoAd != null) {
            String status = getEcpmStatus();
            LogUtils.logd(AD_LOG_TAG,StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + status);
            rewardVideoAd.biddingFail(status);
        }
    }

    @Override
    protected void loadAfterInit() {
        boolean autoDownload = false;
        // The callbacks read rewardVideoAd through the field, which is assigned when this
        // constructor returns, before load() is called.
        rewardVideoAd = new RewardVideoAd(context, positionId, new RewardVideoAd.RewardVideoAdListener() {
            @Override
            public void onAdShow() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null)
                    adListener.onAdShowed();

                //竞价成功通知
                if (rewardVideoAd != null) {
                    LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") +
                            positionId + StringDecoder.decode("") + rewardVideoAd.getECPMLevel());
                    rewardVideoAd.biddingSuccess(rewardVideoAd.getECPMLevel());
                }
            }

            @Override
            public void onAdClose(float v) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null)
                    adListener.onAdClosed();
            }

            @Override
            public void onAdClick() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null)
                    adListener.onAdClicked();
            }

            @Override
            public void onAdFailed(String s) {
                // An SDK failure is logged, recorded with the SDK's message, and followed by
                // loadNext.
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + s);
                loadFailStat(s);
                loadNext();
            }

            @Override
            public void onAdLoaded() {
                // The SDK's load callback only logs. The loader announces the load from
                // onVideoDownloadSuccess instead.
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }

            @Override
            public void onVideoDownloadSuccess() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));

                // With bidding on, the ECPM level is parsed and stored as this source's price
                // before onAdLoaded is forwarded.
                if (isBiddingEnabled()) {
                    double cpm = parseEcpm(rewardVideoAd.getECPMLevel());
                    setCurADSourceEcpmPrice(cpm);
                }

                if (adListener != null)
                    adListener.onAdLoaded();
            }

            @Override
            public void onVideoDownloadFailed() {
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode(""));

                // A failed video download counts as a failed load, so the failure is recorded and
                // loadNext is called.
                loadFailStat(StringDecoder.decode(""));
                loadNext();
            }

            @Override
            public void playCompletion() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null)
                    adListener.onVideoFinish();
            }

            @Override
            public void onRewardVerify(boolean verified) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + verified);
                // onRewardFinish fires for any verify callback, and onStimulateSuccess fires only
                // when verified is true.
                if (adListener != null) {
                    adListener.onRewardFinish();
                    if (verified) {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        adListener.onStimulateSuccess();
                    }
                }
            }

            @Override
            public void onAdSkip(float v) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onSkippedVideo();
                }
            }
        }, autoDownload);

        // The policy value is set before load() so that it applies to this request.
        rewardVideoAd.setDownloadAppConfirmPolicy(3);
        rewardVideoAd.load();
    }

    @Override
    protected boolean isVideo() {
        // Returning true marks this loader as serving video content.
        return true;
    }
}
