/*
 * Adapts the Baidu express interstitial ad to the loader chain inherited from BaiduBiddingLoader.
 * loadAfterInit creates and loads the ad. Its listener forwards clicks, closes and exposures to
 * adListener, and every failure callback records a stat and then calls loadNext to move on. The ad
 * counts as loaded only after its video download succeeds, when its eCPM is stored if bidding is
 * on. Before loadAfterInit has run, doShow reports a show failure and biddingECPMLoss only runs
 * the parent step.
 */
package com.obraren.sceneadsdk.baiducore.adapters;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressInterstitialListener;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import strings.codec.runtime.StringDecoder;

/**
 * <p>百度SDK插屏广告Adapter</p>
 */
public class BaiduInterstitialAdapter extends BaiduBiddingLoader {
    /**
     * Created in loadAfterInit and null until then.
     */
    private ExpressInterstitialAd interstitialAd;

    public BaiduInterstitialAdapter(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener,
                                    AdWorkerParams adWorkerParams, String unionAppId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, unionAppId);
    }

    @Override
    protected void biddingECPMLoss(AdLoader winner) {
        // The parent step runs first. Then, if the ad exists, it is told it lost, with the status
        // string from getEcpmStatus.
        super.biddingECPMLoss(winner);

        if (interstitialAd != null) {
            String ecpmStatus = getEcpmStatus();
            interstitialAd.biddingFail(ecpmStatus);
        }
    }

    @Override
    protected void doShow(Activity activity) {
        // isReady keeps the ad from showing before it can be used; in that case the show failure
        // is reported with code -100.
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.show(activity);
        } else {
            notifyShowFailed(-100, StringDecoder.decode(""));
        }
    }

    @Override
    protected void loadAfterInit() {
        // Built from the inherited application context and the configured positionId.
        interstitialAd = new ExpressInterstitialAd(application, positionId);
        interstitialAd.setLoadListener(new ExpressInterstitialListener() {
            @Override
            public void onNoAd(int errCode, String message) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                loadFailStat(errCode, message);
                loadNext();
            }

            @Override
            public void onAdClick() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onLpClosed() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }

            @Override
            public void onAdClose() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            // Only logs here; onAdLoaded is not sent until onVideoDownloadSuccess.
            @Override
            public void onADLoaded() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }

            @Override
            public void onAdFailed(int errCode, String message) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                loadFailStat(errCode, message);
                loadNext();
            }

            @Override
            public void onADExposed() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdShowed();
                }
            }

            @Override
            public void onADExposureFailed() {
                // An exposure failure is reported as a show failure with code -100, the same as
                // the failure in doShow.
                notifyShowFailed(-100, StringDecoder.decode(""));
            }

            @Override
            public void onVideoDownloadSuccess() {
                // With bidding on, the SDK's eCPM level string is parsed and stored as this
                // source's price before onAdLoaded fires, so the price is already set when
                // listeners react.
                if (isBiddingEnabled()) {
                    double ecpm = parseEcpm(interstitialAd.getECPMLevel());
                    setCurADSourceEcpmPrice(ecpm);
                }
                if (adListener != null) {
                    LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onVideoDownloadFailed() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                loadFailStat(StringDecoder.decode(""));
                loadNext();
            }
        });
        // The listener is attached first so that callbacks from this load reach it.
        interstitialAd.load();
    }
}
