/*
 * Loads and shows banner ads with UnifiedBannerView, built on the Activity resolved in the base
 * class and using the S2S token when one is set. Auto refresh is turned off before loading. The
 * listener passes lifecycle events to adListener and sets the price when an ad arrives. doShow
 * attaches the view to the container and ties destroy to its removal.
 */
package com.obraren.sceneadsdk.gdtadapter;

import util.strings.decoder.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.obraren.sceneadsdk.adcore.ad.controller.AdViewRemoveHandle;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdCoreManager;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import org.json.JSONObject;

public class GdtBannerAdLoader extends GdtAdLoaderBase {

    private UnifiedBannerView bannerView;
    /**
     * Guards onNoAD. It is never reset, so each loader instance reports no-ad at most once.
     */
    private boolean noAdReported;

    public GdtBannerAdLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
                             IAdListener adListener, AdWorkerParams params, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, params, sceneAdId);
    }

    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        // Walks a fixed chain of private fields through the SDK's internal objects to reach a
        // JSONObject. Some steps look up the superclass or grandparent class where the field is
        // declared. A null bannerView, a missing field or a null link throws, and
        // setAdvertisersEvent catches it.
        Object iAdObject = ReflectUtils.getField(bannerView, bannerView.getClass(), StringDecoder.decode(""));
        Object iAdObject1 = ReflectUtils.getField(iAdObject, iAdObject.getClass().getSuperclass().getSuperclass(), StringDecoder.decode(""));
        Object iAdObject2 =  ReflectUtils.getField(iAdObject1, iAdObject1.getClass(), StringDecoder.decode(""));
        Object unifiedBannerView =  ReflectUtils.getField(iAdObject2, iAdObject2.getClass(), StringDecoder.decode(""));
        Object unifiedBannerView1 =  ReflectUtils.getField(unifiedBannerView, unifiedBannerView.getClass().getSuperclass(), StringDecoder.decode(""));
        Object unifiedBannerView2 =  ReflectUtils.getField(unifiedBannerView1, unifiedBannerView1.getClass(), StringDecoder.decode(""));
        Object unifiedBannerView3 =  ReflectUtils.getField(unifiedBannerView2, unifiedBannerView2.getClass(), StringDecoder.decode(""));
        Object unifiedBannerView4 =  ReflectUtils.getField(unifiedBannerView3, unifiedBannerView3.getClass(), StringDecoder.decode(""));
        Object unifiedBannerView5 =  ReflectUtils.getField(unifiedBannerView4, unifiedBannerView4.getClass(), StringDecoder.decode(""));
        return (JSONObject) ReflectUtils.getField(unifiedBannerView5, unifiedBannerView5.getClass(), StringDecoder.decode(""));
    }

    @Override
    public void destroy() {
        super.destroy();
        LogUtils.logi(null, StringDecoder.decode(""));
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    @Override
    protected void doShow(Activity activity) {
        // The getParent check keeps a view that is already attached from being added again, which
        // Android would reject. Registering afterwards makes removal of the view call destroy.
        if (bannerView != null && params != null && params.getBannerContainer() != null && bannerView.getParent() == null) {
            params.getBannerContainer().addView(bannerView);
            AdViewRemoveHandle.regAdView(params.getBannerContainer(), bannerView, this::destroy);
        }
    }

    @Override
    protected void notifyBidWin() {
        if (bannerView != null) {
            // Reports lossAdLoaderEcpmFen to the SDK as the price for the win.
            bannerView.sendWinNotification(lossAdLoaderEcpmFen);
        }
    }

    @Override
    protected void notifyBidLoss(String winAdSourceType, int winEcpmFen) {
        if (bannerView != null) {
            LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() +
                    StringDecoder.decode("") + positionId
                    + StringDecoder.decode("") + winAdSourceType
                    + StringDecoder.decode("") + winEcpmFen);
            // Loss reason 1 is passed to the SDK together with the winner's price and source type.
            bannerView.sendLossNotification(winEcpmFen, 1, winAdSourceType);
        }
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        // Without an Activity no banner can be built. The loader fails over to the next source,
        // and shows a toast only in debug mode.
        if (activity == null) {
            String message = StringDecoder.decode("");
            LogUtils.logi(AD_LOG_TAG, message);
            loadNext();
            loadFailStat(message);
            if (AdCoreManager.getInstance().isDebug()) {
                Toast.makeText(context, StringDecoder.decode("") + sceneAdId + " " + message,
                        Toast.LENGTH_SHORT).show();
            }
            return;
        }

        UnifiedBannerADListener traceUnifiedBannerAdListener = new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + adError.getErrorCode());
                // 防止重复上报
                if (!noAdReported) {
                    // Sends reason 3 with no winner data before moving to the next source.
                    sendLossNotifyUrl("", 0, 3);
                    loadNext();
                    loadFailStat(adError.getErrorCode() + StringDecoder.decode("") + adError.getErrorMsg());
                    noAdReported = true;
                }

            }

            @Override
            public void onADClosed() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onADReceive() {
                // The price is read from the view only after it is received, and updateEcpm picks
                // which value to use for the bid mode.
                updateEcpm(bannerView.getECPM(), bannerView.getECPMLevel());
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onADExposure() {
                if (adListener != null) {
                    adListener.onAdShowed();
                }
            }

            @Override
            public void onADClicked() {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onADLeftApplication() {
            }
        };
        if (TextUtils.isEmpty(s2sToken)) {
            bannerView = new UnifiedBannerView(activity, positionId, traceUnifiedBannerAdListener);
        } else {
            // Passes null for the third argument and the server-side token last.
            bannerView = new UnifiedBannerView(activity, positionId, traceUnifiedBannerAdListener, null, s2sToken);
        }
        // 刷新时间设置为 0
        bannerView.setRefresh(0);
        bannerView.loadAD();
    }

    @Override
    public boolean isSupportCalculateECPM() {
        // Returns true because updateEcpm sets the price from onADReceive.
        return true;
    }
}
