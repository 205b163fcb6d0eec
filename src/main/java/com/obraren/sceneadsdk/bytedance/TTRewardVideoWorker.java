/*
 * Loads a reward video through the TTAdNative SDK and maps its playback callbacks onto the
 * IAdListener. The load callback keeps the ad and builds one interaction listener. doShow sets
 * that listener again and plays the ad in the given activity. The listener also drives the
 * VideoAdFloatController tip: it is shown when the ad appears and hidden on completion, error or
 * close. rewardVideoAd is shared by doShow, getAdvertisersInformation and the callbacks, so it
 * must be loaded before showing.
 */
package com.obraren.sceneadsdk.bytedance;

import codec.strings.core.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.obraren.sceneadsdk.adcore.ad.controller.VideoAdFloatController;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class TTRewardVideoWorker extends BiddingAdLoader {

    /**
     * Null until onRewardVideoAdLoad runs.
     */
    private TTRewardVideoAd rewardVideoAd;
    private TTRewardVideoAd.RewardAdInteractionListener rewardInteractionListener;

    public TTRewardVideoWorker(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem
            , IAdListener adListener, AdWorkerParams params, String adId) {
        super(context, adSource, positionConfigItem, adListener, params,adId);
    }

    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        // Reads the SDK's internal ad metadata through reflection
        Field field = rewardVideoAd.getClass().getDeclaredField(StringDecoder.decode(""));
        // rewardVideoAd must already be loaded; any reflection failure propagates through the
        // declared Throwable.
        field.setAccessible(true);
        Object object = field.get(rewardVideoAd);
        Method method = object.getClass().getDeclaredMethod(StringDecoder.decode(""));
        return (JSONObject) method.invoke(object);
    }

    @Override
    protected void doShow(Activity activity) {
        // Without a loaded ad or an activity, nothing is shown and nothing is reported.
        if (rewardVideoAd != null && activity != null) {
            // The listener from load time is set again right before playback.
            rewardVideoAd.setRewardAdInteractionListener(rewardInteractionListener);
            rewardVideoAd.showRewardVideoAd(activity);
        }
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        TTAdNative adNative = createAdNative();
        // Uses the inherited createAdSlot, unlike the banner and native workers, which build their
        // own slots.
        AdSlot slot = createAdSlot();
        adNative.loadRewardVideoAd(slot, new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                // Logs this worker, the scene ad id, the position id, the code and the message
                // before moving on.
                LogUtils.loge(AD_LOG_TAG, ""+ TTRewardVideoWorker.this.toString() + StringDecoder.decode("")+sceneAdId+StringDecoder.decode("")+positionId+StringDecoder.decode("")+code+StringDecoder.decode("")+message);

                loadNext();

                loadFailStat(code + StringDecoder.decode("") + message);
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
            }

            @Override
            public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
                LogUtils.logi(AD_LOG_TAG, TTRewardVideoWorker.this.toString() + StringDecoder.decode("")+sceneAdId+StringDecoder.decode("")+positionId);

                rewardVideoAd = ad;
                // Request ids are taken from the ad's media extra info as soon as it arrives.
                fillRequestIds(rewardVideoAd.getMediaExtraInfo());

                rewardVideoAd.setDownloadListener(new AppDownloadListener(TTRewardVideoWorker.this));
                rewardInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    @Deprecated
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName
                            , int errorCode, String errorMsg) {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        // A reward is reported only when the SDK marks it as verified;
                        // onRewardArrived is empty, so this callback is the only reward path.
                        if (adListener != null && rewardVerify) {
                            adListener.onStimulateSuccess();
                        }
                    }

                    @Override
                    public void onRewardArrived(boolean rewardVerify, int rewardType, Bundle extraInfo) {
                    }

                    @Override
                    public void onVideoComplete() {
                        LogUtils.logi(AD_LOG_TAG, TTRewardVideoWorker.this.toString() + StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onVideoFinish();
                        }

                        // The floating tip shown in onAdShow is hidden once the video finishes.
                        VideoAdFloatController.getIns(application).hideTip();
                    }

                    @Override
                    public void onVideoError() {
                        LogUtils.logi(AD_LOG_TAG, TTRewardVideoWorker.this.toString() + StringDecoder.decode("")+sceneAdId+StringDecoder.decode("")+positionId);
                        VideoAdFloatController.getIns(application).hideTip();

                        // A playback error counts as a show failure, both in statistics and for
                        // the listener.
                        showFailStat(StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onAdShowFailed();
                        }
                    }

                    @Override
                    public void onAdShow() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("")+sceneAdId+StringDecoder.decode("")+positionId);
                        if (adListener != null) {
                            adListener.onAdShowed();
                        }

                        // The tip text comes from params, or an empty string when there are no
                        // params.
                        VideoAdFloatController.getIns(application).showTip(params != null ? params.getVideoTips() : "");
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
                        LogUtils.logi(AD_LOG_TAG, TTRewardVideoWorker.this.toString() + StringDecoder.decode(""));
                        if (adListener != null) {
                            // onRewardFinish is always sent before onAdClosed, and both depend on
                            // a non-null listener; the tip is hidden either way.
                            adListener.onRewardFinish();

                            adListener.onAdClosed();
                        }
                        VideoAdFloatController.getIns(application).hideTip();
                    }

                    @Override
                    public void onSkippedVideo() {
                        if (adListener != null) {
                            // A skip is passed straight to the listener, without hiding the tip or
                            // changing statistics.
                            adListener.onSkippedVideo();
                        }
                    }
                };
                rewardVideoAd.setRewardAdInteractionListener(rewardInteractionListener);

                if (adListener != null) {
                    // Loaded is reported once the listener is in place, without waiting for
                    // caching.
                    adListener.onAdLoaded();
                }
            }
        });
    }

    @Override
    protected String getBidId() {
        // The bidding token comes from the inherited slot with the arguments true and 7.
        return TTAdSdk.getAdManager().getBiddingToken(createAdSlot(), true, 7);
    }

    @Override
    protected boolean isVideo() {
        // Marks this worker as a video format for the inherited loader code.
        return true;
    }
}
