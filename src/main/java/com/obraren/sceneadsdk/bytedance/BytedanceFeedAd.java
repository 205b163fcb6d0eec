/*
 * Requests one feed ad from the ad SDK, wraps the first returned ad in a CsjNativeAd stored in
 * nativeAdData, and shows it by rendering the native view. buildAdSlot is shared by the load path
 * and getBidId, so the bidding token and the real request use the same code id, size and bid
 * price. getAdvertisersInformation reads from the loaded feedAd by reflection, so it only works
 * after a successful load. destroy releases feedAd and clears the reference.
 */
package com.obraren.sceneadsdk.bytedance;

import app.text.codec.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

/**
 * 穿山甲流广告
 *
 */
public class BytedanceFeedAd extends BiddingAdLoader {

    /**
     * Set only in onFeedAdLoad and cleared in destroy, so before a load or after destroy it is
     * null and getAdvertisersInformation fails with a NullPointerException.
     */
    private TTFeedAd feedAd;

    public BytedanceFeedAd(Context context,
                           AdSource adSource,
                           PositionConfigBean.PositionConfigItem positionConfigItem,
                           IAdListener adListener,
                           AdWorkerParams params,
                           String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, params, sceneAdId);
        // buildAdSlot checks this flag and calls supportRenderControl on the builder only when it
        // is true.
        supportRenderControl = true;
    }

    /**
     * Asks for exactly one ad with images of 640 by 320, deep links allowed, orientation value 1,
     * and the reward callback user id and extra data, then adds the shared config.
     */
    private AdSlot buildAdSlot() {
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(positionId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(640, 320)
                .setUserID(makeRewardCallbackUserid())
                .setMediaExtra(makeRewardCallbackExtraData())
                .setOrientation(1);
        applyCsjConfig(builder);
        if (supportRenderControl) {
            builder.supportRenderControl();
        }
        // The bid price is attached only when it is non-empty, so a null or empty price sends the
        // slot without a bid.
        if (!TextUtils.isEmpty(bidPrice)) {
            builder.withBid(bidPrice);
        }

        return builder.build();
    }

    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        // The field is read two classes above the runtime class, because getDeclaredField does not
        // search supertypes. If the SDK class layout differs, NoSuchFieldException propagates
        // through the throws clause.
        Class superClass = this.feedAd.getClass().getSuperclass().getSuperclass();
        Field tyAdNativeExpr = superClass.getDeclaredField(StringDecoder.decode(""));
        tyAdNativeExpr.setAccessible(true);
        Object tyAdNativeExprObj = tyAdNativeExpr.get(this.feedAd);
        // The no-argument method is looked up on the runtime class of the field's value, and its
        // result is cast to JSONObject, so any other return type fails with ClassCastException.
        Method getFeedAdInfoMethod = tyAdNativeExprObj.getClass().getDeclaredMethod(StringDecoder.decode(""));
        return (JSONObject) getFeedAdInfoMethod.invoke(tyAdNativeExprObj);
    }

    @Override
    public void destroy() {
        super.destroy();
        // The null check makes destroy before a load, or a second destroy, do nothing here.
        if (feedAd != null) {
            feedAd.destroy();
            feedAd = null;
        }
    }

    @Override
    protected void doShow(Activity activity) {
        // Rendering relies on the nativeAdData built in onFeedAdLoad, and the activity is not
        // passed on.
        renderNativeView();
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        TTAdNative adNative = createAdNative();
        adNative.loadFeedAd(buildAdSlot(), new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("")
                        + sceneAdId
                        + StringDecoder.decode("")
                        + positionId
                        + StringDecoder.decode("")
                        + code
                        + StringDecoder.decode("")
                        + msg);
                // loadNext is called before the failure is recorded.
                loadNext();
                loadFailStat(code + StringDecoder.decode("") + msg);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("")
                        + sceneAdId
                        + StringDecoder.decode("")
                        + positionId);
                // A null or empty list is treated as a failure, the same way as onError.
                if (ads == null || ads.isEmpty()) {
                    loadNext();
                    loadFailStat(StringDecoder.decode(""));
                    return;
                }
                // Only the first ad is kept, which matches the slot's ad count of 1.
                feedAd = ads.get(0);
                nativeAdData = new CsjNativeAd(feedAd, adListener, BytedanceFeedAd.this);

                fillRequestIds(ads.get(0).getMediaExtraInfo());
                // onAdLoaded fires only after feedAd and nativeAdData are set, so the listener can
                // show the ad straight away.
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    @Override
    protected String getBidId() {
        TTAdManager adManager = TTAdSdk.getAdManager();
        AdSlot adSlot = buildAdSlot();

        // Passes flag false and type 5. The full-screen loader passes true and 8, and the native
        // loader passes false and 2.
        return adManager.getBiddingToken(adSlot, false, 5);
    }
}
