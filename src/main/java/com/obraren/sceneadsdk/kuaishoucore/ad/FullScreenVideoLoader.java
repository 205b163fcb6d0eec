/*
 * Loads one Kuaishou full-screen video ad and shows it in portrait on the given activity.
 * loadAfterInitNormalOrS2S passes loadFullScreenAd to loadWhenSdkReady. The load callback keeps
 * the first ad in fullScreenAd and reports onAdLoaded. doShow then installs an interaction
 * listener that turns SDK playback events into adListener calls, and starts playback. Load errors
 * and empty results both call loadNext and then loadFailStat.
 */
package com.obraren.sceneadsdk.kuaishoucore.ad;

import strings.codec.util.StringDecoder;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 快手全屏视频广告加载类
 *
 */
public class FullScreenVideoLoader extends KuaishouAdLoader {

    /**
     * Null until a load succeeds; while it is null, doShow does nothing.
     */
    private KsFullScreenVideoAd fullScreenAd;

    public FullScreenVideoLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem adPositionItem, IAdListener adListener, AdWorkerParams adWorkerParams, String adUnitId) {
        super(context, adSource, adPositionItem, adListener, adWorkerParams, adUnitId);
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        loadWhenSdkReady(this::loadFullScreenAd);
    }

    /**
     * 拉去全屏视频广告
     */
    private void loadFullScreenAd() {
        //使用默认的方式请求广告
        KsScene scene = createSceneBuilder().build();

        KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene, new KsLoadManager.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + code + StringDecoder.decode("") + msg);

                loadNext();
                loadFailStat(code + StringDecoder.decode("") + msg);
            }

            @Override
            public void onFullScreenVideoAdLoad(@Nullable List<KsFullScreenVideoAd> list) {
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode(""));

                // Null, empty and null-first results all count as no fill.
                if (list == null || list.size() <= 0 || list.get(0) == null) {
                    //暂无广告
                    loadNext();
                    loadFailStat(StringDecoder.decode(""));
                    return;
                }
                fullScreenAd = list.get(0);

                // No interaction listener is attached here; doShow attaches one right before
                // playback.
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            // Left empty; only onFullScreenVideoAdLoad stores the ad.
            @Override
            public void onFullScreenVideoResult(@Nullable List<KsFullScreenVideoAd> list) {
            }
        });
    }

    @Override
    protected void doShow(Activity activity) {
        // Showing also needs isAdEnable to be true, or the call returns without reporting a
        // failure. showLandscape(false) keeps playback in portrait, and a fresh listener is
        // attached on each show.
        if (fullScreenAd != null && fullScreenAd.isAdEnable() && activity != null) {

            //设置全屏播放配置
            KsVideoPlayConfig playConfig = new KsVideoPlayConfig.Builder().showLandscape(false).build();

            //设置视频播放状态监听器
            fullScreenAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdClicked() {
                    LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                    if (adListener != null) {
                        adListener.onAdClicked();
                    }
                }

                @Override
                public void onPageDismiss() {
                    LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                    // Dismissing the page reports onRewardFinish before onAdClosed, so listeners
                    // see the finish event first.
                    if (adListener != null) {
                        adListener.onRewardFinish();
                        adListener.onAdClosed();
                    }
                }

                @Override
                public void onSkippedVideo() {
                    LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                    if (adListener != null) {
                        adListener.onSkippedVideo();
                    }
                }

                @Override
                public void onVideoPlayEnd() {
                    // The end of playback maps to onVideoFinish, which is separate from the close
                    // reported on dismiss.
                    LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                    if (adListener != null) {
                        adListener.onVideoFinish();
                    }
                }

                @Override
                public void onVideoPlayError(int what, int extra) {
                    // Playback errors only log what and extra; nothing is reported to adListener.
                    LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + what + StringDecoder.decode("") + extra);
                }

                @Override
                public void onVideoPlayStart() {
                    LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                    // Exposure is counted when the video starts, not when the page opens.
                    if (adListener != null) {
                        adListener.onAdShowed();
                    }
                }
            });

            //显示广告
            fullScreenAd.showFullScreenVideoAd(activity, playConfig);
        }
    }

    @Override
    protected Object getAdvertisersInformation() throws Throwable {
        // fullScreenAd must be loaded, or getClass throws to the caller. The field value is
        // returned as it is.
        Field adField = fullScreenAd.getClass().getDeclaredField(StringDecoder.decode(""));
        adField.setAccessible(true);
        return adField.get(fullScreenAd);
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }

    @Override
    protected boolean isVideo() {
        return true;
    }

}
