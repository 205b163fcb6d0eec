/*
 * Loads one Baidu feed ad through BaiduNativeManager and reports the result both to the shared ad
 * listener and to the bidding logic inherited from BaiduBiddingLoader. loadAfterInit sends the
 * request. On success it keeps the first NativeResponse, records its eCPM level as this source's
 * price when bidding is on, and wraps the response in a BaiduNativeAd held in nativeAdData. doShow
 * then swaps in a listener that reports a bidding win on show, and renders the native view.
 * biddingECPMLoss reports a loss on the same stored response, so it only has effect after a load
 * succeeded.
 */
package com.obraren.sceneadsdk.baiducore.adapters;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import codec.text.strings.StringDecoder;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.listener.AdListenerWrapper;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.global.AdSourceType;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.baidu.ad.BaiduNativeAd;

import java.util.List;

public class BaiduFeedAd extends BaiduBiddingLoader {

    private final BaiduNativeManager nativeManager;
    /**
     * Holds the first response from the latest successful load and stays null until onNativeLoad
     * keeps one; both the loss report and the win report skip while it is null.
     */
    private NativeResponse nativeResponse;

    public BaiduFeedAd(Context context, AdSource adSourceItem, PositionConfigBean.PositionConfigItem configItem, IAdListener adListener, AdWorkerParams adWorkerParams, String requestId) {
        super(context, adSourceItem, configItem, adListener, adWorkerParams, requestId);
        // positionId is read after super(...) returns, so it must already be set by then; the
        // manager requests ads for that position only.
        nativeManager = new BaiduNativeManager(context, positionId);
    }

    @Override
    protected void biddingECPMLoss(AdLoader winner) {
        // The superclass handling runs first; the status text from getEcpmStatus is then passed to
        // the Baidu response as a loss, but only if a load produced one.
        super.biddingECPMLoss(winner);
        if (nativeResponse != null) {
            String failEcpmStatus = getEcpmStatus();
            LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + failEcpmStatus);
            nativeResponse.biddingFail(failEcpmStatus);
        }
    }

    @Override
    protected void doShow(Activity activity) {
        if (nativeAdData != null) {
            // The listener is replaced before rendering. The show event still reaches adListener
            // through AdListenerWrapper, and when bidding is on it also reports a win at the
            // response's own eCPM level.
            nativeAdData.setAdListener(new AdListenerWrapper(adListener, null) {
                @Override
                public void onAdShowed() {
                    super.onAdShowed();
                    if (isBiddingEnabled() && nativeResponse != null) {
                        LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + nativeResponse.getECPMLevel());
                        nativeResponse.biddingSuccess(nativeResponse.getECPMLevel());
                    }
                }
            });
        }
        // Set on every show, right before renderNativeView draws nativeAdData.
        adStyle = 2;
        renderNativeView();
    }

    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceType.FEED;
    }

    @Override
    protected void loadAfterInit() {
        // Uses default request parameters and receives the result asynchronously. All three
        // failure paths (fail, no ad, empty list) call loadFailStat and then loadNext, so the next
        // source is tried.
        RequestParameters requestParameters = new RequestParameters.Builder().build();
        nativeManager.loadFeedAd(requestParameters, new BaiduNativeManager.FeedAdListener() {
            @Override
            public void onNativeFail(int reason, String message) {
                String errorMessage = reason + StringDecoder.decode("") + message;
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + errorMessage);
                loadFailStat(errorMessage);
                loadNext();
            }

            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                // A null or empty list counts as a failure, so list.get(0) is never reached
                // without an element.
                if (list == null || list.size() == 0) {
                    loadFailStat(StringDecoder.decode(""));
                    loadNext();
                    return;
                }
                // Only the first response is kept; any further ones are ignored.
                nativeResponse = list.get(0);

                if (isBiddingEnabled()) {
                    // The eCPM level string goes through parseEcpm and is stored as this source's
                    // bid price before onAdLoaded fires, so listeners hear of the load only after
                    // the price is set.
                    double ecpmLevel = parseEcpm(nativeResponse.getECPMLevel());
                    setCurADSourceEcpmPrice(ecpmLevel);
                }

                nativeAdData = new BaiduNativeAd(context, nativeResponse, adListener);

                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onNoAd(int reason, String message) {
                String errorMessage = reason + StringDecoder.decode("") + message;
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + errorMessage);
                loadFailStat(errorMessage);
                loadNext();
            }

            @Override
            public void onLpClosed() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                // onLpClosed is forwarded to the outer listener as onAdClosed.
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onVideoDownloadFailed() {
                // Video download results are only logged here; they neither fail nor complete the
                // load.
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode(""));
            }

            @Override
            public void onVideoDownloadSuccess() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }
        });
    }
}
