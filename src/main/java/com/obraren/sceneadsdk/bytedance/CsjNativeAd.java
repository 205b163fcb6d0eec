/*
 * Adapts a TTNativeAd to the shared NativeAd model so generic render code can read its title,
 * images, button text and click behaviour. Registering views hands the clickable views to the
 * SDK's registerViewForInteraction and turns its click, creative-click and show callbacks into
 * notifyAdClick and notifyAdShow. A download listener tied to the owning AdLoader is attached at
 * the same time. Getters read straight from the wrapped ad, except image URLs, which are cached in
 * mImageUrlList after the first call.
 */
package com.obraren.sceneadsdk.bytedance;

import strings.codec.util.StringDecoder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.obraren.sceneadsdk.adcore.ad.data.result.NativeAd;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.csjcore.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 穿山甲原生广告实体类
 */
public class CsjNativeAd extends NativeAd<TTNativeAd> {

    /**
     * The owning loader, handed to AppDownloadListener when views are registered.
     */
    private AdLoader adLoader;

    public CsjNativeAd(TTNativeAd nativeAdObj, IAdListener adListener, AdLoader adLoader) {
        super(nativeAdObj, adListener);
        this.adLoader = adLoader;
    }

    @Override
    public void doRegister(@NonNull ViewGroup parentView, @NonNull View targetView) {
        // Uses reflection to check whether NativeAd declares a method with the decoded name taking
        // (ViewGroup, List). When it does, this override registers nothing itself.
        boolean hasChildReg = false;
        try {
            NativeAd.class.getDeclaredMethod(StringDecoder.decode(""), ViewGroup.class, List.class);
            hasChildReg = true;

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // If that method is absent, a warning is logged and the single target view is wrapped in a
        // list for the list-based registration.
        if (!hasChildReg) {
            LogUtils.logw(null, StringDecoder.decode(""));
            List<View> registerViews = new ArrayList<>();
            registerViews.add(targetView);
            doRegister(parentView, registerViews);
        }
    }

    @Override
    protected void doRegister(@NonNull ViewGroup parentView, @NonNull List<View> clickViews) {
        // No-op when the wrapped ad is missing or there is no click view.
        if (mNativeAdObj == null || clickViews == null || clickViews.size() <= 0) {
            return;
        }

        // A null parent is derived from the first click view: that view itself if it is a
        // ViewGroup, otherwise its parent, otherwise null.
        if (parentView == null) {
            View view = clickViews.get(0);
            if (view instanceof ViewGroup) {
                parentView = (ViewGroup) view;
            } else if (view.getParent() != null) {
                parentView = (ViewGroup) view.getParent();
            } else {
                parentView = null;
            }
        }

        //可以被点击的view, 也可以把convertView放进来意味item可被点击
        List<View> clickViewList = new ArrayList<>(clickViews);
        //触发创意广告的view（点击下载或拨打电话）
        List<View> creativeViewList = new ArrayList<>(clickViews);
        //填充下载监听
        mNativeAdObj.setDownloadListener(new AppDownloadListener(adLoader));
        //调用TTNativeAd.AdInteractionListener接口，返回广告事件
        mNativeAdObj.registerViewForInteraction(parentView, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                //广告被点击事件
                notifyAdClick();
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                // 广告显示事件
                notifyAdShow();
            }

            // A creative-area click is reported with the same notifyAdClick as a plain click, so
            // both count as clicks.
            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                // 在广告创意区域被点击事件
                notifyAdClick();
            }
        });
    }

    @Override
    public int getAdTag() {
        return R.drawable.sceneadsdk_module_csj_ad_tag;
    }

    @Override
    public View getAdvancedView() {
        return mNativeAdObj.getAdView();
    }

    @Override
    public String getBtnText() {
        // An empty or null button text is replaced with a decoded default, so callers always get a
        // value.
        String btnText = mNativeAdObj.getButtonText();
        if (TextUtils.isEmpty(btnText)) {
            btnText = StringDecoder.decode("");
        }
        return btnText;
    }

    @Override
    public String getDescription() {
        return mNativeAdObj.getDescription();
    }

    @Override
    public String getIconUrl() {
        // Returns null when the ad has no icon.
        TTImage icon = mNativeAdObj.getIcon();
        if (icon != null) {
            return icon.getImageUrl();
        }
        return null;
    }

    @Override
    public List<String> getImageUrlList() {
        // Built once on the first call: a null SDK image list gives an empty list, not null, and
        // later calls return the same cached list.
        if (mImageUrlList == null) {
            mImageUrlList = new ArrayList<>();

            List<TTImage> imageList = mNativeAdObj.getImageList();
            if (imageList != null) {
                for (TTImage image : imageList) {
                    mImageUrlList.add(image.getImageUrl());
                }
            }
        }
        return mImageUrlList;
    }

    @Override
    public String getSource() {
        return mNativeAdObj.getSource();
    }

    @Override
    public String getTitle() {
        return mNativeAdObj.getTitle();
    }

    @Override
    public boolean isIsApp() {
        // True only for the download interaction type.
        return mNativeAdObj.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD;
    }

    @Override
    public String getSourceType() {
        // A fixed decoded identifier for this ad source.
        return StringDecoder.decode("");
    }

    @Override
    public void unRegisterView() {
        // Destroys the wrapped SDK ad and ignores any exception, so the ad is not usable after
        // this.
        try {
            mNativeAdObj.destroy();
        } catch (Exception e) {
            // ignore
        }
    }
}
