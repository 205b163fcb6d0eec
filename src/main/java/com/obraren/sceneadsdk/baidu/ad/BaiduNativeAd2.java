/*
 * Adapts a Baidu NativeResponse to the SDK's NativeAd contract, passing through its title,
 * description, icon, images, brand name and logo. It also builds a lazily created XNativeView for
 * rich rendering. Click and exposure tracking starts in doRegister: the list overload finds a
 * container and hands the click views to registerViewForInteraction, whose callbacks record the
 * impression and forward clicks and shows through notifyAdClick and notifyAdShow. The single-view
 * overload wraps its view in a list and delegates only when a reflective method lookup on NativeAd
 * fails. The stored context is used only to build the advanced view.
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
import com.obraren.sceneadsdk.adcore.core.AdCoreManager;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.baiducore.R;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

import encoded.text.util.StringDecoder;

/**
 * 百度的原生广告
 */
public class BaiduNativeAd2 extends NativeAd<NativeResponse> {

    private Context context;

    public BaiduNativeAd2(Context context, NativeResponse nativeAdObj, IAdListener adListener) {
        super(nativeAdObj, adListener);
        this.context = context;
    }

    @Override
    public int getAdTag() {
        return R.mipmap.sceneadsdk_module_baidu_ad_logo;
    }

    @Override
    public String getAdTagUrl() {
        return mNativeAdObj.getBaiduLogoUrl();
    }

    @Override
    public String getBtnText() {
        // isIsApp treats only action type 2 as an app ad, and that choice picks which of the two
        // button string resources is loaded from the application's resources.
        int resId = isIsApp() ? R.string.baidu_ad_btn_ad_download : R.string.baidu_ad_btn_ad_detail;
        return AdCoreManager.getApplication().getResources().getString(resId);
    }

    private XNativeView advancedView;

    @Override
    public View getAdvancedView() {
        // Built once and reused on later calls, so every caller gets the same view, already bound
        // to this response and rendered.
        if (advancedView == null) {
            advancedView = new XNativeView(context);
            advancedView.setShowProgress(true); // 显示进度条
            advancedView.setProgressBarColor(Color.GRAY); // 修改进度条颜色
            advancedView.setProgressBackgroundColor(Color.BLACK); // 修改进度条背景颜色
            advancedView.setProgressHeightInDp(1); // 修改高度
            advancedView.setNativeItem(mNativeAdObj);
            advancedView.render();
        }
        return advancedView;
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
    public List<String> getImageUrlList() {
        // Built once and cached in the inherited field. A non-empty single image URL wins, and the
        // multi-picture list is used only when it is missing. The result holds either that one URL
        // or the whole multi list, or stays empty when neither exists.
        if (mImageUrlList == null) {
            mImageUrlList = new ArrayList<>();
            if (!TextUtils.isEmpty(mNativeAdObj.getImageUrl())) {
                mImageUrlList.add(mNativeAdObj.getImageUrl());
            } else if (mNativeAdObj.getMultiPicUrls() != null && mNativeAdObj.getMultiPicUrls().size() > 0) {
                mImageUrlList.addAll(mNativeAdObj.getMultiPicUrls());
            }
        }
        return mImageUrlList;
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
    public void unRegisterView() {

    }

    @Override
    public String getTitle() {
        return mNativeAdObj.getTitle();
    }

    @Override
    public boolean isIsApp() {
        return mNativeAdObj.getAdActionType() == 2;
    }

    @Override
    protected void doRegister(@NonNull final ViewGroup viewGroup, @NonNull final List<View> clickViewList) {
        // Returns without registering when there is no response or no click view, so no click or
        // show is ever reported for this ad.
        if (mNativeAdObj == null || clickViewList == null || clickViewList.size() <= 0) {
            return;
        }
        ViewGroup adContainer = viewGroup;
        // With no container given, the first click view is used if it is itself a ViewGroup,
        // otherwise its parent. If it has no parent, adContainer stays null and is passed on as
        // null.
        if (adContainer == null) {
            View scrollClickView = clickViewList.get(0);
            if (scrollClickView instanceof ViewGroup) {
                adContainer = (ViewGroup) scrollClickView;
            } else {
                if (scrollClickView.getParent() != null) {
                    adContainer = (ViewGroup) scrollClickView.getParent();
                }
            }
        }

        // Copied into a final local so the anonymous listener can pass it to recordImpression.
        final ViewGroup finalAdContainer = adContainer;
        // The same click list is passed twice, as both view-list arguments of the registration
        // call.
        mNativeAdObj.registerViewForInteraction(adContainer, clickViewList,
                clickViewList, new NativeResponse.AdInteractionListener() {
                    @Override
                    public void onAdClick() {
                        LogUtils.logw(null, StringDecoder.decode(""));
                        notifyAdClick();
                    }

                    @Override
                    public void onADExposureFailed(int i) {


                    }

                    @Override
                    public void onADExposed() {
                        LogUtils.logw(null, StringDecoder.decode(""));
                        // The impression is recorded against the resolved container before
                        // listeners are told the ad was shown.
                        mNativeAdObj.recordImpression(finalAdContainer);
                        notifyAdShow();
                    }

                    @Override
                    public void onADStatusChanged() {


                    }

                    @Override
                    public void onAdUnionClick() {

                    }
                });
    }

    @Override
    protected void doRegister(@NonNull ViewGroup viewGroup, @NonNull View clickView) {
        boolean canAdd = false;
        try {
            // Looks up a method declared directly on NativeAd, by a decoded name, that takes a
            // ViewGroup and a List. If it exists, canAdd becomes true and this method does nothing
            // further.
            NativeAd.class.getDeclaredMethod(StringDecoder.decode(""), ViewGroup.class, List.class);
            canAdd = true;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // Only when the lookup fails is the single view wrapped in a one-element list and
        // registered through the list overload.
        if (!canAdd) {
            LogUtils.logw(null, StringDecoder.decode(""));
            List<View> clickList = new ArrayList<>();
            clickList.add(clickView);
            doRegister(viewGroup, clickList);
        }

    }
}
