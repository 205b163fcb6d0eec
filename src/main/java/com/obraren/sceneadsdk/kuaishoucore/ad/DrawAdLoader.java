/*
 * Loads one Kuaishou draw video ad through the SDK load manager and later adds its view to the
 * caller's container. loadAfterInitNormalOrS2S hands loadDrawAd to loadWhenSdkReady. The load
 * callback keeps the first ad in drawAd and builds drawListener, which forwards clicks and
 * exposures to adListener. doShow and getAdvertisersInformation both need a successful load first.
 * Every failure path calls loadNext and then loadFailStat.
 */
package com.obraren.sceneadsdk.kuaishoucore.ad;

import strings.codec.util.StringDecoder;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 快手draw视频广告加载类
 *
 */
public class DrawAdLoader extends KuaishouAdLoader {

    /**
     * Set only by a successful load. While it is null, doShow returns without doing anything.
     */
    private KsDrawAd drawAd;
    /**
     * Kept in a field so doShow can reattach the same listener before adding the view.
     */
    private KsDrawAd.AdInteractionListener drawListener;

    public DrawAdLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem adPositionItem, IAdListener adListener, AdWorkerParams adWorkerParams, String adUnitId) {
        super(context, adSource, adPositionItem, adListener, adWorkerParams, adUnitId);
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        // The request is not issued here directly; loadDrawAd is passed as a method reference to
        // loadWhenSdkReady.
        loadWhenSdkReady(this::loadDrawAd);
    }

    private void loadDrawAd() {
        //使用默认的方式加载广告
        KsAdSDK.getLoadManager().loadDrawAd(createSceneBuilder().build(), new KsLoadManager.DrawAdListener() {
            @Override
            public void onDrawAdLoad(@Nullable List<KsDrawAd> list) {
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode(""));
                // A null list, an empty list and a null first element all count as no fill. Only
                // the first ad is used, so any extra entries are ignored.
                if (list == null || list.size() <= 0 || list.get(0) == null) {
                    //暂无广告
                    loadNext();
                    loadFailStat(StringDecoder.decode(""));
                    return;
                }
                drawAd = list.get(0);
                // Only click and show events reach adListener; the video playback callbacks below
                // just log.
                drawListener = new KsDrawAd.AdInteractionListener() {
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

                    @Override
                    public void onVideoPlayEnd() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                    }

                    @Override
                    public void onVideoPlayError() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                    }

                    @Override
                    public void onVideoPlayPause() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                    }

                    @Override
                    public void onVideoPlayResume() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                    }

                    @Override
                    public void onVideoPlayStart() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                    }
                };
                drawAd.setAdInteractionListener(drawListener);
                // onAdLoaded fires only after drawAd and its listener are in place, so a show
                // triggered from this callback finds both ready.
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onError(int code, String msg) {
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + code + StringDecoder.decode("") + msg);
                // Mirrors the empty-result path: move on to the next source, then record the code
                // and message joined into one string.
                loadNext();
                loadFailStat(code + StringDecoder.decode("") + msg);
            }
        });
    }

    @Override
    protected void doShow(Activity activity) {
        if (drawAd == null || activity == null) {
            return;
        }
        //如果广告视图已经在某个父容器中了，跳过（可能出现无法把广告展示到调用方传递的容器中）
        if (drawAd.getDrawView(activity).getParent() != null) {
            return;
        }

        if (params == null || params.getBannerContainer() == null) {
            return;
        }

        // Reattaches drawListener before the view goes into the container.
        drawAd.setAdInteractionListener(drawListener);
        params.getBannerContainer().addView(drawAd.getDrawView(activity));
    }

    @Override
    protected Object getAdvertisersInformation() throws Throwable {
        // A null drawAd makes getClass throw, and the throws Throwable signature passes that to
        // the caller. The field is looked up on the ad's runtime class.
        Field adField = drawAd.getClass().getDeclaredField(StringDecoder.decode(""));
        adField.setAccessible(true);
        AdTemplate adTemplate = (AdTemplate) adField.get(drawAd);
        // Returns the template's first AdInfo, or null when the field holds no template or its
        // list is empty.
        if (adTemplate != null && adTemplate.adInfoList.size() > 0) {
            return adTemplate.adInfoList.get(0);
        }
        return null;
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }
}
