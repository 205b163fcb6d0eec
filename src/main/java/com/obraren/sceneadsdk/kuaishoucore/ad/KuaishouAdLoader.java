/*
 * Connects the base bidding loader to the Kuaishou SDK and is shared by the concrete ad-format
 * loaders. In bidding mode, loadAfterInit gets a bid token from the SDK and sends it to the
 * ad-info server. It then keeps the first returned ad, stores the serialized bid data in
 * bidResponse, and passes it on through loadAfterInitS2S. Otherwise it hands off to the subclass's
 * loadAfterInitNormalOrS2S. createSceneBuilder is the single place that builds the SDK scene, so
 * the token request and the subclass loads share the same extras and bid data. The file also fills
 * statistics from the SDK ad info and sends the win notification.
 */
package com.obraren.sceneadsdk.kuaishoucore.ad;

import encoded.text.decoder.StringDecoder;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.core.response.model.AdInfo;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.ABIDAdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.AdCoreManager;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.net.NetRequest;
import com.obraren.sceneadsdk.base.net.NetResponseListener;
import com.obraren.sceneadsdk.base.utils.handler.ThreadUtils;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.kuaishoucore.net.AdInfoRequester;
import com.obraren.sceneadsdk.kuaishoucore.net.BidResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class KuaishouAdLoader extends ABIDAdLoader {

    /**
     * 竞价模式下服务器下发的广告信息, 构建 KsScene 时传入
     */
    protected String bidResponse;

    public KuaishouAdLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener requestListener, AdWorkerParams adWorkerParams, String adUnitId) {
        super(context, adSource, positionConfigItem, requestListener, adWorkerParams, adUnitId);
    }

    /**
     * Hops to the main thread because it is called from network callbacks, so the failure handling
     * in reportLoadFailure always runs on the UI thread.
     */
    private void postLoadFailure(final String errorCode, final String errorMsg) {
        ThreadUtils.runOnMain(() -> reportLoadFailure(errorCode, errorMsg));
    }

    /**
     * Returns null when the SDK load manager is absent. Otherwise it asks for a token against a
     * freshly built scene, so any bidResponse already set is included.
     */
    private String getBidToken() {
        return KsAdSDK.getLoadManager() == null ? null : KsAdSDK.getLoadManager().getBidRequestToken(createSceneBuilder().build());
    }

    /**
     * 竞胜上报请求成功
     */
    private void onWinNotifyResponse(String response) {
        LogUtils.logd(AD_LOG_TAG + StringDecoder.decode(""), StringDecoder.decode(""));
    }

    /**
     * 竞胜上报请求失败
     */
    private void onWinNotifyError(VolleyError volleyError) {
        LogUtils.logd(AD_LOG_TAG + StringDecoder.decode(""), StringDecoder.decode(""));
    }

    /**
     * Once the loader has timed out, a late failure is dropped so the next source is not advanced
     * twice. Otherwise it moves on, records the stat, and then calls the loss notifier, which is
     * empty in this class.
     */
    private void reportLoadFailure(String errorCode, String errorMsg) {
        if (isTimeOut) {
            return;
        }
        loadNext();
        loadFailStat(errorCode + StringDecoder.decode("") + errorMsg);
        biddingLossNotifyServer();
    }

    /**
     * 竞胜时   服务器 发送通知
     */
    @Override
    protected void biddingWinNotifyServer() {
        // Nothing is sent when no win URL was set. The placeholder token in the URL is replaced
        // with the eCPM from getEcpmByProperty.
        if (winNotifyUrl != null) {
            String notifyUrl = winNotifyUrl.replace(StringDecoder.decode(""), String.valueOf(getEcpmByProperty()));
            LogUtils.logd(AD_LOG_TAG + StringDecoder.decode(""), StringDecoder.decode("") + notifyUrl);

            // Fire-and-forget request. Its success or failure is only logged and never affects the
            // load result.
            NetRequest winNotifyRequest = NetRequest.requestBuilder(AdCoreManager.getApplication())
                    .url(notifyUrl)
                    .success(this::onWinNotifyResponse)
                    .fail(volleyError -> onWinNotifyError(volleyError)).build();
            winNotifyRequest.request();
        }
    }

    /**
     * Guards every SDK load: if the load manager is null, it skips to the next source and records
     * a failure without running the runnable.
     */
    protected void loadWhenSdkReady(Runnable runnable) {
        if (KsAdSDK.getLoadManager() == null) {
            loadNext();
            loadFailStat(StringDecoder.decode(""));
        } else {
            runnable.run();
        }
    }

    protected KsScene.Builder createSceneBuilder() {
        // Long.parseLong throws NumberFormatException if positionId is not numeric, and nothing
        // here catches it.
        KsScene.Builder builder = new KsScene.Builder(Long.parseLong(positionId));
        Map<String, String> extraInfo = new HashMap<>();
        // Two reward-callback extras are attached to every scene, whether or not bidding is used.
        extraInfo.put(StringDecoder.decode(""), makeRewardCallbackUserid());
        extraInfo.put(StringDecoder.decode(""), makeRewardCallbackExtraData());
        builder.rewardCallbackExtraData(extraInfo);

        // An empty or null bidResponse means a normal, non-bidding load.
        if (!TextUtils.isEmpty(bidResponse)) {
            // 竞价模式下传入服务器下发的广告信息
            builder.setBidResponse(bidResponse);
        }

        return builder;
    }

    @Override
    public boolean isSupportCalculateECPM() {
        // The base rule reports eCPM support only in bidding mode. Both shown subclasses override
        // this to always return true.
        return isBiddingMode();
    }

    @Override
    protected void loadAfterInit() {
        if (isBiddingMode()) {
            // No token means the server cannot be asked, so it fails right away with code 504.
            String bidToken = getBidToken();
            if (TextUtils.isEmpty(bidToken)) {
                postLoadFailure(String.valueOf(504), StringDecoder.decode(""));
                return;
            }

            AdInfoRequester.getInstance().requestAdInfo(bidToken, positionId, new NetResponseListener<BidResponse>() {

                @Override
                public void onSuccess(BidResponse response) {
                    BidResponse.BidData data = response.data;
                    if (data != null) {
                        List<BidResponse.BidData.BidAd> adDataList = data.ads;
                        if (adDataList != null && !adDataList.isEmpty()) {
                            // Only the first ad in the list is used, and any others are ignored.
                            BidResponse.BidData.BidAd adData = adDataList.get(0);
                            if (!TextUtils.isEmpty(adData.price)) {
                                try {
                                    // 写回竞价价格，并替换通知地址中的价格占位符
                                    adData.winPrice = adData.price;
                                    if(adData.winNoticeUrl != null) {
                                        adData.winNoticeUrl = adData.winNoticeUrl.replace(StringDecoder.decode(""), adData.winPrice);
                                    }
                                    // A non-numeric price throws here, is swallowed by the catch,
                                    // and falls through to the 504 failure below.
                                    double price = Double.parseDouble(adData.price) / 100.0;
                                    // The whole data object, including the rewritten winPrice and
                                    // winNoticeUrl, is serialized. createSceneBuilder later hands
                                    // this to setBidResponse.
                                    bidResponse = JSON.toJSONString(data);
                                    loadAfterInitS2S(bidResponse, price, adData.winNoticeUrl, null);
                                    return;
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                    // Reached when data or ads is null, the list is empty, the price is empty, or
                    // parsing threw.
                    postLoadFailure(String.valueOf(504), StringDecoder.decode(""));
                }

                @Override
                public void onFail(String error) {
                    // On a network failure, the server's error text is passed through as the
                    // message, with code 504.
                    postLoadFailure(String.valueOf(504), error);
                }
            });

        } else {
            // Non-bidding path. The concrete ad type is chosen by the subclass.
            loadAfterInitNormalOrS2S();
        }
    }

    @Override
    protected void setAdvertisersEvent() {
        AdInfo adInfo;
        try {
            // A null result means no ad info, so the statistics are left unchanged.
            Object info = getAdvertisersInformation();
            if (info == null) {
                return;
            }
            // Any throwable from the reflective read or from this cast is logged, and the method
            // returns without filling statistics.
            adInfo = (AdInfo) info;
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.loge(null, StringDecoder.decode(""));
            return;
        }
        if (adInfo.adBaseInfo != null) {
            AdInfo.AdBaseInfo adBaseInfo = adInfo.adBaseInfo;
            // App-download ads record app name, developer and package. Other ads record only the
            // product name as the app name.
            if (!TextUtils.isEmpty(adBaseInfo.appName)) {
                mStatisticsAdBean.setAdAppName(adInfo.adBaseInfo.appName);
                mStatisticsAdBean.setAdAppDeveloperName(adInfo.adBaseInfo.corporationName);
                mStatisticsAdBean.setAdAppPackageName(adInfo.adBaseInfo.appPackageName);
            } else {
                mStatisticsAdBean.setAdAppName(adInfo.adBaseInfo.productName);
            }
            mStatisticsAdBean.setAdDesc(adInfo.adBaseInfo.adDescription);
        }
    }

    @Override
    protected void biddingLossNotifyServer() {
    }
}
