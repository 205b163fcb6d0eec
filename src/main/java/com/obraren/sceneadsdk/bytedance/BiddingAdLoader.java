/*
 * Base loader for the TTAdSdk ad source that adds server-to-server bidding on top of ABIDAdLoader.
 * In bidding mode, loadAfterInit first asks AdConfigRequest for a bid using getBidId(). A usable
 * reply stores bidPrice and the win and loss URL lists as JSON text and continues through
 * loadAfterInitS2S. Any other outcome moves on to the next loader, records a failure stat and
 * sends loss notices. createAdSlot builds the request, attaching bidPrice through withBid when it
 * is set. Win, loss and no-ad notices each parse a JSON array of URLs, fill placeholders and fire
 * one NetRequest per URL, only logging the outcome. setAdvertisersEvent copies advertiser app
 * details into the statistics bean.
 */
package com.obraren.sceneadsdk.bytedance;

import strings.codec.core.StringDecoder;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.ScreenUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.ABIDAdLoader;
import com.obraren.sceneadsdk.adcore.ad.loader.config.AdConfigManager;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdCoreManager;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.global.AdSourceType;
import com.obraren.sceneadsdk.base.net.NetRequest;
import com.obraren.sceneadsdk.base.net.NetResponseListener;
import com.obraren.sceneadsdk.base.utils.handler.ThreadUtils;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class BiddingAdLoader extends ABIDAdLoader {

    /**
     * 是否支持自渲染控制
     */
    protected boolean supportRenderControl;

    /**
     * S2S竞价时返回的竞价价格，该价格需要请求csj SDK设置bid
     */
    protected String bidPrice;

    protected BiddingAdLoader(Context context, AdSource source, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener listener, AdWorkerParams params, String sceneAdId) {
        super(context, source, positionConfigItem, listener, params, sceneAdId);
    }

    /**
     * 广告变现BId
     */
    protected abstract String getBidId();

    /**
     * Runs only when loss URLs exist and the loader is in bidding mode. The reason text is chosen
     * by matching the winning loader's source type against a fixed list of names, and it stays
     * empty when there is no winner or no name matches.
     */
    @Override
    protected void biddingLossNotifyServer() {
        if (lossNotifyUrl != null && isBiddingMode()) {
            // 获得赢得此次竞价的广告源
            String reason = "";
            if (winEcpmAdLoader != null) {
                String source = winEcpmAdLoader.getSource().getSourceType();
                if (source.equals(StringDecoder.decode(""))) {
                    reason = StringDecoder.decode("");
                } else if (source.equals(StringDecoder.decode(""))) {
                    reason = StringDecoder.decode("");
                } else if (source.equals(StringDecoder.decode(""))) {
                    reason = StringDecoder.decode("");
                } else if (source.equals(StringDecoder.decode(""))) {
                    reason = StringDecoder.decode("");
                } else if (source.equals(StringDecoder.decode(""))) {
                    reason = StringDecoder.decode("");
                } else if (source.equals(StringDecoder.decode(""))) {
                    reason = StringDecoder.decode("XUNSUA==");
                }
            }

            // A null list from the parse skips the loop, so nothing is sent.
            List<String> bidLossLinks = JSON.parseArray(lossNotifyUrl, String.class);
            if (bidLossLinks != null) {
                for (String link : bidLossLinks) {
                    // Three placeholders are filled in each URL: one with a decoded constant, one
                    // with the winner's ecpm in fen, and one with the reason chosen above.
                    String url = link.replace(StringDecoder.decode(""), StringDecoder.decode(""))
                            // 竞胜方的ecpm
                            .replace(StringDecoder.decode(""), String.valueOf(this.winAdLoaderEcpmFen))
                            // 竞胜方的渠道标识名称
                            .replace(StringDecoder.decode(""), reason);
                    LogUtils.logd(AD_LOG_TAG + StringDecoder.decode(""),
                            StringDecoder.decode("") + winAdLoaderEcpmFen + StringDecoder.decode("") + reason);

                    ((NetRequest) NetRequest.requestBuilder(AdCoreManager.getApplication()).url(url)
                            .success(response-> logLossNotifyResponse(response))
                            .fail(error-> logLossNotifyError(error))
                            .build()).request();
                }
            }
        }
    }

    private void logLossNotifyResponse(String response) {
        LogUtils.logd(AD_LOG_TAG + StringDecoder.decode(""), StringDecoder.decode(""));
    }

    private void logLossNotifyError(VolleyError error) {
        LogUtils.logd(AD_LOG_TAG + StringDecoder.decode(""), StringDecoder.decode(""));
    }

    /**
     * The parent's handling runs first. After that, every loss URL gets one placeholder replaced
     * and is requested, and success or failure is only logged.
     */
    @Override
    protected void biddingS2sHadLoadGetNoAD() {
        super.biddingS2sHadLoadGetNoAD();

        // 上报竞价失败
        List<String> bidLossLinks = JSON.parseArray(lossNotifyUrl, String.class);
        if (bidLossLinks != null) {
            for (String link : bidLossLinks) {
                String url = link.replace(StringDecoder.decode(""), StringDecoder.decode(""));
                LogUtils.logd(AD_LOG_TAG + StringDecoder.decode(""), StringDecoder.decode("") + url);

                ((NetRequest) NetRequest.requestBuilder(AdCoreManager.getApplication()).url(url)
                        .success(response-> logNoAdNotifyResponse(response))
                        .fail(error-> logNoAdNotifyError(error))
                        .build()).request();
            }
        }
    }

    private void logNoAdNotifyResponse(String response) {
        LogUtils.logd(AD_LOG_TAG + StringDecoder.decode(""), StringDecoder.decode(""));
    }

    private void logNoAdNotifyError(VolleyError error) {
        LogUtils.logd(AD_LOG_TAG + StringDecoder.decode(""), StringDecoder.decode(""));
    }

    /**
     * Win URLs are requested exactly as the server gave them, with no placeholder substitution.
     */
    @Override
    protected void biddingWinNotifyServer() {
        if (winNotifyUrl != null && isBiddingMode()) {
            List<String> bidWinLinks = JSON.parseArray(winNotifyUrl, String.class);
            if (bidWinLinks != null) {
                for (String link : bidWinLinks) {
                    ((NetRequest) NetRequest.requestBuilder(AdCoreManager.getApplication()).url(link)
                            .success(response-> logWinNotifyResponse(response))
                            .fail(error-> logWinNotifyError(error))
                            .build()).request();
                }
            }
        }
    }


    private void logWinNotifyResponse(String response) {
        LogUtils.logd(AD_LOG_TAG, StringDecoder.decode(""));
    }

    private void logWinNotifyError(VolleyError error) {
        LogUtils.logd(AD_LOG_TAG, StringDecoder.decode(""));
    }

    /**
     * Requests one ad with deep-link support and the app screen size as the accepted image size.
     * The prime-rit settings go on first, then render control, then the bid. When bidPrice is
     * empty the slot carries no bid.
     */
    protected AdSlot createAdSlot() {
        int adScreenWidth = ScreenUtils.getAppScreenWidth();
        int adScreenHeight = ScreenUtils.getAppScreenHeight();
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(positionId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(adScreenWidth, adScreenHeight)
                .setUserID(makeRewardCallbackUserid())
                .setMediaExtra(makeRewardCallbackExtraData())
                .setOrientation(1);
        applyCsjConfig(builder);
        if (supportRenderControl) {
            builder.supportRenderControl();
        }
        if(!TextUtils.isEmpty(bidPrice)){
            builder.withBid(bidPrice);
        }

        // 开屏广告按容器尺寸设置图片尺寸
        if (getAdSourceType() == AdSourceType.SPLASH && params != null) {
            ViewGroup container = params.getBannerContainer();
            if (container != null) {
                int width = container.getWidth();
                int height = container.getHeight();
                if (width > 0 && height > 0) {
                    builder.setImageAcceptedSize(width, height);
                } else {
                    builder.setImageAcceptedSize(ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenHeight());
                }
            }
        }
        return builder.build();
    }

    /**
     * When AdConfigManager enables prime rit, the slot gets targetCSJPrimeId and randomCsjSeqId.
     * Otherwise only a log line is written. Subclasses may override this method.
     */
    protected  void applyCsjConfig(AdSlot.Builder builder) {
        if(AdConfigManager.getInstance().isCsjPrimeRitEnabled()){
            LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + positionId + StringDecoder.decode("") + targetCSJPrimeId +
                    StringDecoder.decode("") + randomCsjSeqId);
            builder.setPrimeRit(targetCSJPrimeId)
                    .setAdloadSeq(randomCsjSeqId);
        }else{
            LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + positionId + StringDecoder.decode(""));
        }
    }

    /**
     * A null map is ignored. The request id is stored as both the csj and placement request id
     * only when the value is a String.
     */
    protected void fillRequestIds(Map<String, Object> extra) {
        if(extra == null) {
            return;
        }
        Object requestId = extra.get(StringDecoder.decode(""));
        if(requestId instanceof String) {
            mStatisticsAdBean.setCsjRequestId((String) requestId);
            mStatisticsAdBean.setPlacementRequestId((String) requestId);
        }
    }


    /**
     * S2S逻辑构建成功并开始素材或视频的加载
     */
    @Override
    protected void loadADWhenS2SSuccess() {
        // Converts the losing loader's ecpm from fen by dividing by 1000 and then by 100. For
        // example, 150000 gives 1.5, which replaces a placeholder in bidPrice before the parent
        // starts loading. This relies on bidPrice having been set from the bid reply.
        double loseEcpm = lossAdLoaderEcpmFen / 1000.0d / 100.0d;
        bidPrice = bidPrice.replace(StringDecoder.decode(""), String.valueOf(loseEcpm));
        super.loadADWhenS2SSuccess();
    }

    /**
     * SDK初始化成功后调用开始加载广告
     */
    @Override
    protected void loadAfterInit() {
        if(isBiddingMode()) {
            // With no bid id the loader fails at once with code 504 and makes no network call.
            if(TextUtils.isEmpty(getBidId())) {
                runLoadFailure(String.valueOf(504), StringDecoder.decode(""));
                return;
            }
            AdConfigRequest.getInstance().requestAdConfig(getBidId(), sceneAdId, positionId, new NetResponseListener<BiddingResponse>() {
                @Override
                public void onSuccess(BiddingResponse response) {
                    // Replies are handled on the UI thread, the same thread that runLoadFailure
                    // uses, so the success and failure paths never run at the same time.
                    ThreadUtils.runInUIThread(() -> handleResponse(response));
                }

                private void handleResponse(BiddingResponse response) {
                    // A reply arriving after the load timed out is dropped, so a late bid cannot
                    // restart a finished load.
                    if(isTimeOut){
                        return;
                    }
                    bidPrice = response.bidPrice;
                    if (!TextUtils.isEmpty(bidPrice)) {
                        // A null or non-numeric ecpm throws here. The exception is caught, and the
                        // reply then falls through to the failure path with the server's code and
                        // message.
                        try {
                            Double ecpm = Double.parseDouble(response.ecpm);
                            List<String> lossNotifyUrl =  response.lossNotifyUrls;
                            List<String> winNotifyUrl =response.winNotifyUrls;

                            loadAfterInitS2S(bidPrice, ecpm,
                                    JSON.toJSONString(lossNotifyUrl),JSON.toJSONString(winNotifyUrl));
                            // Returning here keeps a successful bid from also reaching the failure
                            // path below.
                            return;
                        } catch (Exception e) {

                        }
                    }

                    String code = response.code;
                    String message = response.message;
                    runLoadFailure(code, TextUtils.isEmpty(message) ? StringDecoder.decode("") : message);
                }

                @Override
                public void onFail(String error) {
                    // Network failures are reported with code 504 and the error text.
                    runLoadFailure(String.valueOf(504), error);
                }
            });
        } else {
            // 普通模式，非S2S key获取逻辑
            loadAfterInitNormalOrS2S();
        }
    }

    /**
     * Posts to the UI thread so failures are ordered with replies handled by the listener above.
     */
    private void runLoadFailure(String code, String error){
        ThreadUtils.runInUIThread(()-> handleLoadFailure(code, error));
    }

    /**
     * Ignored after a timeout. Otherwise it moves to the next loader, records the code and error
     * joined by a separator, and sends loss notices. Those notices are sent only if loss URLs were
     * already set.
     */
    private void handleLoadFailure(String code, String error){
        if(isTimeOut){
            return;
        }
        loadNext();
        loadFailStat(code + StringDecoder.decode("") + error);
        biddingLossNotifyServer();
    }

    /**
     * Each call creates a new TTAdNative from the SDK's ad manager using this loader's context.
     */
    protected TTAdNative createAdNative() {
        return TTAdSdk.getAdManager().createAdNative(context);
    }

    /**
     * 存储广告主广告数据
     */
    @Override
    protected void setAdvertisersEvent() {
        // Any error, such as advertiser data that is not a JSONObject or a nested string that is
        // not valid JSON, is caught and logged. In that case the reflection target's class name is
        // recorded when a target exists. The finally block copies fields only when the nested
        // object was built, so a failure after building it still copies whatever it holds.
        JSONObject appAdDataObj = null;
        try {
            Object object = getAdvertisersInformation();
            JSONObject adInfo = (JSONObject) object;
            if(adInfo != null && adInfo.has(StringDecoder.decode(""))){
                // The nested JSON is read from a string field of the advertiser data, and two more
                // outer fields are copied into it before use.
                appAdDataObj = new JSONObject(adInfo.optString(StringDecoder.decode(""), StringDecoder.decode("")));
                appAdDataObj.put(StringDecoder.decode(""), adInfo.optString(StringDecoder.decode(""), null));
                appAdDataObj.put(StringDecoder.decode(""), adInfo.optString(StringDecoder.decode(""), null));
            }
        } catch (Throwable t) {
            LogUtils.loge(null, StringDecoder.decode(""));
            if(getReflectionTarget()!= null){
                mStatisticsAdBean.setAdReflectionAbnormalClassName(getReflectionTarget().getClass().getName());
            }
        }finally {
            if (appAdDataObj != null) {
                mStatisticsAdBean.setAdAppName(appAdDataObj.optString(StringDecoder.decode(""), null));
                mStatisticsAdBean.setAdAppDeveloperName(appAdDataObj.optString(StringDecoder.decode(""), null));
                mStatisticsAdBean.setAdAppPackageName(appAdDataObj.optString(StringDecoder.decode(""), null));
                mStatisticsAdBean.setAdDesc(appAdDataObj.optString(StringDecoder.decode(""), null));
                mStatisticsAdBean.setAdTitle(appAdDataObj.optString(StringDecoder.decode(""), null));
            }
        }
    }

    /**
     * Defaults to null, so no abnormal class name is recorded unless a subclass overrides it.
     */
    protected Object getReflectionTarget() {
        return null;
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }
}
