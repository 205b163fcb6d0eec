/*
 * Loads and shows one express interstitial ad whose requested height follows the ad style from the
 * position config. Loading builds a slot 350 dp wide, requests one ad with
 * loadInteractionExpressAd, keeps the first result, creates an interaction listener and calls
 * render(). A successful render reports the load. doShow attaches the download and interaction
 * listeners again and shows the ad over the given activity, and destroy releases expressAd.
 */
package com.obraren.sceneadsdk.bytedance;

import codec.text.strings.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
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
 * 描述：穿山甲插屏广告
 */
public class TtExpressInteractionAdWorker extends BiddingAdLoader {

    /**
     * Set from the first loaded ad, used by doShow and getAdvertisersInformation, and nulled by
     * destroy.
     */
    private TTNativeExpressAd expressAd;

    /**
     * Created at load and stored so doShow can attach it again right before showing.
     */
    private TTNativeExpressAd.AdInteractionListener interactionListener;

    /**
     * 广告模板类型
     */
    private int adStyle;

    public TtExpressInteractionAdWorker(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener,
                                        AdWorkerParams params,String logTag) {
        super(context, adSource, positionConfigItem, adListener, params,logTag);
        // adStyle is read once here, so positionConfigItem must be non-null. Later config changes
        // do not alter the slot height.
        adStyle = positionConfigItem.getAdStyle();
    }

    /**
     * 尺寸
     */
    private int heightForWidth(int width) {
        // Integer division runs before multiplication, so remainders are dropped. For width 350,
        // style 52 gives 350, style 53 gives 350/2*3 = 525, style 54 gives 350/3*2 = 116*2 = 232,
        // and any other style gives 0.
        int height = 0;
        if (adStyle == 52) { //1:1
            height = width;
        } else if (adStyle == 53) { //3:2
            height = width / 2 * 3;
        } else if (adStyle == 54) { // 2:3
            height = width / 3 * 2;
        }
        return height;
    }

    /**
     * 构造 Slot 对象
     */
    private AdSlot buildExpressSlot()  {
        // The width is fixed at 350 and the height comes from heightForWidth. The image size is
        // fixed at 640x320, and a bid price is added below only when bidPrice is non-empty.
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(positionId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(350, heightForWidth(350))
                .setImageAcceptedSize(640, 320);
        if (!TextUtils.isEmpty(bidPrice)){
            builder.withBid(bidPrice);
        }
        applyCsjConfig(builder);
        return builder.build();
    }

    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        // Reads a private field of the runtime ad class by a decoded name and invokes a
        // no-argument method, also decoded, on its value. The result is cast to JSONObject, a
        // missing member throws to the caller, and expressAd must already be set.
        Field declaredField = expressAd.getClass().getDeclaredField(StringDecoder.decode(""));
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
        // Does nothing without a loaded ad or an activity. Listeners are set again right before
        // showing.
        if (expressAd != null && activity != null) {
            expressAd.setDownloadListener(new AppDownloadListener(TtExpressInteractionAdWorker.this));
            expressAd.setExpressInteractionListener(interactionListener);
            expressAd.showInteractionExpressAd(activity);
        }
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        // The slot is built at load time, so it uses the bid price held at that moment.
        AdSlot adSlot = buildExpressSlot();
        TTAdNative adNative = getAdNative();
        adNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("")+code+StringDecoder.decode("")+message);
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
                    expressAd.setDownloadListener(new AppDownloadListener(TtExpressInteractionAdWorker.this));
                    // The listener is created and attached before render() so the render results
                    // reach it. It is also kept for doShow.
                    interactionListener = new TTNativeExpressAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            LogUtils.logi(AD_LOG_TAG,StringDecoder.decode(""));
                            if (adListener != null) {
                                adListener.onAdClicked();
                            }

                        }

                        @Override
                        public void onAdDismiss() {
                            // Dismissing the interstitial is reported to adListener as a close.
                            LogUtils.logi(AD_LOG_TAG,StringDecoder.decode(""));
                            if (adListener != null) {
                                adListener.onAdClosed();
                            }
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            LogUtils.logi(AD_LOG_TAG,StringDecoder.decode(""));
                            if (adListener != null) {
                                adListener.onAdShowed();
                            }
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                            // A render failure here is logged and passed to loadNext without
                            // calling loadFailStat.
                            LogUtils.loge(AD_LOG_TAG,StringDecoder.decode("")+msg);
                            loadNext();
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            if (adListener != null) {
                                adListener.onAdLoaded();
                            }
                        }
                    };
                    expressAd.setExpressInteractionListener(interactionListener);
                    expressAd.render();
                }
            }
        });
    }

    @Override
    protected String getBidId() {
        // Builds a fresh slot from the current adStyle and bid price to get a bidding token; 2 is
        // passed as given.
        return TTAdSdk.getAdManager().getBiddingToken(buildExpressSlot(), true, 2);
    }
}
