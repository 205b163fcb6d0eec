/*
 * Loads and shows one interstitial ad through loadInteractionAd, using the slot from the base
 * class's createAdSlot. The loaded ad is stored, given download and interaction listeners, and
 * reported as loaded at once, with no render step. doShow attaches the listener again and shows
 * the ad over the given activity. Errors go to loadNext and loadFailStat.
 */
package com.obraren.sceneadsdk.bytedance;

import codec.text.strings.StringDecoder;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

/**
 * 描述：穿山甲插屏
 */
public class TtInteractionAdWorker extends BiddingAdLoader {

    /**
     * Set by onInteractionAdLoad and null until then, which makes doShow do nothing.
     */
    private TTInteractionAd interactionAd;

    /**
     * Kept so doShow can attach it again before showing.
     */
    private TTInteractionAd.AdInteractionListener interactionListener;

    public TtInteractionAdWorker(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener,
                                 AdWorkerParams params,String logTag) {
        super(context, adSource, positionConfigItem, adListener, params,logTag);
    }

    @Override
    protected void doShow(Activity activity) {
        // Skips without a message when no ad has loaded or the activity is null.
        if (interactionAd != null && activity != null) {
            interactionAd.setAdInteractionListener(interactionListener);
            interactionAd.showInteractionAd(activity);
        }
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        TTAdNative adNative = getAdNative();
        adNative.loadInteractionAd(createAdSlot(), new TTAdNative.InteractionAdListener() {
            @Override
            public void onError(int code, String message) {
                // The log carries sceneAdId and positionId alongside the error code and message.
                // The failure then passes to loadNext and is recorded.
                LogUtils.loge(AD_LOG_TAG,StringDecoder.decode("")+sceneAdId+StringDecoder.decode("")+positionId+StringDecoder.decode("")+code+StringDecoder.decode("")+message);
                loadNext();
                loadFailStat(code+StringDecoder.decode("")+message);
            }

            @Override
            public void onInteractionAdLoad(TTInteractionAd ad) {
                LogUtils.logi(AD_LOG_TAG,StringDecoder.decode("")+sceneAdId+StringDecoder.decode("")+positionId);
                // The ad arrives as a single object rather than a list, so it is stored directly.
                interactionAd = ad;
                fillRequestIds(interactionAd.getMediaExtraInfo());
                interactionAd.setDownloadListener(new AppDownloadListener(TtInteractionAdWorker.this));
                interactionListener = new TTInteractionAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        LogUtils.logi(AD_LOG_TAG,StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdDismiss() {
                        LogUtils.logi(AD_LOG_TAG,StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdShow() {
                        LogUtils.logi(AD_LOG_TAG,StringDecoder.decode("")+sceneAdId+StringDecoder.decode("")+positionId);
                        if (adListener != null) {
                            adListener.onAdShowed();
                        }
                    }
                };
                ad.setAdInteractionListener(interactionListener);
                // The load is reported as soon as the ad data arrives, because this ad type has no
                // render step here.
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    @Override
    protected String getBidId() {
        // The bidding token uses the same createAdSlot as a load; 2 is passed as given.
        return TTAdSdk.getAdManager().getBiddingToken(createAdSlot(), true, 2);
    }
}
