/*
 * Loads and shows one express draw-feed ad, sized to the container or, before layout, to the app
 * screen. Loading requests one ad through loadExpressDrawFeedAd, keeps the first result in
 * expressAd, attaches listeners and calls render(). onRenderSuccess only reports the load. doShow
 * then adds the SDK's own ad view straight into the container. Failures go to loadFailStat and
 * loadNext, and destroy releases expressAd.
 */
package com.obraren.sceneadsdk.bytedance;

import codec.text.strings.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ScreenUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.utils.graphics.PxUtils;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

public class TtExpressDrawAdWorker extends BiddingAdLoader {
    /**
     * Shared by the load callback, doShow, getAdvertisersInformation and destroy. It is null
     * before a load and after destroy.
     */
    TTNativeExpressAd expressAd; //声明模板广告对象

    public TtExpressDrawAdWorker(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener,
                                 AdWorkerParams params,String logTag) {
        super(context, adSource, positionConfigItem, adListener, params,logTag);
    }

    /**
     * 构造 Slot 对象
     */
    private AdSlot buildDrawFeedSlot()  {
        // The app screen size in pixels is the fallback. The container size replaces it only when
        // both sides are positive, so a container still 0 high before layout yields full-screen
        // values.
        int expressWidth = ScreenUtils.getAppScreenWidth();
        int expressHeight = ScreenUtils.getAppScreenHeight();
        if (params != null) {
            ViewGroup bannerContainer = params.getBannerContainer();
            if (bannerContainer != null) {
                int containerWidth = bannerContainer.getWidth();
                int containerHeight = bannerContainer.getHeight();
                if (containerWidth > 0 && containerHeight > 0) {
                    expressWidth = containerWidth;
                    expressHeight = containerHeight;
                }
            }
        }
        // The express size is converted to dp while the image size stays in pixels. For example, a
        // 1080x1920px container gives 1080x1920 as the image size and the px2dip results as the
        // express size. setOrientation(1) is passed as given.
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(positionId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(PxUtils.px2dip(expressWidth), PxUtils.px2dip(expressHeight))
                .setImageAcceptedSize(expressWidth, expressHeight).setOrientation(1);
        if (!TextUtils.isEmpty(bidPrice)){
            builder.withBid(bidPrice);
        }
        applyCsjConfig(builder);
        return builder.build();
    }

    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        // The private field is looked up two superclasses above the runtime class of expressAd and
        // read. A no-argument method on its value is then invoked and the result cast to
        // JSONObject. Both names come from decoded strings, a missing member throws to the caller,
        // and expressAd must already be set.
        Field declaredField = expressAd.getClass().getSuperclass().getSuperclass().getDeclaredField(StringDecoder.decode(""));
        declaredField.setAccessible(true);
        Object fieldValue = declaredField.get(expressAd);
        Method declaredMethod = fieldValue.getClass().getDeclaredMethod(StringDecoder.decode(""));
        return (JSONObject) declaredMethod.invoke(fieldValue);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }
    }

    @Override
    protected void doShow(Activity activity) {
        // The SDK view is added only when it has no parent, since addView throws for an attached
        // child. Nothing happens without a loaded ad or a container.
        if (expressAd != null && expressAd.getExpressAdView().getParent() == null && params != null && params.getBannerContainer() != null) {
            params.getBannerContainer().addView(expressAd.getExpressAdView());
        }
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        // The slot is built at load time, so it uses the container size at that moment.
        AdSlot adSlot = buildDrawFeedSlot();
        TTAdNative adNative = getAdNative();
        adNative.loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtils.loge(AD_LOG_TAG,StringDecoder.decode("")+code+StringDecoder.decode("")+message);
                loadFailStat(code+StringDecoder.decode("")+message);
                loadNext();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null or empty list is treated as a failed load.
                if (list == null || list.size() == 0) {
                    loadNext();
                    loadFailStat(StringDecoder.decode(""));
                } else {
                    expressAd = list.get(0);
                    fillRequestIds(expressAd.getMediaExtraInfo());
                    // Video interruption is allowed and the download listener set before render()
                    // is called.
                    expressAd.setCanInterruptVideoPlay(true);
                    expressAd.setDownloadListener(new AppDownloadListener(TtExpressDrawAdWorker.this));
                    // The interaction listener is attached before render() so the render results
                    // reach it.
                    expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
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
                        public void onRenderFail(View view, String msg, int code) {
                            LogUtils.loge(AD_LOG_TAG,StringDecoder.decode("")+msg);
                            loadNext();
                            loadFailStat(code+StringDecoder.decode("")+msg);
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            if (adListener != null) {
                                adListener.onAdLoaded();
                            }
                        }
                    });
                    expressAd.render();
                }
            }
        });
    }

    @Override
    protected String getBidId() {
        // Builds a fresh slot with the current size and bid price to get a bidding token; 9 is
        // passed as given.
        return TTAdSdk.getAdManager().getBiddingToken(buildDrawFeedSlot(), true, 9);
    }
}
