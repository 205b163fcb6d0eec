/*
 * Loads and shows one express banner ad through the TTAdSdk native loader, sized to the app's
 * banner container. loadAfterInitNormalOrS2S builds a slot, requests one ad and keeps the first
 * result in expressAd. It then attaches an interaction listener and calls render(). A successful
 * render stores the rendered view and its pixel size, which doShow later wraps in a centered
 * FrameLayout inside the container. Load errors, empty results and render failures go to
 * loadFailStat and loadNext, getBidId builds its slot the same way a load does, and destroy
 * releases expressAd.
 */
package com.obraren.sceneadsdk.bytedance;

import codec.text.strings.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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

/**
 * 描述：穿山甲横幅广告
 */
public class TtBannerAdWorker extends BiddingAdLoader {
    /**
     * The ad chosen at load time. It is read by doShow, the dislike callback and
     * getAdvertisersInformation, and set to null by destroy.
     */
    private TTNativeExpressAd expressAd;
    /**
     * Kept after load so doShow can attach the same listener again at show time.
     */
    private TTNativeExpressAd.ExpressAdInteractionListener expressListener;
    /**
     * The rendered view from onRenderSuccess. It stays null until a render succeeds, and while it
     * is null doShow adds nothing to the container.
     */
    private View expressView;
    /**
     * Rendered width in pixels, converted from the dp width that onRenderSuccess reports. It stays
     * zero until then, which makes doShow fall back to default layout params.
     */
    private int viewWidth;
    private int viewHeight;

    public TtBannerAdWorker(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener,
                            AdWorkerParams params,String logTag) {
        super(context, adSource, positionConfigItem, adListener, params,logTag);
    }
    /**
     * 构造 Slot 对象
     *
     */
    private AdSlot buildBannerSlot() {
        // The requested width is in dp. 320 is used when there is no container or its inner width
        // is not yet positive, as before layout. For example, a 1080px container with 30px padding
        // on each side gives 1020px, which PxUtils.px2dip then converts to dp.
        int expressWidth = 320;
        if (params != null && params.getBannerContainer() != null) {
            ViewGroup bannerContainer = params.getBannerContainer();
            final int containerWidth = bannerContainer.getWidth() - bannerContainer.getPaddingLeft() - bannerContainer.getPaddingRight();
            expressWidth = (containerWidth > 0) ? PxUtils.px2dip(containerWidth) : 320;
        }
        // The express height is passed as 0, so only the width is taken from the container. The
        // image size is fixed at 640x320.
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(positionId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressWidth, 0)
                .setImageAcceptedSize(640, 320);
        // A bid price is attached only when bidPrice is non-empty; otherwise the slot is built
        // without one.
        if (!TextUtils.isEmpty(bidPrice)){
            builder.withBid(bidPrice);
        }
        applyCsjConfig(builder);
        return builder.build();
    }

    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        // Returns null when no ad has loaded yet or after destroy.
        if (expressAd == null) {
            return null;
        }
        // Reads a private field of the SDK ad object by a decoded name, then calls a no-argument
        // method on that field's value, also named by a decoded string. The result is cast to
        // JSONObject, and a missing field or method throws to the caller.
        Field declaredField = expressAd.getClass().getDeclaredField(StringDecoder.decode(""));
        declaredField.setAccessible(true);
        Object fieldValue = declaredField.get(expressAd);
        Method declaredMethod = fieldValue.getClass().getDeclaredMethod(StringDecoder.decode(""));
        return (JSONObject) declaredMethod.invoke(fieldValue);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Destroys the SDK ad once and nulls it, so later calls skip it.
        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }
    }

    @Override
    protected void doShow(Activity activity) {
        if (activity == null) {
            LogUtils.loge(AD_LOG_TAG, StringDecoder.decode(""));
            return;
        }

        // The download and interaction listeners are set again at show time, so the ones created
        // during load are attached when the ad appears.
        if (expressAd != null) {
            expressAd.setDownloadListener(new AppDownloadListener(TtBannerAdWorker.this));
            expressAd.setExpressInteractionListener(expressListener);

            expressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {

                }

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
            });
        }

        // The view is added only when it has no parent, because Android's addView throws for a
        // child that is already attached. Nothing is added before a render succeeds or without a
        // container.
        if (expressView != null && expressView.getParent() == null && params != null && params.getBannerContainer() != null) {
            ViewGroup bannerContainer = params.getBannerContainer();
            // The wrapper spans the container width with wrap_content height and is centered in
            // it.
            FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            FrameLayout layout = new FrameLayout(activity);
            bannerParams.gravity = Gravity.CENTER;
            bannerContainer.addView(layout, bannerParams);

            // With a known rendered size the view is centered at exactly that pixel size;
            // otherwise it takes the FrameLayout defaults.
            if (viewWidth > 0 && viewHeight > 0) {
                FrameLayout.LayoutParams expressViewParam = new FrameLayout.LayoutParams(viewWidth, viewHeight);
                expressViewParam.gravity = Gravity.CENTER;
                layout.addView(expressView, expressViewParam);
            } else {
                layout.addView(expressView);
            }
        }
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {

        // The slot is built at load time, so the container width is read as it is laid out at that
        // moment.
        AdSlot adSlot = buildBannerSlot();
        TTAdNative adNative = getAdNative();
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // A load error is recorded with its code and message, and control then passes to
                // loadNext.
                loadFailStat(code+StringDecoder.decode("")+message);
                LogUtils.loge(AD_LOG_TAG,StringDecoder.decode("")+code+StringDecoder.decode("")+message);
                loadNext();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list counts as a failed load.
                if (ads == null || ads.isEmpty()) {
                    loadNext();
                    loadFailStat(StringDecoder.decode(""));
                    return;
                }
                LogUtils.logi(AD_LOG_TAG,StringDecoder.decode(""));
                // Only the first ad is used, matching the slot's ad count of one.
                expressAd = ads.get(0);
                fillRequestIds(expressAd.getMediaExtraInfo());
                expressAd.setDownloadListener(new AppDownloadListener(TtBannerAdWorker.this));
                // The listener is attached before render() so the render callbacks below reach it.
                expressListener = new TTNativeExpressAd.ExpressAdInteractionListener() {

                    @Override
                    public void onAdShow(View view, int type) {
                        if (adListener != null) {
                            adListener.onAdShowed();
                        }
                    }

                    @Override
                    public void onAdClicked(View view, int type) {
                        if (adListener != null) {
                            adListener.onAdClicked();
                        }

                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // Storing the view and size here is what lets doShow place the banner.
                        // onAdLoaded fires only after render succeeds, not when the ad data
                        // arrives.
                        expressView = view;
                        viewWidth = PxUtils.dip2px(width);
                        viewHeight = PxUtils.dip2px(height);
                        LogUtils.logi(AD_LOG_TAG,StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onAdLoaded();
                        }
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        // A render failure is handled like a load failure: it is logged, recorded,
                        // and passed on to loadNext.
                        LogUtils.loge(AD_LOG_TAG,StringDecoder.decode("")+msg);
                        loadFailStat(code+StringDecoder.decode("")+msg);
                        loadNext();
                    }
                };
                expressAd.setExpressInteractionListener(expressListener);
                expressAd.render();
            }
        });
    }

    @Override
    protected String getBidId() {
        // Builds a fresh slot with the current container width and bid price to request a bidding
        // token; 5 is passed as given.
        return TTAdSdk.getAdManager().getBiddingToken(buildBannerSlot(), true, 5);
    }
}
