/*
 * Loads and shows a full-screen interstitial ad from the GDT SDK (the com.qq.e classes) as one
 * worker in the ad-loading framework of GdtAdLoaderBase. The inherited flow calls
 * loadAfterInitNormalOrS2S, which builds the SDK object into interstitialAd and requests an ad.
 * The SDK listener then reports back through updateEcpm, loadSucceed and adListener, or hands over
 * to loadNext on failure. doShow, the bid notifications, the reflective advertiser lookup and
 * destroy all act on that same field, which stays null until a load has created it.
 */
package com.obraren.sceneadsdk.gdtadapter;

import strings.encoded.decoder.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdCoreManager;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import org.json.JSONObject;

/**
 * 插屏
 */
public class GdtInterstitialAdWorker extends GdtAdLoaderBase {

    /**
     * Set only in loadAfterInitNormalOrS2S, and left null when no Activity was available; doShow,
     * the bid notices and destroy all check for null before using it.
     */
    private UnifiedInterstitialAD interstitialAd;

    public GdtInterstitialAdWorker(Context context, AdSource info, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener listener, AdWorkerParams adWorkerParams, String adId) {
        super(context, info, positionConfigItem, listener, adWorkerParams, adId);
    }

    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        // Walks a chain of private fields inside the SDK object by reflection to reach the
        // advertiser JSON. The first lookup starts two superclasses above the runtime class, the
        // middle ones use each object's own class, and the last uses the superclass. A null at any
        // step throws from getClass(), and the declared Throwable lets that reach the caller.
        Object data = ReflectUtils.getFieldValue(interstitialAd, interstitialAd.getClass().getSuperclass().getSuperclass(),
                StringDecoder.decode(""));
        Object inner = ReflectUtils.getFieldValue(data, data.getClass(), StringDecoder.decode(""));
        Object policy = ReflectUtils.getFieldValue(inner, inner.getClass(), StringDecoder.decode(""));
        Object nested = ReflectUtils.getFieldValue(policy, policy.getClass(), StringDecoder.decode(""));
        return (JSONObject) ReflectUtils.getFieldValue(nested, nested.getClass().getSuperclass(), StringDecoder.decode(""));

    }

    @Override
    protected void doShow(Activity activity) {
        // Showing before a load has created the SDK object does nothing.
        if(interstitialAd != null) {
            interstitialAd.showFullScreenAD(activity);
        }
    }

    @Override
    protected void notifyBidWin() {
        if(interstitialAd != null) {
            // Reports a won bid to the SDK, passing the inherited lossAdLoaderEcpmFen value as the
            // price argument.
            interstitialAd.sendWinNotification(lossAdLoaderEcpmFen);
        }
    }

    @Override
    protected boolean isVideo() {
        return true;
    }

    @Override
    protected void notifyBidLoss(String winnerAdnId, int winnerEcpmFen) {
        if(interstitialAd != null) {
            LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + winnerAdnId + StringDecoder.decode("") + winnerEcpmFen);
            // The winner's id and eCPM come from the caller, and the middle argument is a fixed 1.
            interstitialAd.sendLossNotification(winnerEcpmFen, 1, winnerAdnId);
        }
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        // The SDK interstitial is built from an Activity, so without one the worker stops here. It
        // moves the chain on with loadNext and records the failure, and in debug mode it also
        // shows a toast with sceneAdId.
        if(activity == null) {
            String msg = StringDecoder.decode("");
            LogUtils.logi(AD_LOG_TAG, msg);
            loadNext();

            loadFailStat(msg);

            if (AdCoreManager.getInstance().isDebug()) {
                Toast.makeText(context, StringDecoder.decode("") + sceneAdId + " " + msg, Toast.LENGTH_SHORT).show();
            }

            return;
        }

        UnifiedInterstitialADListener listener = new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                LogUtils.logi(null, StringDecoder.decode(""));
                // updateEcpm runs before loadSucceed is set and before onAdLoaded fires.
                updateEcpm(interstitialAd.getECPM(), interstitialAd.getECPMLevel());
                loadSucceed = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }

                // The media listener is attached only after a successful receive. Of its
                // callbacks, only onVideoComplete reaches adListener (as onVideoFinish); the rest
                // only log.
                interstitialAd.setMediaListener(new UnifiedInterstitialMediaListener() {
                    @Override
                    public void onVideoInit() {
                        LogUtils.logi(null, StringDecoder.decode(""));
                    }

                    @Override
                    public void onVideoLoading() {
                        LogUtils.logi(null, StringDecoder.decode(""));
                    }

                    @Override
                    public void onVideoReady(long duration) {
                        LogUtils.logi(null, StringDecoder.decode("") + duration);
                    }

                    @Override
                    public void onVideoStart() {
                        LogUtils.logi(null, StringDecoder.decode(""));
                    }

                    @Override
                    public void onVideoPause() {
                        LogUtils.logi(null, StringDecoder.decode(""));

                    }

                    @Override
                    public void onVideoComplete() {
                        LogUtils.logi(null, StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onVideoFinish();
                        }
                    }

                    @Override
                    public void onVideoError(AdError adError) {
                        // adError may be null here, in which case only the prefix is logged.
                        LogUtils.logi(null, StringDecoder.decode("") + (adError != null ? (StringDecoder.decode("")+ adError.getErrorMsg() + StringDecoder.decode("") + adError.getErrorCode()) : ""));
                    }

                    @Override
                    public void onVideoPageOpen() {
                        LogUtils.logi(null, StringDecoder.decode(""));

                    }

                    @Override
                    public void onVideoPageClose() {
                        LogUtils.logi(null, StringDecoder.decode(""));
                    }
                });
            }

            @Override
            public void onVideoCached() {
                LogUtils.logi(null, StringDecoder.decode(""));
            }

            @Override
            public void onNoAD(AdError adError) {
                // On no fill the worker sends a loss notice with an empty id and zero price. It
                // then hands over to the next loader with loadNext and records the error code and
                // message.
                sendLossNotifyUrl("", 0, 3);
                LogUtils.logi(null, StringDecoder.decode("") + adError.getErrorMsg());
                loadNext();

                loadFailStat(adError.getErrorCode() + StringDecoder.decode("") + adError.getErrorMsg());
            }

            @Override
            public void onADOpened() {
                LogUtils.logi(null, StringDecoder.decode("") );
            }

            @Override
            public void onADExposure() {
                LogUtils.logi(null, StringDecoder.decode(""));
                // Exposure, not onADOpened, is what reports the ad as shown.
                if (adListener != null) {
                    adListener.onAdShowed();
                }
            }

            @Override
            public void onADClicked() {
                LogUtils.logi(null, StringDecoder.decode("") );
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADClosed() {
                LogUtils.logi(null, StringDecoder.decode("") );
                if (adListener != null) {
                    // A close raises onRewardFinish and then onAdClosed, in that order.
                    adListener.onRewardFinish();
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onRenderSuccess() {

            }

            @Override
            public void onRenderFail() {

            }
        };

        // A non-empty s2sToken selects the constructor that takes the token, with null as its
        // fourth argument; otherwise the plain position-id constructor is used.
        if(TextUtils.isEmpty(s2sToken)) {
            interstitialAd = new UnifiedInterstitialAD(activity, positionId, listener);
        } else {
            interstitialAd = new UnifiedInterstitialAD(activity, positionId, listener, null, s2sToken);
        }

        // Results arrive through the listener above.
        interstitialAd.loadFullScreenAD();
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }

    @Override
    public void destroy() {
        // Base cleanup runs first, then the SDK object is released if one was created.
        super.destroy();
        if(interstitialAd != null) {
            interstitialAd.destroy();
        }
    }
}
