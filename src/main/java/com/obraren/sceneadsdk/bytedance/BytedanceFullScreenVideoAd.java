/*
 * Loads a full-screen video ad, keeps the ad together with an interaction listener built at load
 * time, and shows the ad on a given activity. Interaction callbacks are forwarded to the
 * IAdListener. A floating tip from VideoAdFloatController is shown when the ad appears and hidden
 * on close or when the video completes. getBidId and the load both build their slot with
 * createAdSlot. getAdvertisersInformation reflects on the loaded ad, so it needs a completed load
 * first.
 */
package com.obraren.sceneadsdk.bytedance;

import app.text.codec.StringDecoder;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.obraren.sceneadsdk.adcore.ad.controller.VideoAdFloatController;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * 穿山甲全屏视频
 *
 */
public class BytedanceFullScreenVideoAd extends BiddingAdLoader {

    private TTFullScreenVideoAd fullScreenVideoAd;
    /**
     * Built in onFullScreenVideoAdLoad and attached to the ad there, then attached again in doShow
     * just before showing.
     */
    private TTFullScreenVideoAd.FullScreenVideoAdInteractionListener interactionListener;

    public BytedanceFullScreenVideoAd(Context context,
                                      AdSource adSource,
                                      PositionConfigBean.PositionConfigItem positionConfigItem,
                                      IAdListener adListener, AdWorkerParams params, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, params, sceneAdId);
    }

    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        // Unlike the feed and native loaders, the field is looked up on the ad's own runtime
        // class, with no walk up to a superclass.
        Field tyAdVideoField = this.fullScreenVideoAd.getClass().getDeclaredField(StringDecoder.decode(""));
        tyAdVideoField.setAccessible(true);
        Object tyAdVideo = tyAdVideoField.get(this.fullScreenVideoAd);
        Method method = tyAdVideo.getClass().getDeclaredMethod(StringDecoder.decode(""));
        return (JSONObject) method.invoke(tyAdVideo);
    }

    @Override
    protected void doShow(Activity activity) {
        // With no loaded ad or a null activity this does nothing, and nothing is reported to the
        // listener.
        if (fullScreenVideoAd != null && activity != null) {
            fullScreenVideoAd.setFullScreenVideoAdInteractionListener(interactionListener);
            fullScreenVideoAd.showFullScreenVideoAd(activity);
        }
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        TTAdNative adNative = createAdNative();
        adNative.loadFullScreenVideoAd(createAdSlot(), new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                LogUtils.loge(AD_LOG_TAG, toString()
                        + StringDecoder.decode("")
                        + sceneAdId
                        + StringDecoder.decode("")
                        + positionId
                        + StringDecoder.decode("")
                        + code
                        + StringDecoder.decode("")
                        + msg);
                // As in the other loaders, loadNext runs before the failure statistic is recorded.
                loadNext();
                loadFailStat(code + StringDecoder.decode("") + msg);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                LogUtils.logi(AD_LOG_TAG, toString()
                        + StringDecoder.decode("")
                        + sceneAdId
                        + StringDecoder.decode("")
                        + positionId);
                fullScreenVideoAd = ad;
                // Request ids are taken from the ad's media extra info before any listener is
                // wired.
                fillRequestIds(fullScreenVideoAd.getMediaExtraInfo());
                // Download events for this ad are routed through an AppDownloadListener bound to
                // this loader.
                fullScreenVideoAd.setDownloadListener(new AppDownloadListener(BytedanceFullScreenVideoAd.this));
                interactionListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("")
                                + sceneAdId
                                + StringDecoder.decode("")
                                + positionId);
                        if (adListener != null) {
                            adListener.onAdShowed();
                        }
                        // The tip text comes from params' video tips, or is blank when params is
                        // null. The tip is shown even when adListener is null.
                        VideoAdFloatController.getIns(application)
                                .showTip(params != null ? params.getVideoTips() : "");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdClose() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (adListener != null) {
                            // Each close reports onRewardFinish and then onAdClosed, in that
                            // order, but only when a listener exists.
                            adListener.onRewardFinish();
                            adListener.onAdClosed();
                        }
                        // Because the tip is hidden both here and in onVideoComplete, hideTip can
                        // run twice for one view.
                        VideoAdFloatController.getIns(application).hideTip();
                    }

                    @Override
                    public void onVideoComplete() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onVideoFinish();
                        }
                        VideoAdFloatController.getIns(application).hideTip();
                    }

                    @Override
                    public void onSkippedVideo() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (adListener != null) {
                            // Skipping does not hide the tip, so it stays until the ad is closed.
                            adListener.onSkippedVideo();
                        }
                    }
                };
                fullScreenVideoAd.setFullScreenVideoAdInteractionListener(interactionListener);
                if (adListener != null) {
                    // onAdLoaded fires at this point, before the video is cached. The cache
                    // callbacks below only log the event or do nothing.
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onFullScreenVideoCached() {
                LogUtils.logi(AD_LOG_TAG, toString() + StringDecoder.decode(""));
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {

            }
        });
    }

    @Override
    protected boolean isVideo() {
        // Marks this loader as a video ad for the base class. The feed and native loaders do not
        // override this method.
        return true;
    }

    @Override
    protected String getBidId() {
        TTAdManager adManager = TTAdSdk.getAdManager();
        AdSlot adSlot = createAdSlot();

        // Passes flag true and type 8.
        return adManager.getBiddingToken(adSlot, true, 8);
    }
}
