/*
 * Loads and shows a GDT rewarded video and turns its SDK callbacks into the shared IAdListener
 * events. loadAfterInitNormalOrS2S creates the RewardVideoAD with a listener, stores it in
 * rewardVideoAd and starts the load. onADLoad records eCPM once and reports success. onError is
 * split by whether a load already succeeded: before that, the source is marked failed and the next
 * one is tried; afterwards, the error counts as a show failure. doShow plays the video at most
 * once, and isShow combines the local flag with the SDK's own shown state.
 */
package com.obraren.sceneadsdk.gdtadapter;

import strings.runtime.codec.StringDecoder;

import android.app.Activity;
import android.content.Context;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 广点通激励视频广告
 */
public class GdtRewardVideoAd extends GdtAdLoaderBase {

    /**广告对象*/
    private RewardVideoAD rewardVideoAd;

    /** 是否已经加载到广告，已加载到 true */
    private boolean adLoaded = false;

    /**
     * Set by doShow just before showAD, so a second doShow is refused even before the SDK reports
     * the ad as shown.
     */
    private boolean adShown;

    public GdtRewardVideoAd(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
                            IAdListener adListener, AdWorkerParams adWorkerParams, String s2sRequestInfo) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, s2sRequestInfo);
        adShown = false;
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {

        RewardVideoADListener listener = new RewardVideoADListener() {
            @Override
            public void onADClick() {

                LogUtils.logd(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            // Every close reports reward finish and then close, in that order, whether or not
            // onReward fired.
            @Override
            public void onADClose() {
                LogUtils.logd(AD_LOG_TAG, GdtRewardVideoAd.this.toString() + StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onRewardFinish();
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onADExpose() {
                // Exposure is only logged; the shown event comes from onADShow instead.
                LogUtils.logd(AD_LOG_TAG, GdtRewardVideoAd.this.toString() + StringDecoder.decode("")
                        + sceneAdId + StringDecoder.decode("") + positionId);
            }

            @Override
            public void onADLoad() {
                LogUtils.logd(AD_LOG_TAG, GdtRewardVideoAd.this.toString() + StringDecoder.decode("")
                        + sceneAdId + StringDecoder.decode("") + positionId);
                // A repeated onADLoad is ignored, so eCPM is updated and onAdLoaded fires only for
                // the first one.
                if (adLoaded) {
                    return;
                }
                adLoaded = true;
                // rewardVideoAd is assigned before loadAD is called, so it is set by the time this
                // callback runs.
                int price = rewardVideoAd.getECPM();
                int level = rewardVideoAd.getECPMLevel();
                updateEcpm(price, level);
                loadSucceed = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onADShow() {
                LogUtils.logd(AD_LOG_TAG, GdtRewardVideoAd.this.toString() + StringDecoder.decode("")
                        + sceneAdId + StringDecoder.decode("") + positionId);
                if (adListener != null) {
                    adListener.onAdShowed();
                }
            }

            @Override
            public void onError(AdError adError) {
                LogUtils.logd(AD_LOG_TAG, GdtRewardVideoAd.this.toString() + StringDecoder.decode("")
                        + sceneAdId + StringDecoder.decode("") + positionId + StringDecoder.decode("") +
                        (adError != null ? adError.getErrorMsg() : ""));
                // An error callback with a null AdError is only logged.
                if (adError != null) {
                    // adLoaded decides the meaning of the error. After a load it is a show
                    // failure; before one it is a load failure that also sends a loss notice with
                    // an empty winner and price 0, then moves on to the next source.
                    if (adLoaded) {
                        showFailStat(adError.getErrorCode() + StringDecoder.decode("") + adError.getErrorMsg());
                        if (GdtRewardVideoAd.this.adListener != null) {
                            GdtRewardVideoAd.this.adListener.onAdShowFailed();
                        }
                    } else {
                        sendLossNotifyUrl("", 0, 3);
                        loadFailStat(adError.getErrorCode() + StringDecoder.decode("") + adError.getErrorMsg());
                        loadNext();
                    }
                }
            }

            @Override
            public void onReward(Map<String, Object> map) {
                LogUtils.logd(AD_LOG_TAG, GdtRewardVideoAd.this.toString() + StringDecoder.decode(""));
                // The reward value is read by key only for logging; onStimulateSuccess fires
                // whatever it holds.
                Object rewardValue = map.get(StringDecoder.decode(""));
                LogUtils.logd(AD_LOG_TAG, GdtRewardVideoAd.this.toString() + rewardValue);
                if (adListener != null) {
                    adListener.onStimulateSuccess();
                }
            }

            @Override
            public void onVideoCached() {
                // Caching is only logged, since success was already reported from onADLoad.
                LogUtils.logd(AD_LOG_TAG, GdtRewardVideoAd.this.toString() + StringDecoder.decode(""));
            }

            @Override
            public void onVideoComplete() {
                LogUtils.logd(AD_LOG_TAG, GdtRewardVideoAd.this.toString() + StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onVideoFinish();
                }
            }
        };

        // Unlike the banner, this always uses the application context, and the S2S token is handed
        // to the inherited factory.
        rewardVideoAd = createRewardVideoAd(application, positionId, listener, s2sToken);
        rewardVideoAd.loadAD();
    }


    @Override
    protected boolean isVideo() {
        return true;
    }

    @Override
    public boolean isSupportCache() {
        return true;
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }

    @Override
    protected void notifyBidLoss(String winAdSourceType, int winEcpmFen) {
        // rewardVideoAd is set as soon as loading starts, so this check passes even if that load
        // later failed.
        if (rewardVideoAd != null) {
            LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId +
                    StringDecoder.decode("") + winAdSourceType + StringDecoder.decode("") + winEcpmFen);
            rewardVideoAd.sendLossNotification(winEcpmFen, 1, winAdSourceType);
        }
    }

    @Override
    protected void notifyBidWin() {
        if (rewardVideoAd != null) {
            rewardVideoAd.sendWinNotification(lossAdLoaderEcpmFen);
        }
    }

    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        // The lookup starts two superclasses above the ad's own class. It then follows three more
        // fields, the last one declared on the superclass of the third object's class, and casts
        // the result to JSONObject.
        Object firstField = ReflectUtils.getField(rewardVideoAd, rewardVideoAd.getClass().getSuperclass().getSuperclass(), StringDecoder.decode(""));
        Object secondField = ReflectUtils.getField(firstField, firstField.getClass(), StringDecoder.decode(""));
        Object thirdField = ReflectUtils.getField(secondField, secondField.getClass(), StringDecoder.decode(""));
        Object advertiserInfo = ReflectUtils.getField(thirdField, thirdField.getClass().getSuperclass(), StringDecoder.decode(""));
        return (JSONObject) advertiserInfo;
    }

    @Override
    protected void doShow(Activity activity) {
        // Checks run in this order: the local flag, then a missing ad, then the SDK's own
        // hasShown. Each one returns without showing.
        if (adShown) {
            LogUtils.logw(null, StringDecoder.decode(""));
            return;
        }

        if (rewardVideoAd == null) {
            return;
        }

        if (rewardVideoAd.hasShown()) {
            LogUtils.logw(null, StringDecoder.decode(""));
            return;
        }
        // The flag is set before showAD, so a call that comes back in during the show is already
        // refused.
        adShown = true;
        rewardVideoAd.showAD();
    }

    @Override
    public boolean isShow() {
        // The ad counts as shown when either this adapter started it or the SDK reports it shown.
        if (adShown || (rewardVideoAd != null && rewardVideoAd.hasShown())) {
            return true;
        }

        return false;
    }
}
