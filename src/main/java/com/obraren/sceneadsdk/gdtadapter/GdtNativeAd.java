/*
 * Wraps a loaded unified native ad as the core NativeAd type, exposing its title, description,
 * icon and image URLs and binding it to the host's views. Registration runs through the list form
 * of doRegister: it finds or creates a NativeAdContainer around the host container, binds the ad
 * with the click views, forwards exposure and click events to the base class's notify methods and
 * reports ad errors to StatisticsManager. For video ads getAdvancedView must be called before
 * registration, since the MediaView it creates is what doRegister binds playback to.
 * unRegisterView destroys the wrapped ad object.
 */
package com.obraren.sceneadsdk.gdtadapter;

import app.text.codec.StringDecoder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.obraren.sceneadsdk.adcore.ad.data.result.NativeAd;
import com.obraren.sceneadsdk.adcore.core.AdCoreManager;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.utils.graphics.PxUtils;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * gdt广告
 */
public class GdtNativeAd extends NativeAd<NativeUnifiedADData> {

    /**
     * 15 dp converted to pixels once at class load; used as the width and height of the invisible
     * click placeholder.
     */
    private final static int AD_MARGIN_PX = PxUtils.dip2px(15.0F);

    private final String adPositionId;
    private final String sceneId;
    private final String adSourceId;
    private MediaView mediaView;
    /**
     * Optional playback settings; when still null at bind time a default VideoOption is built and
     * kept here.
     */
    private VideoOption videoOption;

    public GdtNativeAd(NativeUnifiedADData ad, String adPositionId, String sceneId, String adSourceId, IAdListener adListener) {
        this(ad, null, adPositionId, sceneId, adSourceId, adListener);
    }

    public GdtNativeAd(NativeUnifiedADData ad, VideoOption videoOption, String adPositionId, String sceneId, String adSourceId, IAdListener adListener) {
        super(ad, adListener);
        this.adPositionId = adPositionId;
        this.sceneId = sceneId;
        this.adSourceId = adSourceId;
        this.videoOption = videoOption;
    }

    @Override
    public int getAdTag() {
        return 0;
    }

    @Override
    public String getTitle() {
        // Prefers the app name from getAppMiitInfo when present and non-empty, otherwise falls
        // back to the ad title.
        if (mNativeAdObj.getAppMiitInfo() != null && !TextUtils.isEmpty(mNativeAdObj.getAppMiitInfo().getAppName())) {
            return mNativeAdObj.getAppMiitInfo().getAppName();
        }
        return mNativeAdObj.getTitle();
    }

    @Override
    public String getDescription() {
        return mNativeAdObj.getDesc();
    }

    @Override
    public String getIconUrl() {
        return mNativeAdObj.getIconUrl();
    }

    @Override
    public String getSource() {
        // Returns the raw title, so it can differ from getTitle when an app name is available.
        return mNativeAdObj.getTitle();
    }


    @Override
    protected void doRegister(@NonNull ViewGroup container, @NonNull View view) {
        // Looks up, by reflection, a decoded method name on NativeAd taking (ViewGroup, List);
        // only when that lookup throws NoSuchMethodException does this wrap the single view in a
        // list and call the list overload itself.
        boolean isMethodExist = false;
        try {
            NativeAd.class.getDeclaredMethod(StringDecoder.decrypt(""), ViewGroup.class, List.class);
            isMethodExist = true;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        if (!isMethodExist) {
            LogUtils.logw(null, StringDecoder.decrypt(""));
            List<View> clickViews = new ArrayList<>();
            clickViews.add(view);
            doRegister(container, clickViews);
        }
    }

    @Override
    protected void doRegister(@NonNull ViewGroup container, @NonNull List<View> clickViews) {
        if (container == null && clickViews != null && clickViews.size() > 0) {
            return;
        }

        Context context = container.getContext();
        // A NativeAdContainer found among the container's ancestors is reused, and the caller's
        // views are then bound directly.
        NativeAdContainer adContainer = findAdContainer(container);
        List<View> bindViews = clickViews;
        // Without one, a full-size container is added inside the host container and only a 15 dp
        // placeholder is bound as the click view; the first caller view forwards its taps to that
        // placeholder, so clickViews must be non-empty here or get(0) throws.
        if (adContainer == null) {
            adContainer = new NativeAdContainer(context);
            container.addView(adContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View clickHolder = new View(context);
            bindViews = new ArrayList<>();
            bindViews.add(clickHolder);
            adContainer.addView(clickHolder, AD_MARGIN_PX, AD_MARGIN_PX);
            // 点击第一个view时转为点击容器内的占位view
            clickViews.get(0).setOnClickListener((v) -> performClick(clickHolder, v));
        }
        // Logs a decoded prefix plus the number of caller views, not the number of bound views.
        LogUtils.logi(null, StringDecoder.decrypt("") + clickViews.size());
        mNativeAdObj.bindAdToView(context, adContainer, null, bindViews);
        // The listener is set after binding; exposure and click map to notifyAdShow and
        // notifyAdClick, and errors are recorded as stat type 1 with this ad's position, scene and
        // source ids.
        mNativeAdObj.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                notifyAdShow();
            }

            @Override
            public void onADClicked() {
                notifyAdClick();
            }

            @Override
            public void onADError(AdError adError) {
                // The error text is the error code, a decoded separator, then the SDK's message.
                String errorMessage = adError.getErrorCode() + StringDecoder.decrypt("") + adError.getErrorMsg();
                StatisticsManager.getIns(AdCoreManager.getApplication()).doAdErrorStat(1, adPositionId, sceneId, adSourceId, errorMessage);
            }

            @Override
            public void onADStatusChanged() {

            }
        });
        // Video is bound only if getAdvancedView already created the MediaView; every media
        // callback below is empty, so playback events are not forwarded.
        if (mediaView != null) {
            if (videoOption == null) {
                videoOption = new VideoOption.Builder().build();
            }
            mNativeAdObj.bindMediaView(mediaView, videoOption, new NativeADMediaListener() {
                @Override
                public void onVideoInit() {

                }

                @Override
                public void onVideoLoading() {

                }

                @Override
                public void onVideoReady() {

                }

                @Override
                public void onVideoLoaded(int videoDuration) {

                }

                @Override
                public void onVideoStart() {

                }

                @Override
                public void onVideoPause() {

                }

                @Override
                public void onVideoResume() {

                }

                @Override
                public void onVideoCompleted() {

                }

                @Override
                public void onVideoError(AdError adError) {

                }

                @Override
                public void onVideoStop() {

                }

                @Override
                public void onVideoClicked() {

                }
            });
        }
    }

    /**
     * 找到广告容器View
     */
    private NativeAdContainer findAdContainer(ViewGroup view) {
        // With i running 0 through 5, at most six ancestors are checked, starting at the parent;
        // for example a NativeAdContainer four levels up is found on the fourth check, and a null
        // parent ends the search early.
        final int MAX_FIND_COUNT = 5;
        ViewParent parent = view.getParent();
        for (int i = 0; i <= MAX_FIND_COUNT; i++) {
            if (parent instanceof NativeAdContainer) {
                return (NativeAdContainer) parent;
            }

            if (parent != null) {
                parent = parent.getParent();
            } else {
                break;
            }
        }
        return null;
    }

    /**
     * 该方法只为触发gdt广告的点击
     */
    private static void performClick(View clickHolder, View view) {
        // Only clickHolder is acted on, so a tap on the caller's first view reaches the view the
        // ad was bound to.
        clickHolder.performClick();
    }

    @Override
    public View getAdvancedView() {
        // Pattern type 2 gets a MediaView, created once on the application context and reused on
        // later calls; any other pattern type returns null, and doRegister then binds no video.
        if (mNativeAdObj.getAdPatternType() == 2) {
            if (mediaView == null) {
                mediaView = new MediaView(AdCoreManager.getApplication());
            }
            return mediaView;
        }
        return null;
    }

    @Override
    public boolean isIsApp() {
        return mNativeAdObj.isAppAd();
    }

    @Override
    public void unRegisterView() {
        // Any exception thrown by destroy is caught here, so this call never throws from it.
        if (mNativeAdObj != null) {
            try {
                mNativeAdObj.destroy();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public List<String> getImageUrlList() {
        // Built once and cached in the base field: a copy of the image list if it is non-empty,
        // otherwise a one-element list holding getImgUrl.
        if (mImageUrlList == null) {
            mImageUrlList = new ArrayList<>();
            List<String> imgList = mNativeAdObj.getImgList();
            if (imgList != null && !imgList.isEmpty()) {
                mImageUrlList.addAll(imgList);
            } else {
                mImageUrlList.add(mNativeAdObj.getImgUrl());
            }
        }
        return mImageUrlList;
    }

    @Override
    public String getSourceType() {
        // Returns a decoded constant, as getBtnText does below.
        return StringDecoder.decrypt("");
    }

    @Override
    public String getBtnText() {
        return StringDecoder.decrypt("");
    }
}
