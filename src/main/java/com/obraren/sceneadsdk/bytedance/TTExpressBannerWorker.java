/*
 * Loads a single express banner through the TTAdNative SDK, renders it, and shows it by adding its
 * view to the banner container supplied in params. loadAfterInitNormalOrS2S builds the slot with
 * createBannerSlot. On success it keeps the first ad in expressAd, attaches an interaction
 * listener and calls render(); onAdLoaded is reported only when rendering succeeds. doShow
 * attaches the listeners again and inserts the view. expressAd and expressInteractionListener are
 * filled by the load callback and read by doShow, getAdvertisersInformation and onDestroy, so
 * those calls depend on a completed load.
 */
package com.obraren.sceneadsdk.bytedance;

import codec.strings.core.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.utils.common.ViewUtils;
import com.obraren.sceneadsdk.adcore.utils.graphics.PxUtils;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

public class TTExpressBannerWorker extends BiddingAdLoader {

    /**
     * Passed as the accepted express height when the slot is built; it stays 0 unless a subclass
     * or other code assigns it before loading.
     */
    protected int expressHeight = 0;

    /**
     * First ad from the latest successful load; null before any load and after onDestroy, which
     * makes doShow return early.
     */
    private TTNativeExpressAd expressAd;
    /**
     * Created on each successful load and kept so doShow can set the same listener on the ad again
     * before attaching its view.
     */
    private TTNativeExpressAd.ExpressAdInteractionListener expressInteractionListener;


    public TTExpressBannerWorker(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem
            , IAdListener adListener, AdWorkerParams params,String adId) {
        super(context, adSource, positionConfigItem, adListener, params,adId);
    }

    private AdSlot createBannerSlot() {
        // Width in dp of the banner container's content area, 320 when unknown
        int width = 320;
        if (params != null && params.getBannerContainer() != null) {
            final ViewGroup view = params.getBannerContainer();
            // Content width in pixels: a 1080 px container with 30 px padding on each side gives
            // 1020 px, which is then converted to dp.
            width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
            // A width of zero or less appears when the container has not been laid out yet or its
            // padding covers it, so the 320 fallback is used instead of a useless size.
            if (width > 0) {
                width = PxUtils.px2dip(width);
            } else {
                width = 320;
            }
        }

        // One ad is requested, sized to the measured width and expressHeight, with a fixed 640x320
        // accepted image size.
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(positionId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(width, expressHeight)
                .setImageAcceptedSize(640, 320);
        // bidPrice is only non-empty in a bidding flow; otherwise the slot is built without a bid.
        if (!TextUtils.isEmpty(bidPrice)) {
            builder.withBid(bidPrice);
        }
        // Runs before build() so whatever it sets on the builder ends up in the returned slot.
        applyCsjConfig(builder);
        return builder.build();
    }

    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        // Reads the SDK's internal ad metadata through reflection
        Field field = expressAd.getClass().getDeclaredField(StringDecoder.decode(""));
        // expressAd must already be loaded or this throws a NullPointerException; every reflection
        // failure propagates through the declared Throwable.
        field.setAccessible(true);
        Object object = field.get(expressAd);
        Method method = object.getClass().getDeclaredMethod(StringDecoder.decode(""));
        return (JSONObject) method.invoke(object);
    }

    @Override
    protected void doShow(Activity activity) {
        // An express view that already has a parent is not added again, since Android's addView
        // throws when a child already belongs to another ViewGroup.
        if (expressAd == null || expressAd.getExpressAdView().getParent() != null) {
            return;
        }
        if (params == null || params.getBannerContainer() == null) {
            return;
        }

        // The download listener is a new instance, while the interaction listener is the one built
        // at load time.
        expressAd.setDownloadListener(new AppDownloadListener(this));
        expressAd.setExpressInteractionListener(expressInteractionListener);
        // The dislike callback is bound to the showing activity; choosing a reason detaches the
        // view and reports a close, and cancel or show does nothing.
        expressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                if (expressAd != null) {
                    ViewUtils.removeParent(expressAd.getExpressAdView());
                }
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onShow() {

            }
        });

        // Adding the view to the same container measured in createBannerSlot is what makes the
        // banner visible.
        params.getBannerContainer().addView(expressAd.getExpressAdView());
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        // A fresh slot is built on each load, so the width follows the container's size at this
        // moment.
        AdSlot slot = createBannerSlot();
        TTAdNative adNative = createAdNative();
        adNative.loadBannerExpressAd(slot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                // The failure is recorded as the error code joined to the message before moving on
                // to the next loader.
                loadFailStat(code + StringDecoder.decode("") + message);
                loadNext();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result counts as a failure and hands control to loadNext just
                // like onError.
                if (ads == null || ads.size() == 0) {
                    loadNext();
                    loadFailStat(StringDecoder.decode(""));
                    return;
                }

                // Only the first ad is used, matching the single ad requested in the slot.
                expressAd = ads.get(0);
                fillRequestIds(expressAd.getMediaExtraInfo());

                expressAd.setDownloadListener(new AppDownloadListener(TTExpressBannerWorker.this));
                expressInteractionListener = new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        if (adListener != null) {
                            adListener.onAdClicked();
                        }
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        // Each show clears the inherited click and show-notification flags.
                        mIsClick = false;
                        mIsNotifyShowEvent = false;
                        if (adListener != null) {
                            adListener.onAdShowed();
                        }
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                    }

                    @Override
                    public void onRenderFail(View view, String message, int code) {
                        // A render failure moves on to the next loader without ever reporting
                        // onAdLoaded.
                        loadNext();
                        LogUtils.loge(AD_LOG_TAG, StringDecoder.decode(""));
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // Loaded is reported here, after rendering, rather than when the ad data
                        // arrives.
                        if (adListener != null) {
                            adListener.onAdLoaded();
                        }

                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                    }
                };
                expressAd.setExpressInteractionListener(expressInteractionListener);

                // Rendering is asynchronous; its outcome arrives in onRenderSuccess or
                // onRenderFail.
                expressAd.render();
            }

        });
    }

    @Override
    protected void onDestroy() {
        // The base cleanup runs first; the ad is then released and cleared so later calls to
        // doShow do nothing.
        super.onDestroy();
        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }
    }

    @Override
    protected String getBidId() {
        // Builds a new slot the same way createBannerSlot does, so the token reflects the current
        // container width and bidPrice.
        return TTAdSdk.getAdManager().getBiddingToken(createBannerSlot(), true, 1);
    }

}
