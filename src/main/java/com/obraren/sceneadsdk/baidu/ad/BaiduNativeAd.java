/*
 * Wraps a Baidu NativeResponse as the SDK's generic native ad. The getters read title,
 * description, icon, logo and images straight from the response. The two doRegister overloads bind
 * host views so that Baidu's exposure and click callbacks become notifyAdShow and notifyAdClick.
 * The single-view overload forwards to the list overload only when NativeAd does not declare the
 * method looked up by reflection. getAdvancedView builds and caches a video view only for ads with
 * a video URL and a positive duration, and getImageUrlList builds its list on the first call and
 * keeps it.
 */
package com.obraren.sceneadsdk.baidu.ad;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.XNativeView;
import com.obraren.sceneadsdk.adcore.ad.data.result.NativeAd;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.core.AdCoreManager;
import com.obraren.sceneadsdk.baiducore.R;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

import strings.codec.util.StringDecoder;

/**
 * 百度原生广告
 */
public class BaiduNativeAd extends NativeAd<NativeResponse> {

    /**
     * Video view built lazily by getAdvancedView and reused on later calls; it stays null for ads
     * without playable video.
     */
    protected XNativeView adView;
    /**
     * Context taken from the constructor and used only to build adView; the button text uses
     * AdCoreManager's context instead.
     */
    private final Context context;

    public BaiduNativeAd(Context context, NativeResponse nativeAdObj, IAdListener listener) {
        super(nativeAdObj, listener);
        this.context = context;
    }

    @Override
    public void unRegisterView() {

    }

    @Override
    protected void doRegister(@NonNull ViewGroup container, @NonNull View view) {
        // 基类已声明对应方法时不再手动转发
        boolean isMethodExist = false;
        try {
            // Looks up, by decoded name, a method declared on NativeAd itself that takes a
            // ViewGroup and a List. getDeclaredMethod ignores inherited methods, so only
            // NativeAd's own declaration counts, and when it is found this overload does nothing
            // further.
            NativeAd.class.getDeclaredMethod(StringDecoder.decode(""), ViewGroup.class, List.class);
            isMethodExist = true;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // When the method is missing, the single view is wrapped in a one-element list so both
        // overloads share one registration path.
        if( !isMethodExist ) {
            LogUtils.logw( null, StringDecoder.decode("") );
            List<View> views = new ArrayList<>();
            views.add( view );
            doRegister( container, views);
        }
    }

    @Override
    protected void doRegister(@NonNull ViewGroup container, @NonNull List<View> views) {
        // With no ad object or no views there is nothing to bind, so the call is a silent no-op.
        if(mNativeAdObj == null || views == null || views.size() <= 0) {
            return;
        }
        final View anchorView;
        // With no container given, the first view stands in: a ViewGroup is used itself, otherwise
        // its parent is used; a plain view with no parent leaves both container and anchorView
        // null.
        if(container == null) {
            View view = views.get(0);
            if(view instanceof ViewGroup) {
                container = (ViewGroup) view;
                anchorView = container;
            } else if(view.getParent() != null) {
                container = (ViewGroup) view.getParent();
                anchorView = container;
            } else  {
                anchorView = null;
            }

        } else {
            anchorView = container;
        }
        // The same list fills both list arguments, so every registered view plays both roles.
        mNativeAdObj.registerViewForInteraction(container,
                views,
                views,
                new NativeResponse.AdInteractionListener() {

                    @Override
                    public void onADStatusChanged() {
                        LogUtils.logw( null, StringDecoder.decode("") );
                    }

                    @Override
                    public void onAdUnionClick() {
                        LogUtils.logw( null, StringDecoder.decode("") );
                    }

                    @Override
                    public void onADExposed() {
                        LogUtils.logw( null, StringDecoder.decode("") );
                        // The impression is recorded against the resolved anchor before the
                        // generic show notification fires.
                        mNativeAdObj.recordImpression( anchorView );
                        notifyAdShow();
                    }

                    @Override
                    public void onADExposureFailed(int i) {

                    }

                    @Override
                    public void onAdClick() {
                        LogUtils.logw( null, StringDecoder.decode("") );
                        notifyAdClick();
                    }
                });
    }

    @Override
    public String getDescription() {
        return mNativeAdObj.getDesc();
    }

    @Override
    public boolean isIsApp() {
        // Action type 2 is treated as an app ad, which switches getBtnText to the download label.
        return mNativeAdObj.getAdActionType() == 2;
    }

    @Override
    public String getIconUrl() {
        return mNativeAdObj.getIconUrl();
    }

    @Override
    public int getAdTag() {
        return R.mipmap.sceneadsdk_module_baidu_ad_logo;
    }

    @Override
    public String getAdTagUrl() {
        LogUtils.logi( null, StringDecoder.decode("") + mNativeAdObj.getBaiduLogoUrl() );
        return mNativeAdObj.getBaiduLogoUrl();
    }

    @Override
    public String getBtnText() {
        // For example, action type 2 gives baidu_ad_btn_ad_download, and any other type gives
        // baidu_ad_btn_ad_detail.
        int resId = isIsApp() ? R.string.baidu_ad_btn_ad_download : R.string.baidu_ad_btn_ad_detail;
        return AdCoreManager.getContext().getResources().getString(resId);
    }

    @Override
    public String getTitle() {
        return mNativeAdObj.getTitle();
    }

    @Override
    public String getSource() {
        return mNativeAdObj.getBrandName();
    }

    @Override
    public String getSourceType() {
        return StringDecoder.decode("");
    }

    @Override
    public View getAdvancedView() {
        // A missing video URL, or a duration of zero or less, means there is no advanced view and
        // callers get null.
        if(TextUtils.isEmpty(mNativeAdObj.getVideoUrl()) || mNativeAdObj.getDuration()<=0){
            LogUtils.logi(null,StringDecoder.decode(""));
            return null;
        }
        // The view is built only once: the progress bar is shown gray on black and 1 dp tall, then
        // the view is bound to the response and rendered.
        if(adView == null) {
            adView = new XNativeView(context);
            //设置进度条
            adView.setShowProgress(true);
            adView.setProgressBarColor(Color.GRAY);
            adView.setProgressBackgroundColor(Color.BLACK);
            adView.setProgressHeightInDp(1);

            adView.setNativeItem(mNativeAdObj);
            adView.render();
        }
        return adView;
    }

    @Override
    public List<String> getImageUrlList() {
        // The list is computed on the first call and cached. A single image URL wins over the
        // multi-picture list, so image "a" with pictures [b, c] yields [a]; with neither, an empty
        // list is cached.
        if(mImageUrlList == null) {
            mImageUrlList = new ArrayList<>();
            if(!TextUtils.isEmpty(mNativeAdObj.getImageUrl())) {
                mImageUrlList.add(mNativeAdObj.getImageUrl());
            } else if(mNativeAdObj.getMultiPicUrls() != null && mNativeAdObj.getMultiPicUrls().size() > 0) {
                mImageUrlList.addAll(mNativeAdObj.getMultiPicUrls());
            }
        }
        return mImageUrlList;
    }
}
