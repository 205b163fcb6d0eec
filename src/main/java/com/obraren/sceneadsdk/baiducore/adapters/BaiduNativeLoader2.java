/*
 * Loads one Baidu feed ad through BaiduNativeManager and wraps it for display. loadAfterInit
 * requests ads sized to the banner container, keeps the first response, prices it when bidding is
 * on, and builds either a video or a simple native ad before signalling onAdLoaded. Its failure
 * paths record a stat and move on with loadNext. doShow hooks the show event to report a bidding
 * win, and biddingECPMLoss reports a loss using getEcpmStatus. Both reports depend on
 * nativeResponse, which is set only after a successful load.
 */
package com.obraren.sceneadsdk.baiducore.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.XAdNativeResponse;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.listener.AdListenerWrapper;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.baidu.ad.BaiduNativeAd2;
import com.obraren.sceneadsdk.baidu.ad.BaiduSimpleNativeAd;

import java.util.List;

import codec.string.util.StringDecoder;

public class BaiduNativeLoader2 extends BaiduBiddingLoader {

    /**
     * Created once in the constructor for positionId and reused by every call to loadAfterInit.
     */
    private BaiduNativeManager nativeManager;
    /**
     * The first response from the latest successful load. It stays null until then, which turns
     * both bid reports into no-ops.
     */
    private NativeResponse nativeResponse;

    public BaiduNativeLoader2(Context context, AdSource source, PositionConfigBean.PositionConfigItem positionItem, IAdListener adListener, AdWorkerParams params, String sdkPositionId) {
        super(context, source, positionItem, adListener, params, sdkPositionId);
        this.nativeManager = new BaiduNativeManager(context, positionId);
    }

    /**
     * 竞价失败上报
     */
    @Override
    protected void biddingECPMLoss(AdLoader winner) {
        super.biddingECPMLoss(winner);
        // Only a loaded response can be told it lost. With bidding off, parseEcpm never ran, so
        // ecpm is still the sentinel and getEcpmStatus returns its bidding-disabled code.
        if (nativeResponse != null) {
            final String ecpmStatus = getEcpmStatus();
            LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + ecpmStatus);
            nativeResponse.biddingFail(ecpmStatus);
        }
    }

    @Override
    protected void doShow(Activity activity) {
        if (nativeAdData != null) {
            // The wrapper replaces the ad's listener so the win is reported when the ad is
            // actually shown, not when it loads. super.onAdShowed runs before the report.
            nativeAdData.setAdListener(new AdListenerWrapper(adListener, null) {
                @Override
                public void onAdShowed() {
                    super.onAdShowed();
                    //竞价成功上报
                    if (isBiddingEnabled() && nativeResponse != null) {
                        LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + nativeResponse.getECPMLevel());
                        // The win is reported with the response's own ECPM level string, unparsed,
                        // not with the value divided by 100.
                        nativeResponse.biddingSuccess(nativeResponse.getECPMLevel());
                    }
                }
            });
        }
        // renderNativeView runs even when nativeAdData is null; in that case no show listener is
        // attached.
        renderNativeView();
    }

    @Override
    protected void loadAfterInit() {
        RequestParameters.Builder builder = new RequestParameters.Builder();

        // Width stays 0 when params or the container is missing, or when the container has not
        // been laid out yet. In that case the request carries no width.
        int width = 0;
        if (null != params) {
            ViewGroup container = params.getBannerContainer();
            if (null != container) {
                width = container.getWidth();
            }
        }
        if (width > 0) {
            builder.setWidth(width);
        }

        nativeManager.loadFeedAd(builder.build(), new BaiduNativeManager.FeedAdListener() {
            @Override
            public void onLpClosed() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }

            @Override
            public void onNativeFail(int code, String msg) {
                String errorMessage = code + StringDecoder.decode("") + msg;
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + errorMessage);
                loadFailStat(errorMessage);
                loadNext();
            }

            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                // A null or empty list is treated as a failure, just like onNoAd.
                if (list == null || list.size() == 0) {
                    loadFailStat(StringDecoder.decode(""));
                    loadNext();
                    return;
                }

                // Only the first response is used; any others in the list are dropped.
                nativeResponse = list.get(0);

                //计算竞价价格
                if (isBiddingEnabled()) {
                    // For example, an ECPM level of "500" becomes 5.0 before being set as this
                    // source's price, and a missing level gives -1.
                    double ecpm = parseEcpm(nativeResponse.getECPMLevel());
                    //设置竞价结果 ecpm是百度广告上报的
                    setCurADSourceEcpmPrice(ecpm);
                }

                // Style type 37 gets the video wrapper and a material preload. The cast assumes
                // such a response is an XAdNativeResponse.
                if (nativeResponse.getStyleType() == 37) {
                    LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                    nativeAdData = new BaiduNativeAd2(context, nativeResponse, adListener);
                    ((XAdNativeResponse) nativeResponse).preloadVideoMaterial();
                } else {
                    LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                    nativeAdData = new BaiduSimpleNativeAd(nativeResponse, adListener);
                }

                // onAdLoaded fires only after nativeAdData is assigned, so a listener that shows
                // the ad right away finds it ready.
                if (null != adListener) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onNoAd(int code, String msg) {
                // onNoAd and onNativeFail are handled identically: build "code + separator + msg",
                // log it, record the stat, and load the next source.
                String errorMessage = code + StringDecoder.decode("") + msg;
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + errorMessage);
                loadFailStat(errorMessage);
                loadNext();
            }

            @Override
            public void onVideoDownloadFailed() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }

            @Override
            public void onVideoDownloadSuccess() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }
        });

    }
}
