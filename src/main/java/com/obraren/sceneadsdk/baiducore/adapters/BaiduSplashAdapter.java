/*
 * Adapts the Baidu splash ad to the loader chain from BaiduBiddingLoader. loadAfterInit requests
 * an ad sized to the current screen in dp, and the listener relays present, click and dismiss
 * events to adListener. Cache success marks the ad loaded and stores its eCPM if bidding is on,
 * while load or cache failure records a stat and calls loadNext. doShow draws the ad into the
 * banner container from params. On present, the ad's eCPM is reported back to it as the winning
 * bid, a bidding loss sends the status from getEcpmStatus, and destroy releases the SDK object
 * after the parent teardown.
 */
package com.obraren.sceneadsdk.baiducore.adapters;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import strings.codec.runtime.StringDecoder;

/**
 * <p>百度SDK开屏广告Adapter</p>
 */
public class BaiduSplashAdapter extends BaiduBiddingLoader {
    /**
     * Created in loadAfterInit; doShow, destroy and biddingECPMLoss use it after that.
     */
    private SplashAd splashAd;

    public BaiduSplashAdapter(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener,
                              AdWorkerParams adWorkerParams, String unionAppId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, unionAppId);
    }

    @Override
    protected void biddingECPMLoss(AdLoader winner) {
        // The parent step runs first. Then the loss status is logged with the source type and
        // position and passed to the SDK.
        super.biddingECPMLoss(winner);

        if (splashAd != null) {
            String ecpmStatus = getEcpmStatus();
            LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + ecpmStatus);
            splashAd.biddingFail(ecpmStatus);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // The null check covers a destroy that comes before any load.
        if (splashAd != null) {
            splashAd.destroy();
        }
    }

    @Override
    protected void doShow(Activity activity) {
        // A splash needs a container from params. Without one, the show stops after a log and a
        // debug toast, and no show-failure callback is sent.
        if (params.getBannerContainer() == null) {
            String log = StringDecoder.decode("");
            LogUtils.loge(AD_LOG_TAG, log);
            debugToast(log);
            return;
        }
        // Assumes loadAfterInit has already assigned splashAd.
        splashAd.show(params.getBannerContainer());
    }

    @Override
    protected void loadAfterInit() {
        //设置加载尺寸
        RequestParameters.Builder builder = new RequestParameters.Builder()
                .setHeight(context.getResources().getConfiguration().screenHeightDp)
                .setWidth(context.getResources().getConfiguration().screenWidthDp)
                .addExtra(StringDecoder.decode(""), StringDecoder.decode(""))
                .addExtra(StringDecoder.decode(""), StringDecoder.decode(""))
                .addExtra(StringDecoder.decode(""), StringDecoder.decode(""));

        // The application context is passed to the SDK, while the size above comes from the
        // adapter's own context.
        splashAd = new SplashAd(context.getApplicationContext(), positionId, builder.build(), new SplashInteractionListener() {
            @Override
            public void onADLoaded() {}

            @Override
            public void onAdDismissed() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    // Dismissal is forwarded as a close.
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onAdFailed(String errMsg) {
                // A load failure is logged, recorded and handed on to the next source.
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + errMsg);
                loadFailStat(errMsg);
                loadNext();
            }

            @Override
            public void onAdPresent() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdShowed();
                }

                // Success is reported when the ad is presented, with the ad's current eCPM level
                // passed back as the price.
                if (splashAd != null) {
                    LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + splashAd.getECPMLevel());
                    splashAd.biddingSuccess(splashAd.getECPMLevel());
                }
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
            public void onAdCacheSuccess() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                // With bidding on, the parsed eCPM is stored as this source's price before
                // onAdLoaded is sent.
                if (isBiddingEnabled()) {
                    double ecpm = parseEcpm(splashAd.getECPMLevel());
                    setCurADSourceEcpmPrice(ecpm);
                }

                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onAdCacheFailed() {
                // A cache failure is treated as a load failure, so the chain moves to the next
                // source.
                loadFailStat(StringDecoder.decode(""));
                loadNext();
            }
        });
        // The listener is passed in the constructor above, so it is in place before load starts.
        splashAd.load();
    }


}
