/*
 * Loads a GDT template-rendered (native express) banner and shows it inside the banner container
 * held by the worker params. loadAfterInitNormalOrS2S builds an SDK listener that forwards clicks,
 * closes and exposures to the shared adListener. On load it keeps the first returned view in
 * nativeExpressAdView and records its eCPM; when nothing comes back it moves on with loadNext.
 * That stored view is the state every later call uses: the bid notices and doShow do nothing while
 * it is null. doShow renders the view, wraps it in a centred FrameLayout and registers it so that
 * destroyAdView can release it later.
 */
package com.obraren.sceneadsdk.gdtadapter;

import strings.runtime.codec.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;
import com.obraren.sceneadsdk.adcore.ad.controller.AdViewRemoveHandle;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 广点通模板渲染横幅广告
 */
public class GdtNativeExpressBannerAd extends GdtAdLoaderBase {

    /**
     * First view of the latest successful load. It stays null until onADLoaded receives a
     * non-empty list, and is then shared by doShow, the bid notices and the advertiser lookup.
     */
    private NativeExpressADView nativeExpressAdView;

    public GdtNativeExpressBannerAd(Context applicationContext, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String s2SRequestInfo) {
        super(applicationContext, adSource, positionConfigItem, adListener, adWorkerParams, s2SRequestInfo);
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        // The local name adListener shadows the inherited field, so the callbacks below reach the
        // field through GdtNativeExpressBannerAd.this.
        NativeExpressAD.NativeExpressADListener adListener = new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADClicked(NativeExpressADView view) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (GdtNativeExpressBannerAd.this.adListener != null) {
                    GdtNativeExpressBannerAd.this.adListener.onAdClicked();
                }
            }

            @Override
            public void onADClosed(NativeExpressADView view) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (GdtNativeExpressBannerAd.this.adListener != null) {
                    GdtNativeExpressBannerAd.this.adListener.onAdClosed();
                }
            }

            @Override
            public void onADExposure(NativeExpressADView view) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (GdtNativeExpressBannerAd.this.adListener != null) {
                    GdtNativeExpressBannerAd.this.adListener.onAdShowed();
                }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView view) {
                // Leaving the app is only logged and nothing is forwarded.
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                // A null or empty list is treated as no fill, so the next source is tried instead
                // of reporting a load.
                if (adList != null && !adList.isEmpty()) {
                    nativeExpressAdView = adList.get(0);
                    // Bound data may be null; in that case no eCPM is recorded, but the load still
                    // counts as a success.
                    AdData data = nativeExpressAdView.getBoundData();
                    if (data != null) {
                        int price = data.getECPM();
                        int level = data.getECPMLevel();
                        updateEcpm(price, level);
                    }
                    // The flag is set before onAdLoaded fires, so it is already true when the
                    // listener reacts.
                    loadSucceed = true;
                    if (GdtNativeExpressBannerAd.this.adListener != null) {
                        GdtNativeExpressBannerAd.this.adListener.onAdLoaded();
                    }
                } else {
                    loadNext();
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                // Sends a loss notice with an empty winner and price 0, then tries the next
                // source, then records the error code and message for stats.
                sendLossNotifyUrl("", 0, 3);
                loadNext();
                loadFailStat(adError.getErrorCode() + StringDecoder.decode("") + adError.getErrorMsg());
            }

            // Render results are only logged; doShow attaches the view whatever the render
            // outcome.
            @Override
            public void onRenderFail(NativeExpressADView view) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }

            @Override
            public void onRenderSuccess(NativeExpressADView view) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }
        };
        // The host context is preferred when it is set; otherwise the application context is used.
        ContextWrapper loadContext = application;
        if (hostContext != null) {
            loadContext = hostContext;
        }
        // The width in dp defaults to 320. For a laid-out container, its inner width (width minus
        // left and right padding) is converted from px to dp. For example, 1080 px minus 2×30 px
        // padding gives 1020 px, which is 340 dp at density 3. A container not yet measured has
        // width 0 and keeps the default. The height is left to the SDK through AUTO_HEIGHT.
        int w = 320;
        if (params != null && params.getBannerContainer() != null) {
            ViewGroup bannerContainer = params.getBannerContainer();
            int containerW = bannerContainer.getWidth() - bannerContainer.getPaddingLeft() - bannerContainer.getPaddingRight();
            if (containerW > 0) {
                w = SizeUtils.px2dp(containerW);
            }
        }
        NativeExpressAD nativeExpressAD;
        // An empty s2sToken selects the plain constructor; otherwise the token is passed for a
        // server-to-server request.
        if (TextUtils.isEmpty(s2sToken)) {
            nativeExpressAD = new NativeExpressAD(loadContext, new ADSize(w, ADSize.AUTO_HEIGHT), positionId, adListener);
        } else {
            nativeExpressAD = new NativeExpressAD(loadContext, new ADSize(w, ADSize.AUTO_HEIGHT), positionId, adListener, s2sToken);
        }
        // Video creatives autoplay only on Wi‑Fi and start muted.
        nativeExpressAD.setVideoOption(new VideoOption.Builder().setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)
                .setAutoPlayMuted(true)
                .build());
        // Asks the SDK for a single ad, which is why onADLoaded only reads index 0.
        nativeExpressAD.loadAD(1);
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }

    @Override
    protected void notifyBidLoss(String winAdSourceType, int winEcpmFen) {
        // The notice is sent only after a successful load has stored a view; before that it is
        // dropped silently.
        if (nativeExpressAdView != null) {
            LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId +
                    StringDecoder.decode("") + winAdSourceType + StringDecoder.decode("") + winEcpmFen);
            nativeExpressAdView.sendLossNotification(winEcpmFen, 1, winAdSourceType);
        }
    }

    @Override
    protected void notifyBidWin() {
        if (nativeExpressAdView != null) {
            // The inherited lossAdLoaderEcpmFen is sent as the price with the win notice.
            nativeExpressAdView.sendWinNotification(lossAdLoaderEcpmFen);
        }
    }

    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        // Reads a chain of four fields by reflection. The first three are looked up on each
        // object's own class, and the last on the superclass of the third object's class. The
        // final value is cast to JSONObject. A null nativeExpressAdView throws at getClass(), and
        // the throws clause passes that to the caller.
        Object firstField = ReflectUtils.getField(nativeExpressAdView, nativeExpressAdView.getClass(), StringDecoder.decode(""));
        Object secondField = ReflectUtils.getField(firstField, firstField.getClass(), StringDecoder.decode(""));
        Object thirdField = ReflectUtils.getField(secondField, secondField.getClass(), StringDecoder.decode(""));
        Object advertiserInfo = ReflectUtils.getField(thirdField, thirdField.getClass().getSuperclass(), StringDecoder.decode(""));
        return (JSONObject) advertiserInfo;
    }

    @Override
    protected void doShow(Activity activity) {
        // Showing needs a loaded view that is not yet attached and a banner container in params.
        // Otherwise the call returns silently, so a repeated doShow after a successful one is
        // ignored.
        if (nativeExpressAdView == null) {
            return;
        }
        if (nativeExpressAdView.getParent() != null) {
            return;
        }

        if (params == null) {
            return;
        }

        ViewGroup bannerContainer = params.getBannerContainer();
        if (bannerContainer == null) {
            return;
        }

        // The view is rendered before it is added to the hierarchy.
        nativeExpressAdView.render();

        // The wrapper is full-width with wrapped height and is centred in the container. The ad
        // view is centred inside the wrapper, so a narrower ad sits in the middle.
        FrameLayout hostLayout = new FrameLayout(activity);
        FrameLayout.LayoutParams hostLayoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        hostLayoutParams.gravity = Gravity.CENTER;
        bannerContainer.addView(hostLayout, hostLayoutParams);

        FrameLayout.LayoutParams adViewParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        adViewParams.gravity = Gravity.CENTER;
        hostLayout.addView(nativeExpressAdView, adViewParams);
        // The wrapper and the ad view are handed to AdViewRemoveHandle with destroyAdView as the
        // callback to run.
        AdViewRemoveHandle.regAdView(hostLayout, nativeExpressAdView, () -> {
            destroyAdView();
        });
    }

    /**
     * Releases the SDK view; the reference held in nativeExpressAdView is not cleared.
     */
    private void destroyAdView() {
        if (nativeExpressAdView != null) {
            nativeExpressAdView.destroy();
        }
    }
}
