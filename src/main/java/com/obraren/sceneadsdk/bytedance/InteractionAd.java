/*
 * Loads and shows an ad as a bidding source reported as INTERACTION, using the library's
 * full-screen video API with a slot from createAdSlot. A successful load keeps the ad and an
 * interaction listener in fields. doShow reuses both, and getAdvertisersInformation reads the ad
 * through reflection. Interaction callbacks forward to adListener and toggle the floating video
 * tip. destroy drops the ad reference, after which showing does nothing.
 */
package com.obraren.sceneadsdk.bytedance;

import encoded.text.util.StringDecoder;

import android.app.Activity;
import android.content.Context;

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

public class InteractionAd extends BiddingAdLoader {
    /**
     * Set only by a successful load and cleared by destroy. doShow and getAdvertisersInformation
     * depend on it being non-null.
     */
    private TTFullScreenVideoAd interactionAd;
    /**
     * Built during the load callback and reattached on every show.
     */
    private TTFullScreenVideoAd.FullScreenVideoAdInteractionListener interactionListener;

    public InteractionAd(Context context, AdSource item, PositionConfigBean.PositionConfigItem config, IAdListener listener, AdWorkerParams params, String adId) {
        super(context, item, config, listener, params, adId);
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        // The same createAdSlot call feeds getBidId, so the token and the request are built the
        // same way.
        createAdNative().loadFullScreenVideoAd(createAdSlot(), new TTAdNative.FullScreenVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                LogUtils.loge(AD_LOG_TAG, toString() + StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + positionId + StringDecoder.decode("") + code + StringDecoder.decode("") + message);
                // Control passes to the next source before the failure statistic is recorded.
                loadNext();
                loadFailStat(code + StringDecoder.decode("") + message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                LogUtils.logi(AD_LOG_TAG, toString() + StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + positionId);
                interactionAd = ad;
                // Request ids are filled from the ad's media extra info.
                fillRequestIds(interactionAd.getMediaExtraInfo());
                interactionAd.setDownloadListener(new AppDownloadListener(InteractionAd.this));
                interactionListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + positionId);
                        if (null != adListener) {
                            adListener.onAdShowed();
                        }
                        // Falls back to an empty tip text when params is null.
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
                            // onRewardFinish is sent on close, ahead of onAdClosed, for this
                            // non-video interaction type as well. Nothing is sent when adListener
                            // is null.
                            adListener.onRewardFinish();
                            adListener.onAdClosed();
                        }
                        // Hiding on close covers the skip path, because onSkippedVideo leaves the
                        // tip visible.
                        VideoAdFloatController.getIns(application).hideTip();
                    }

                    @Override
                    public void onVideoComplete() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (null != adListener) {
                            adListener.onVideoFinish();
                        }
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
                interactionAd.setFullScreenVideoAdInteractionListener(interactionListener);
                if (null != adListener) {
                    // Signals readiness only after the download and interaction listeners are in
                    // place.
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onFullScreenVideoCached() {
                LogUtils.logi(AD_LOG_TAG, toString() + StringDecoder.decode(""));
            }

            // Empty. The load is already reported before caching finishes.
            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
            }
        });
    }

    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        // Gets a declared field from the ad's runtime class by reflection, invokes a declared
        // no-argument method on its value and casts the result to JSONObject. A call after destroy
        // or before a load throws, because interactionAd is null. So does a missing member or a
        // wrong result type, and the throws clause hands all of these to the caller.
        Field field = interactionAd.getClass().getDeclaredField(StringDecoder.decode(""));
        field.setAccessible(true);
        Object obj = field.get(interactionAd);
        Method method = obj.getClass().getDeclaredMethod(StringDecoder.decode(""));
        return (JSONObject) method.invoke(obj);
    }

    @Override
    protected boolean isVideo() {
        // Reports false even though the ad is loaded through the full-screen video API.
        return false;
    }

    @Override
    protected void doShow(Activity activity) {
        // A no-op before a load, after destroy or without an activity.
        if (interactionAd == null || activity == null) {
            return;
        }
        // Listeners are set again so that each show uses a new download listener and the stored
        // callbacks.
        interactionAd.setDownloadListener(new AppDownloadListener(this));
        interactionAd.setFullScreenVideoAdInteractionListener(interactionListener);
        interactionAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
    }

    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceType.INTERACTION;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (interactionAd != null) {
            interactionAd = null;
        }
    }

    @Override
    protected String getBidId() {
        // The flag true and the count 8 are passed to getBiddingToken unchanged. The slot comes
        // from createAdSlot, the same as the load.
        return TTAdSdk.getAdManager().getBiddingToken(createAdSlot(), true, 8);
    }
}
