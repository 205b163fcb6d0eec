/*
 * Loads a native ad from the GDT SDK, wraps the first returned item in a GdtNativeAd, and shows it
 * with renderNativeInteraction. loadAfterInitNormalOrS2S builds a NativeUnifiedAD request for a
 * single ad. Its listener stores the item in nativeUnifiedAd and the wrapper in the inherited
 * nativeAdData, and doShow, the bid notices, onResume and onDestroy then act on those fields.
 * Unlike the full-screen workers, it loads with the application context, so no Activity check is
 * made.
 */
package com.obraren.sceneadsdk.gdtadapter;

import strings.encoded.decoder.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.listener.AdListenerWrapper;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 原生类型广告
 */
public class GdtNativeAdWorker extends GdtAdLoaderBase {


    /**
     * The raw SDK item taken from the first ad of the last successful load; null until then.
     */
    private NativeUnifiedADData nativeUnifiedAd;

    public GdtNativeAdWorker(Context context, final AdSource info, PositionConfigBean.PositionConfigItem positionConfigItem,
                             IAdListener listener, AdWorkerParams adWorkerParams, String adId) {
        super(context, info, positionConfigItem, listener, adWorkerParams, adId);
    }

    @Override
    protected JSONObject getAdvertisersInformation()  throws Throwable{
        // Follows two private fields of the SDK item by reflection to its advertiser JSON, with
        // the last read made on the superclass of the inner object's class. A null at any step
        // throws.
        Object data = ReflectUtils.getFieldValue(nativeUnifiedAd, nativeUnifiedAd.getClass(), StringDecoder.decode(""));
        Object inner = ReflectUtils.getFieldValue(data, data.getClass(), StringDecoder.decode(""));
        return (JSONObject) ReflectUtils.getFieldValue(inner, inner.getClass().getSuperclass(), StringDecoder.decode(""));
    }

    @Override
    public boolean isSupportCache() {
        return true;
    }

    @Override
    protected void doShow(Activity activity) {
        if(nativeAdData != null) {
            // The onAdShowed override only calls super, so it adds nothing to the wrapper's
            // behaviour.
            nativeAdData.setAdListener(new AdListenerWrapper(adListener, null) {
                @Override
                public void onAdShowed() {
                    super.onAdShowed();

                }
            });
        }

        // Rendering is called whether or not nativeAdData was set.
        renderNativeInteraction(activity);
    }

    @Override
    protected void notifyBidWin() {
        if(nativeUnifiedAd != null) {
            // Reports a won bid, passing the inherited lossAdLoaderEcpmFen value as the price.
            nativeUnifiedAd.sendWinNotification(lossAdLoaderEcpmFen);
        }
    }

    @Override
    protected void notifyBidLoss(String winnerAdnId, int winnerEcpmFen) {
        if(nativeUnifiedAd != null) {
            LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + winnerAdnId + StringDecoder.decode("") + winnerEcpmFen);
            // The middle argument is a fixed 1, and the winner's id and eCPM come from the caller.
            nativeUnifiedAd.sendLossNotification(winnerEcpmFen, 1, winnerAdnId);
        }
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        NativeADUnifiedListener nativeADUnifiedListener = new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> adList) {
                // Only the first item is used. A null or empty list moves on to the next loader,
                // without the loss notice or failure stat that onNoAD sends.
                if (adList != null && !adList.isEmpty()) {
                    nativeUnifiedAd = adList.get(0);

                    updateEcpm(nativeUnifiedAd.getECPM(), nativeUnifiedAd.getECPMLevel());

                    VideoOption videoOption = null;
                    // 0 leaves the SDK default, 1 mutes the video
                    if (mutedConfig != 0) {
                        // Any nonzero value other than 1, for example 2, builds an option with
                        // muted set to false, so sound is on; 0 leaves videoOption null.
                        boolean muted = mutedConfig == 1;
                        videoOption = new VideoOption.Builder()
                                .setAutoPlayMuted(muted)
                                .setDetailPageMuted(muted)
                                .build();
                    }

                    // The wrapper gets the option, which is null when mutedConfig is 0, along with
                    // sceneAdId, the source type and positionId.
                    nativeAdData = new GdtNativeAd(nativeUnifiedAd, videoOption, sceneAdId, getSource().getSourceType(), positionId, adListener);

                    loadSucceed = true;
                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }
                } else {
                    loadNext();
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                // On no fill the worker sends a loss notice with an empty id and zero price, then
                // hands over with loadNext and records the code and message.
                sendLossNotifyUrl("", 0, 3);
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + adError.getErrorCode() + StringDecoder.decode("") + adError.getErrorMsg());
                loadNext();

                loadFailStat(adError.getErrorCode() + StringDecoder.decode("") + adError.getErrorMsg());
            }
        };
        NativeUnifiedAD nativeUnifiedAD = null;
        // A non-empty s2sToken selects the constructor that takes the token.
        if(TextUtils.isEmpty(s2sToken)) {
            nativeUnifiedAD = new NativeUnifiedAD(application, positionId, nativeADUnifiedListener);
        } else {
            nativeUnifiedAD = new NativeUnifiedAD(application, positionId, nativeADUnifiedListener, s2sToken);
        }
        // Requests one ad, matching the single item read in onADLoaded.
        nativeUnifiedAD.loadData(1);
    }



    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }



    @Override
    protected void onDestroy() {
        // The base cleanup runs first, then the SDK item is destroyed if a load succeeded.
        super.onDestroy();
        if (nativeUnifiedAd != null) {
            nativeUnifiedAd.destroy();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The base resume runs first, then the SDK item resumes if one was loaded.
        if (nativeUnifiedAd != null) {
            nativeUnifiedAd.resume();
        }

    }

}
