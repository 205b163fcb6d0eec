/*
 * Requests one Baidu feed ad at screen width and a 16:9 height, and wraps the first response in
 * BaiduNativeAd2. With bidding on, it stores the response's ECPM as this source's price before
 * adListener hears of the load. nativeResponse is shared by three places: the load callback sets
 * it, the show-time listener reports a bidding win with it, and biddingECPMLoss reports a loss.
 * doShow needs a banner container in params, and it only has ad data to wrap after onNativeLoad
 * has run.
 */
package com.obraren.sceneadsdk.baiducore.adapters;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.XAdNativeResponse;
import com.blankj.utilcode.util.ScreenUtils;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.listener.DelegateAdListener;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.baidu.ad.BaiduNativeAd2;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.util.List;

import app.text.codec.StringDecoder;

public class BaiduFeedLoader extends BaiduBiddingLoader{

    private final BaiduNativeManager nativeManager;

    public BaiduFeedLoader(Context context,
                           AdSource adSource,
                           PositionConfigBean.PositionConfigItem positionConfigItem,
                           IAdListener adListener,
                           AdWorkerParams params,
                           String chainId) {
        super(context, adSource, positionConfigItem, adListener, params, chainId);
        // positionId is a base-class field, so it can only be read after super has run.
        nativeManager = new BaiduNativeManager(context, positionId, true);
    }

    @Override
    protected void doShow(Activity activity) {
        // Without params or a container there is nowhere to render. The failure is logged and
        // reported, and loadNext is called instead of rendering.
        if (params == null || params.getBannerContainer() == null) {
            String msg = StringDecoder.decode("");
            LogUtils.loge(AD_LOG_TAG, msg);
            loadFailStat(msg);
            loadNext();
            return;
        }

        // nativeAdData is set only in onNativeLoad. If it is still null, no listener is attached,
        // but renderNativeView runs anyway.
        if (nativeAdData != null) {
            // The delegate forwards every event to adListener. On show it also reports a bidding
            // win, passing the response's own ECPM level as the price.
            nativeAdData.setAdListener(new DelegateAdListener(adListener, null) {
                @Override
                public void onAdShowed() {
                    super.onAdShowed();
                    //竞价成功通知
                    if (isBiddingEnabled() && nativeResponse != null) {
                        LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") +
                                positionId + StringDecoder.decode("") + nativeResponse.getECPMLevel());
                        nativeResponse.biddingSuccess(nativeResponse.getECPMLevel());
                    }
                }
            });
        }

        renderNativeView();

    }

    /**
     * Holds the first item of the loaded list. The show listener and biddingECPMLoss both do
     * nothing when it is null.
     */
    private NativeResponse nativeResponse;

    @Override
    protected void loadAfterInit() {
        int width = ScreenUtils.getAppScreenWidth(); //单位像素px
        // The height keeps a 16:9 ratio to the width. For example, a width of 1080 px gives 1080 /
        // 1.7777778, about 607.5, which the int cast truncates to 607.
        int height = (int) (width / (16.0f / 9.0f));
        RequestParameters requestParameters = new RequestParameters.Builder()
                .setWidth(width)
                .setHeight(height)
                .build();

        nativeManager.loadFeedAd(requestParameters, new BaiduNativeManager.FeedAdListener() {
            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                // A null or empty list is treated as a failed load and goes down the same path as
                // onNativeFail.
                if (list == null || list.size() == 0) {
                    loadFailStat(StringDecoder.decode(""));
                    loadNext();
                    return;
                }
                // Only the first response is used, and any further items are ignored.
                nativeResponse = list.get(0);

                if (isBiddingEnabled()) {
                    // The ECPM level string is turned into a price by parseEcpm. It is stored
                    // before onAdLoaded fires, so the price is already set when the load is
                    // announced.
                    double cpm = parseEcpm(nativeResponse.getECPMLevel());
                    setCurADSourceEcpmPrice(cpm);
                }

                // After wrapping, the response is cast to XAdNativeResponse so its video material
                // can be preloaded, and only then is adListener told the ad loaded.
                nativeAdData = new BaiduNativeAd2(context, nativeResponse,
                        adListener);

                ((XAdNativeResponse) nativeResponse).preloadVideoMaterial();

                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onNativeFail(int reason, String message) {
                // Fail and no-ad callbacks build the same message: the reason code, the decoded
                // separator, then the SDK's text.
                String msg = reason + StringDecoder.decode("") + message;
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + msg);
                loadFailStat(msg);
                loadNext();
            }

            @Override
            public void onLpClosed() {
                // Landing-page and video-download events are only logged and do not change the
                // loader's state.
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }

            @Override
            public void onVideoDownloadSuccess() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }

            @Override
            public void onVideoDownloadFailed() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }

            @Override
            public void onNoAd(int reason, String message) {
                String msg = reason + StringDecoder.decode("") + message;
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + msg);
                loadFailStat(msg);
                loadNext();
            }
        });
    }

    @Override
    protected void biddingECPMLoss(AdLoader winner) {
        // The base loss handling runs first. Then, if an ad was loaded, Baidu receives biddingFail
        // with the status string from getEcpmStatus.
        super.biddingECPMLoss(winner);

        if (nativeResponse != null) {
            String status = getEcpmStatus();
            LogUtils.logd(AD_LOG_TAG,StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + status);
            nativeResponse.biddingFail(status);
        }
    }

    @Override
    protected boolean isVideo() {
        // Returning true marks this loader as serving video content.
        return true;
    }
}
