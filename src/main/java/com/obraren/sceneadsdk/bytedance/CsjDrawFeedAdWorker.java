/*
 * Loads one draw-feed video ad through the Csj SDK and exposes it as a CsjNativeAd for rendering.
 * loadAfterInitNormalOrS2S requests ads with the base-class slot, keeps the first returned ad in
 * drawFeedAd, fills request ids from its extra info and signals onAdLoaded. Errors and empty
 * results move on with loadNext and record a failure stat. doShow and getAdvertisersInformation
 * read drawFeedAd without a null check, so they need a successful load first. wrapperRender swaps
 * in a VideoDrawStyle when the params supply a banner container.
 */
package com.obraren.sceneadsdk.bytedance;

import strings.codec.util.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.ad.view.style.INativeAdRender;
import com.obraren.sceneadsdk.adcore.ad.view.style.VideoDrawStyle;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

/**
 * BiddingAdLoader subclass that supplies the draw-feed load, show, bid-token, render and cleanup
 * steps.
 */
public class CsjDrawFeedAdWorker extends BiddingAdLoader {

    /**
     * Null until onDrawFeedAdLoad assigns the first loaded ad.
     */
    private TTDrawFeedAd drawFeedAd;

    public CsjDrawFeedAdWorker(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams params, String requestId) {
        super(context, adSource, positionConfigItem, adListener, params, requestId);
    }

    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        // Walks two superclasses up from the ad's runtime class to a field named by a decoded
        // string, then calls a no-argument method on the object stored there. A missing field or
        // method, or a result that is not a JSONObject, throws to the caller.
        Field innerField = drawFeedAd.getClass().getSuperclass().getSuperclass().getDeclaredField(StringDecoder.decode(""));
        innerField.setAccessible(true);

        Object drawFeedAdImpl = innerField.get(drawFeedAd);
        Method infoMethod = drawFeedAdImpl.getClass().getDeclaredMethod(StringDecoder.decode(""));

        return (JSONObject) infoMethod.invoke(drawFeedAdImpl);
    }

    @Override
    public void destroy() {
        // The SDK ad is released first when it exists, and the base cleanup always runs after it.
        if (drawFeedAd != null) {
            drawFeedAd.destroy();
        }
        super.destroy();
    }

    @Override
    protected void doShow(Activity activity) {
        // The activity is optional here; rendering happens either way.
        if (activity != null) {
            drawFeedAd.setActivityForDownloadApp(activity);
        }
        renderNativeView();
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        TTAdNative adNative = createAdNative();
        AdSlot adSlot = createAdSlot();

        adNative.loadDrawFeedAd(adSlot, new TTAdNative.DrawFeedAdListener() {
            @Override
            public void onError(int i, String s) {
                // Falls through to the next source before recording the failure; the stat text
                // joins the SDK code and message with a decoded separator.
                loadNext();
                loadFailStat(i + StringDecoder.decode("") + s);

                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }

            @Override
            public void onDrawFeedAdLoad(List<TTDrawFeedAd> loadedAdList) {
                // A null or empty list is handled like an error: try the next source and record a
                // failure stat.
                if (loadedAdList == null || loadedAdList.isEmpty()) {
                    loadNext();
                    loadFailStat(StringDecoder.decode(""));
                    return;
                }
                // Only the first ad is used; any further ads in the list are ignored.
                drawFeedAd = loadedAdList.get(0);

                fillRequestIds(drawFeedAd.getMediaExtraInfo());

                drawFeedAd.setCanInterruptVideoPlay(true);

                // 包装成统一的广告接口
                nativeAdData = new CsjNativeAd(drawFeedAd, adListener, CsjDrawFeedAdWorker.this);

                // onAdLoaded fires only after nativeAdData is set, so listeners can read it at
                // once.
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    @Override
    protected String getBidId() {
        // A fresh slot is built on each call. The two trailing arguments are passed to the SDK
        // token call unchanged.
        return TTAdSdk.getAdManager().getBiddingToken(createAdSlot(), false, 9);
    }

    @Override
    protected INativeAdRender wrapperRender(INativeAdRender outRender) {
        // Example: if the base already returns a VideoDrawStyle, it is kept as is.
        INativeAdRender render = super.wrapperRender(outRender);
        if (render instanceof VideoDrawStyle) {
            return render;
        }

        ViewGroup container = (params == null ? null : params.getBannerContainer());
        // Without params or a container, the base render is used unchanged.
        if (container == null) {
            return render;
        }

        VideoDrawStyle videoDrawStyle = new VideoDrawStyle(application, container);
        // Button colours are applied only when set; a text colour of 0 counts as unset and leaves
        // the style's default.
        if (params.getDrawVideoBtnColors() != null) {
            videoDrawStyle.setBtnBackgroundColors(params.getDrawVideoBtnColors());
        }
        if (params.getDrawVideoBtnTextColor() != 0) {
            videoDrawStyle.setBtnTextColor(params.getDrawVideoBtnTextColor());
        }
        return videoDrawStyle;
    }
}
