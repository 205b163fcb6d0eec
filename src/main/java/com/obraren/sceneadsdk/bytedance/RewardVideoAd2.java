/*
 * Loads and shows an ad through the library's full-screen video API and reports it as REWARD_VIDEO
 * in a bidding flow. The ad's callbacks report the reward to adListener when the ad is closed.
 * loadAfterInitNormalOrS2S builds a vertical slot and requests the ad. On success it keeps the ad
 * and its interaction listener in fields for doShow; on failure it moves to the next source.
 * getBidId builds an equal slot for the bidding token, and getAdvertisersInformation reflects into
 * the loaded ad, so it needs a completed load.
 */
package com.obraren.sceneadsdk.bytedance;

import encoded.text.util.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.obraren.sceneadsdk.adcore.ad.controller.VideoAdFloatController;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.global.AdSourceType;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class RewardVideoAd2 extends BiddingAdLoader {

    /**
     * 穿山甲激励视频广告
     */
    private TTFullScreenVideoAd rewardVideoAd;
    /**
     * Created on each successful load so doShow can reattach the same callbacks. It is null before
     * that.
     */
    private TTFullScreenVideoAd.FullScreenVideoAdInteractionListener interactionListener;

    public RewardVideoAd2(Context context, AdSource item, PositionConfigBean.PositionConfigItem config, IAdListener listener, AdWorkerParams params, String adId) {
        super(context, item, config, listener, params, adId);
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        // The slot includes bidPrice when set, the same way getBidId builds its token slot.
        AdSlot adSlot = createVideoAdSlot();
        createAdNative().loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                LogUtils.loge(AD_LOG_TAG, toString() + StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + positionId + StringDecoder.decode("") + code + StringDecoder.decode("") + message);
                // loadNext runs before loadFailStat, which receives the code and message as one
                // joined string.
                loadNext();
                loadFailStat(code + StringDecoder.decode("") + message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                LogUtils.logi(AD_LOG_TAG, toString() + StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + positionId);
                // A later successful load overwrites this reference, and doShow and
                // getAdvertisersInformation read whichever ad is current.
                rewardVideoAd = ad;
                // Request ids are filled from the media extra info of the loaded ad.
                fillRequestIds(rewardVideoAd.getMediaExtraInfo());
                rewardVideoAd.setDownloadListener(new AppDownloadListener(RewardVideoAd2.this));
                interactionListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + positionId);
                        if (null != adListener) {
                            adListener.onAdShowed();
                        }
                        // Uses params' video tips, or an empty string when params is null.
                        VideoAdFloatController.getIns(application).showTip(params != null?params.getVideoTips():"");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (null != adListener) {
                            adListener.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdClose() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (null != adListener) {
                            // The reward is reported when the ad closes, just before onAdClosed,
                            // without checking whether the video played to the end. Neither call
                            // happens without an adListener.
                            adListener.onRewardFinish();
                            adListener.onAdClosed();
                        }
                        // Clears the tip on every close, including after a skip, since
                        // onSkippedVideo does not clear it.
                        VideoAdFloatController.getIns(application).hideTip();
                    }

                    @Override
                    public void onVideoComplete() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (null != adListener) {
                            adListener.onVideoFinish();
                        }
                        // The tip may be hidden twice, once here and again on close.
                        VideoAdFloatController.getIns(application).hideTip();
                    }

                    @Override
                    public void onSkippedVideo() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (null != adListener) {
                            adListener.onSkippedVideo();
                        }
                    }
                };
                rewardVideoAd.setFullScreenVideoAdInteractionListener(interactionListener);
                if (null != adListener) {
                    // Sent only after both listeners are attached, so showing from inside this
                    // callback works.
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onFullScreenVideoCached() {
                LogUtils.logi(AD_LOG_TAG, toString() + StringDecoder.decode(""));
            }

            // Left empty. Loading is reported without waiting for the cache.
            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
            }
        });
    }


    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable{
        // Looks up a declared field on the ad's concrete class, reads it and calls a declared
        // no-argument method on the value, then casts the return value to JSONObject. It throws if
        // rewardVideoAd is still null, if either member is absent or if the result is another
        // type. The throws clause leaves handling to the caller.
        Field field = rewardVideoAd.getClass().getDeclaredField(StringDecoder.decode(""));
        field.setAccessible(true);
        Object obj = field.get(rewardVideoAd);
        Method method = obj.getClass().getDeclaredMethod(StringDecoder.decode(""));
        return (JSONObject) method.invoke(obj);
    }

    @Override
    protected boolean isVideo() {
        return true;
    }

    @Override
    protected void doShow(Activity activity) {
        // Returns quietly when nothing has loaded or no activity is given.
        if (rewardVideoAd == null || activity == null) {
            return;
        }
        // New download listener and stored interaction listener are applied before each show.
        rewardVideoAd.setDownloadListener(new AppDownloadListener(this));
        rewardVideoAd.setFullScreenVideoAdInteractionListener(interactionListener);
        // Shown under GAME_GIFT_BONUS with a null scene name.
        rewardVideoAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);

    }

    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceType.REWARD_VIDEO;
    }

    /**
     * 创建广告请求参数
     */
    private AdSlot createVideoAdSlot() {
        // positionId is the code id, with a fixed 500 by 500 express size, deep links allowed and
        // vertical orientation.
        final AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(positionId)
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .setOrientation(TTAdConstant.VERTICAL);
        // null and "" both skip withBid, so only a real price string is attached.
        if (!TextUtils.isEmpty(bidPrice)) {
            builder.withBid(bidPrice);
        }

        // Base-class builder settings are applied after the fixed values and just before build.
        applyCsjConfig(builder);

        return builder.build();
    }

    @Override
    protected String getBidId() {
        AdSlot adSlot = createVideoAdSlot();
        // Builds a new slot each time, so the token follows the current positionId and bidPrice.
        return TTAdSdk.getAdManager().getBiddingToken(adSlot, true, 8);
    }
}
