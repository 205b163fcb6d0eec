/*
 * Requests one muted Kuaishou feed ad, optionally sized to the caller's container width, and later
 * adds its view to that container. loadAfterInitNormalOrS2S prepares the scene builder and hands
 * loadFeedAd to loadWhenSdkReady. The load callback stores feedAd and feedListener, which doShow
 * needs. Errors and empty results call loadNext and then loadFailStat.
 */
package com.obraren.sceneadsdk.kuaishoucore.ad;

import strings.codec.util.StringDecoder;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 信息流广告加载类
 *
 */
public class FeedAdLoader extends KuaishouAdLoader {

    private KsFeedAd feedAd;
    private KsFeedAd.AdInteractionListener feedListener;

    public FeedAdLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem adPositionItem, IAdListener adListener, AdWorkerParams adWorkerParams, String adUnitId) {
        super(context, adSource, adPositionItem, adListener, adWorkerParams, adUnitId);
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        final KsScene.Builder builder = createSceneBuilder();
        // Asks for a single ad; the callback reads only the first entry anyway.
        builder.adNum(1);

        //如果调用方传递了容器且宽度不为0，则使用传递的容器的宽度
        if (params != null && params.getBannerContainer() != null) {
            int width = params.getBannerContainer().getWidth();
            // getWidth returns 0 for a view that has not been laid out yet, and then the builder
            // keeps its default width. For example, a container measured at 1080 pixels gives
            // width(1080).
            if (width != 0) {
                builder.width(width);
            }
        }

        // The lambda captures the builder, so build runs only when loadFeedAd is called, after the
        // settings above.
        loadWhenSdkReady(() -> loadFeedAd(builder));
    }

    private void loadFeedAd(KsScene.Builder builder) {
        //使用默认的方式加载广告
        KsAdSDK.getLoadManager().loadConfigFeedAd(builder.build(), new KsLoadManager.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + code + StringDecoder.decode("") + msg);
                loadNext();
                loadFailStat(code + StringDecoder.decode("") + msg);
            }

            @Override
            public void onFeedAdLoad(@Nullable List<KsFeedAd> dataList) {

                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode(""));
                // Null, empty and null-first results all count as no fill.
                if (dataList == null || dataList.size() <= 0 || dataList.get(0) == null) {
                    //暂无广告
                    loadNext();
                    loadFailStat(StringDecoder.decode(""));
                    return;
                }
                feedAd = dataList.get(0);
                //设置音频状态
                feedAd.setVideoSoundEnable(false);
                //广告曝光及点击监听
                feedListener = new KsFeedAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdShow() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onAdShowed();
                        }
                    }

                    // A dislike is reported to adListener as a close.
                    @Override
                    public void onDislikeClicked() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onAdClosed();
                        }
                    }

                    // The download tip dialog events are accepted and ignored.
                    @Override
                    public void onDownloadTipsDialogDismiss() {

                    }

                    @Override
                    public void onDownloadTipsDialogShow() {

                    }
                };
                feedAd.setAdInteractionListener(feedListener);

                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    @Override
    protected void doShow(Activity activity) {
        if (feedAd == null || activity == null) {
            return;
        }
        //如果广告视图已经在某个父容器中了，跳过（可能出现无法把广告展示到调用方传递的容器中）
        if (feedAd.getFeedView(activity).getParent() != null) {
            return;
        }

        if (params == null || params.getBannerContainer() == null) {
            return;
        }
        // Reattaches the stored listener before the view is added.
        feedAd.setAdInteractionListener(feedListener);
        params.getBannerContainer().addView(feedAd.getFeedView(activity));
    }

    @Override
    protected Object getAdvertisersInformation() throws Throwable {
        // feedAd must be loaded, or getClass throws to the caller. Unlike the draw and splash
        // loaders, this returns the raw field value without unwrapping a template.
        Field adField = feedAd.getClass().getDeclaredField(StringDecoder.decode(""));
        adField.setAccessible(true);
        return adField.get(feedAd);
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }

}
