/*
 * Loads and shows a Baidu full-screen video ad, translating the SDK's callbacks into events on the
 * shared ad listener. loadAfterInit creates a FullScreenVideoAd for positionId and starts the
 * load. Readiness and the bid price are reported only when the video download succeeds, not at the
 * SDK's own load callback. doShow plays the stored ad; its show callback reports a bidding win,
 * and biddingECPMLoss reports a loss on the same object.
 */
package com.obraren.sceneadsdk.baiducore.adapters;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobads.sdk.api.FullScreenVideoAd;
import codec.text.strings.StringDecoder;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.global.AdSourceType;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

public class BaiduFullScreenVideoAd extends BaiduBiddingLoader {

    /**
     * A new instance is created on each loadAfterInit call; it is null before the first one.
     */
    private FullScreenVideoAd videoAd;

    public BaiduFullScreenVideoAd(Context context, AdSource adSourceItem, PositionConfigBean.PositionConfigItem configItem, IAdListener adListener, AdWorkerParams adWorkerParams, String requestId) {
        super(context, adSourceItem, configItem, adListener, adWorkerParams, requestId);
    }

    @Override
    protected void biddingECPMLoss(AdLoader winner) {
        super.biddingECPMLoss(winner);
        if (videoAd != null) {
            String failEcpmStatus = getEcpmStatus();
            // Passes the getEcpmStatus text to the SDK as a loss after the superclass handling,
            // but only once an ad object exists.
            videoAd.biddingFail(failEcpmStatus);
        }
    }

    @Override
    protected void doShow(Activity activity) {
        // Needs loadAfterInit to have run first, since videoAd is only created there.
        videoAd.show();
    }

    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceType.FULL_VIDEO;
    }

    @Override
    protected void loadAfterInit() {
        // The listener is bound when the ad object is built, so each load gets a fresh object and
        // listener.
        videoAd = new FullScreenVideoAd(context, positionId, new FullScreenVideoAd.FullScreenVideoAdListener() {
            @Override
            public void onAdClick() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onAdClose(float v) {
                // The float argument is ignored; any close maps to onAdClosed.
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onAdFailed(String s) {
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + s);
                // The SDK's failure message is passed to loadFailStat unchanged before the next
                // source is tried.
                loadFailStat(s);
                loadNext();
            }

            @Override
            public void onAdLoaded() {
                // Only logged; readiness is reported later in onVideoDownloadSuccess, once the
                // video is present.
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }

            @Override
            public void onAdShow() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdShowed();
                }
                // The win is reported at the ad's own eCPM level, after adListener has heard of
                // the show.
                if (videoAd != null) {
                    LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + videoAd.getECPMLevel());
                    videoAd.biddingSuccess(videoAd.getECPMLevel());
                }
            }

            @Override
            public void onAdSkip(float v) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                // Skipping maps to onSkippedVideo, and the float argument is ignored.
                if (adListener != null) {
                    adListener.onSkippedVideo();
                }
            }

            @Override
            public void onVideoDownloadFailed() {
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode(""));
                // A failed video download counts as a failed load here, so loadNext moves on to
                // the next source.
                loadFailStat(StringDecoder.decode(""));
                loadNext();
            }

            @Override
            public void onVideoDownloadSuccess() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                // Records parseEcpm of the ad's eCPM level as the bid price before onAdLoaded, so
                // the price is set by the time listeners react.
                if (isBiddingEnabled()) {
                    double ecpmLevel = parseEcpm(videoAd.getECPMLevel());
                    setCurADSourceEcpmPrice(ecpmLevel);
                }
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void playCompletion() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    // Video completion is forwarded as onVideoFinish.
                    adListener.onVideoFinish();
                }
            }
        }, false);
        // Starts the request; the outcome arrives through the listener above.
        videoAd.load();
    }
}
