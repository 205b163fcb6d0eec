/*
 * Loads and shows a Csj splash ad, optionally in the small-icon style, where the splash can shrink
 * into a floating view. loadAfterInitNormalOrS2S builds a slot with buildAdSlot, gives the SDK up
 * to 5000 ms, stores the rendered ad in splashAd and maps its click, show and close callbacks onto
 * the IAdListener; a load or render failure moves to the next source. doShow puts the splash view
 * into the banner container and, when useIcon is set, binds a SplashClickEyeListener and the
 * shared SplashClickEyeManager. That manager's shown flag decides whether close handling resets
 * it.
 */
package com.obraren.sceneadsdk.bytedance;

import strings.codec.util.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.blankj.utilcode.util.ScreenUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdCoreManager;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.global.AdSourceType;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * 穿山甲开屏广告加载器
 */
public class CsjSplashAdWorker extends BiddingAdLoader {

    /**
     * Set in onSplashRenderSuccess; doShow, getAdvertisersInformation and getReflectionTarget read
     * it afterwards.
     */
    private CSJSplashAd splashAd;
    /**
     * Both this and splashHelper are set only by bindSplashClickEye and stay null in the non-icon
     * path.
     */
    private SplashClickEyeListener clickEyeListener;
    private SplashClickEyeManager splashHelper;

    /**
     * 应该使用开屏新样式，小图标样式
     */
    private final boolean useIcon;

    public CsjSplashAdWorker(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams params, String requestId) {
        super(context, adSource, positionConfigItem, adListener, params, requestId);

        // Read once here; the factory builds this worker only for a non-null position item, since
        // a null item maps to an ad type that no case matches.
        this.useIcon = positionConfigItem.isUseIcon();
    }

    /**
     * 绑定小图标悬浮View，设置点睛监听
     */
    private void bindSplashClickEye(Activity activity, CSJSplashAd ad, View canSplashClickEyeView) {
        // Binding is skipped when the ad or its splash view is missing, which leaves splashHelper
        // null.
        if (ad != null && canSplashClickEyeView != null) {

            clickEyeListener = new SplashClickEyeListener(activity, ad, params.getBannerContainer(),
                    canSplashClickEyeView, params.isShouldShowTTSplashAnim());
            ad.setSplashClickEyeListener(clickEyeListener);
            splashHelper = SplashClickEyeManager.getInstance();
            // The activity must be non-null here, since its window's decor view is handed to the
            // manager.
            splashHelper.bind(ad, canSplashClickEyeView, activity.getWindow().getDecorView());
        }
    }

    /**
     * Logs whether the floating view was shown and, only in debug builds, toasts when it was not;
     * in icon mode with no helper bound it does nothing.
     */
    private void showClickEyeStatus() {
        if (useIcon && splashHelper != null) {
            boolean isShown = splashHelper.isShown();
            String msg = StringDecoder.decode("") + isShown;
            LogUtils.logw(null, msg);
            if (AdCoreManager.isDebug() && !isShown) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        } else if (!useIcon) {
            LogUtils.logd(null, StringDecoder.decode(""));
        }
    }

    /**
     * 穿山甲开屏的广告位配置跟其他的不太一样（小图标开屏）
     */
    private AdSlot buildAdSlot() {
        AdSlot slot;

        if (useIcon) {   // 小图标开局
            // Starts at 1080x1920; a measured container replaces that, for example 720x400 gives
            // 720x400, and a container not yet laid out gives the app screen size. A null
            // container keeps 1080x1920.
            AdSlot.Builder builder = new AdSlot.Builder()
                    .setCodeId(positionId)
                    .setImageAcceptedSize(1080, 1920); // 走默认的，具体占位view的大小动态获取
            ViewGroup container = params.getBannerContainer();
            if (container != null) {
                int width = container.getWidth();
                int height = container.getHeight();
                if (width > 0 && height > 0) {
                    builder.setImageAcceptedSize(width, height);
                } else {
                    builder.setImageAcceptedSize(ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenHeight());
                }
            }
            // The bid price is attached only when one is present.
            if (!TextUtils.isEmpty(bidPrice)) {
                builder.withBid(bidPrice);
            }
            applyCsjConfig(builder);
            slot = builder.build();
        } else {
            // Non-icon splash uses the same slot builder as the other loaders.
            slot = createAdSlot();
        }

        return slot;
    }

    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        // Same reflective read as the draw-feed worker, but only one superclass up from the splash
        // ad's class.
        Field innerField = splashAd.getClass().getSuperclass().getDeclaredField(StringDecoder.decode(""));
        innerField.setAccessible(true);

        Object splashAdImpl = innerField.get(splashAd);
        Method infoMethod = splashAdImpl.getClass().getDeclaredMethod(StringDecoder.decode(""));

        return (JSONObject) infoMethod.invoke(splashAdImpl);
    }

    @Override
    protected void doShow(Activity activity) {
        // Nothing is shown unless the ad, params and banner container all exist.
        if (splashAd != null && params != null && params.getBannerContainer() != null) {
            // 显示广告
            splashAd.showSplashView(params.getBannerContainer());

            if (useIcon) { // 小图标就绪
                LogUtils.logw(AD_LOG_TAG, StringDecoder.decode(""));
                // The SDK's splash view becomes the view that may shrink into the floating icon.
                bindSplashClickEye(activity, splashAd, splashAd.getSplashView());
            } else {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }
        }
    }

    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceType.SPLASH;
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        AdSlot adSlot = buildAdSlot();

        TTAdNative adNative = createAdNative();

        // Passed to loadSplashAd as its wait timeout in milliseconds.
        final int waitTimeoutMillis = 5000;
        adNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            // Load success alone is ignored; the ad counts as loaded only after it renders.
            @Override
            public void onSplashLoadSuccess() {
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                // Stored before onAdLoaded so a show triggered from that callback finds the ad.
                splashAd = ad;

                // 填充三方ID
                fillRequestIds(ad.getMediaExtraInfo());

                if (adListener != null) {
                    adListener.onAdLoaded();
                }
                // The download listener is attached only for download-type ads.
                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ad.setDownloadListener(new AppDownloadListener(CsjSplashAdWorker.this));
                }

                ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdClick(CSJSplashAd ad) {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onAdClicked();
                        }
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + closeType);
                        // Logged before the listener callbacks, while the manager's shown flag is
                        // still current.
                        showClickEyeStatus();
                        // Close types 2 and 4 report onVideoFinish instead of onAdClosed; 1, 3 and
                        // any other value report onAdClosed.
                        switch (closeType) {
                            case 1:
                                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                                if (adListener != null) {
                                    adListener.onAdClosed();
                                }
                                break;
                            case 2:
                            case 4:
                                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                                if (adListener != null) {
                                    adListener.onVideoFinish();
                                }
                                break;
                            case 3:
                                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                                if (adListener != null) {
                                    adListener.onAdClosed();
                                }
                                break;
                            default:
                                if (adListener != null) {
                                    adListener.onAdClosed();
                                }
                                break;
                        }

                        // 若是未执行上面 ClickEye，则同样释放资源
                        boolean isShown = SplashClickEyeManager.getInstance().isShown();
                        // In icon mode, if the floating view never became ready, the shared
                        // manager is reset here because onSplashClickEyeClose will not run for it.
                        if (useIcon && !isShown) {
                            SplashClickEyeManager.getInstance().reset();
                        }
                    }

                    @Override
                    public void onSplashAdShow(CSJSplashAd ad) {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onAdShowed();
                        }
                    }
                });
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                // A render failure is handled like a load failure: next source, then a stat
                // joining code and message.
                loadNext();
                loadFailStat(error.getCode() + StringDecoder.decode("") + error.getMsg());

                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                loadNext();
                loadFailStat(error.getCode() + StringDecoder.decode("") + error.getMsg());
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }
        }, waitTimeoutMillis);
    }

    @Override
    protected String getBidId() {
        // Uses buildAdSlot so the token matches the icon or normal slot actually loaded; the two
        // trailing arguments go to the SDK unchanged.
        return TTAdSdk.getAdManager().getBiddingToken(buildAdSlot(), true, 3);
    }

    @Override
    protected Object getReflectionTarget() {
        // The splash ad, or null before it has rendered.
        return splashAd;
    }

    /**
     * 穿山甲小图标开屏点睛监听
     */
    public static class SplashClickEyeListener implements CSJSplashAd.SplashClickEyeListener {
        private final static String logTag = StringDecoder.decode("");

        /**
         * Held softly so the listener does not keep the activity alive; once it is cleared,
         * nothing is shown.
         */
        private SoftReference<Activity> activityRef;
        private CSJSplashAd splashAd;
        private ViewGroup bannerContainer;
        private View clickEyeView;
        private boolean showAnim = false;


        public SplashClickEyeListener(Activity activity, CSJSplashAd ad, ViewGroup container, View splashView, boolean anim) {
            activityRef = new SoftReference<>(activity);
            splashAd = ad;
            bannerContainer = container;
            clickEyeView = splashView;
            showAnim = anim;
        }

        @Override
        public void onSplashClickEyeReadyToShow(CSJSplashAd ad) {
            LogUtils.logd(logTag, StringDecoder.decode(""));
            // Marks the view as shown before any guard below, so close handling skips its reset
            // even if nothing ends up attached.
            SplashClickEyeManager.getInstance().setShown(true);

            showClickEyeWhenReady(ad);
        }

        @Override
        public void onSplashClickEyeClick() {
            LogUtils.logd(logTag, StringDecoder.decode(""));
        }

        @Override
        public void onSplashClickEyeClose() {
            // Closing the floating view always resets the shared manager.
            LogUtils.logd(logTag, StringDecoder.decode(""));
            // 释放资源
            SplashClickEyeManager splashHelper = SplashClickEyeManager.getInstance();
            // dismiss shown ClickEye view
            splashHelper.reset();
        }

        private void showClickEyeWhenReady(CSJSplashAd ad) {
            // Each guard ends quietly: a cleared activity, a missing ad or container, or the
            // animation turned off all leave the view unattached.
            if (activityRef.get() == null) {
                return;
            }

            if (splashAd == null) {
                return;
            }

            if (bannerContainer == null) {
                return;
            }

            if (!showAnim) {
                return;
            }

            SplashClickEyeManager splashHelper = SplashClickEyeManager.getInstance();
            SplashClickEyeManager.ClickEyeCallback callback = new SplashClickEyeManager.ClickEyeCallback() {
                @Override
                public void onMoveStart(int duration) {
                }

                @Override
                public void onMoveEnd() {
                    // When the move animation ends, the SDK draws its floating view in the
                    // container and the shared manager is reset.
                    ad.showSplashClickEyeView(bannerContainer);
                    SplashClickEyeManager.getInstance().reset();
                }
            };
            // Starts the move of the splash view into the container; the callback above finishes
            // the hand-over.
            splashHelper.attachToContainer(clickEyeView, bannerContainer, callback);
        }
    }

}
