/*
 * Loads ads from one network on top of ABIDAdLoader's bidding flow, resolving an Activity and
 * reading the bid mode once at construction. In loadAfterInit, property 5 with bidMode 1 first
 * requests a server-side bid through AdRequester, using a buyer id from GDTAdSdk, and hands the
 * token and price to loadAfterInitS2S. Every other case clears the S2S fields and calls
 * loadAfterInitNormalOrS2S, which the banner subclass implements. Auction results go to the
 * subclass's SDK notifications in client bidding, or in S2S mode are written into the notify URLs
 * and sent with NetRequest.
 */
package com.obraren.sceneadsdk.gdtadapter;

import util.strings.decoder.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.blankj.utilcode.util.ActivityUtils;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.managers.GDTAdSdk;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.ABIDAdLoader;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.loader.AdSourceTypeOldDataManagement;
import com.obraren.sceneadsdk.adcore.ad.loader.config.AdConfigManager;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.ad.view.style.IInteractionAdRender;
import com.obraren.sceneadsdk.adcore.ad.view.style.INativeAdRender;
import com.obraren.sceneadsdk.adcore.core.AdCoreManager;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.global.AdSourceType;
import com.obraren.sceneadsdk.base.net.NetRequest;
import com.obraren.sceneadsdk.base.net.NetResponseListener;
import com.obraren.sceneadsdk.base.utils.device.SourceTypeConverter;
import com.obraren.sceneadsdk.base.utils.handler.ThreadUtils;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.gdtcore.GDTSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class GdtAdLoaderBase extends ABIDAdLoader {
    /**
     * These placeholders are searched for in the notify URLs and replaced with the price, the
     * winning source type and the loss reason code.
     */
    private static final String WIN_PRICE_MACRO = StringDecoder.decode("");
    private static final String LOSS_SOURCE_MACRO = StringDecoder.decode("");
    private static final String LOSS_REASON_MACRO = StringDecoder.decode("");

    /**
     * Value 1 is treated as server-to-server bidding by isBiddingModeS2s, and it also gates both
     * URL notifications and the S2S request in loadAfterInit.
     */
    protected final int bidMode;

    public GdtAdLoaderBase(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
                           IAdListener adListener, AdWorkerParams params, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, params, sceneAdId);

        this.bidMode = AdConfigManager.getInstance().getBidMode();

        // Used when the context is not an Activity. If both lookups give null, isSupportCache
        // returns false and the banner loader fails at once.
        this.activity = ActivityUtils.getActivityByContext(context);
        if (this.activity == null) {
            this.activity = ActivityUtils.getTopActivity();
        }
    }

    /**
     * These four callbacks only log the result of a notify request; nothing is retried.
     */
    private void onLossNotifyError(VolleyError volleyError) {
        LogUtils.logd(AD_LOG_TAG+ StringDecoder.decode(""), StringDecoder.decode(""));
    }

    private void onLossNotifySuccess(String response) {
        LogUtils.logd(AD_LOG_TAG+ StringDecoder.decode(""), StringDecoder.decode(""));
    }

    private void onWinNotifyError(VolleyError volleyError) {
        LogUtils.logd(AD_LOG_TAG, StringDecoder.decode(""));
    }

    private void onWinNotifySuccess(String response) {
        LogUtils.logd(AD_LOG_TAG, StringDecoder.decode(""));
    }

    @Override
    protected void biddingECPMLoss(AdLoader winner) {
        super.biddingECPMLoss(winner);
        // Only client-side bidding reports straight to the SDK. In S2S mode the result goes out
        // through the URLs in biddingLossNotifyServer and biddingWinNotifyServer instead.
        if (isBiddingMode() && !isBiddingModeS2s()) {
            notifyBidLoss(StringDecoder.decode(winner.getSource().getSourceType().equals(StringDecoder.decode("")) ?  "" : ""), winAdLoaderEcpmFen);
        }
    }

    @Override
    protected void biddingECPMWin(AdLoader loser) {
        super.biddingECPMWin(loser);
        if (isBiddingMode() && !isBiddingModeS2s()) {
            notifyBidWin();
        }
    }

    protected abstract void notifyBidWin();

    protected abstract void notifyBidLoss(String winAdSourceType, int winEcpmFen);

    @Override
    protected void biddingLossNotifyServer() {
        // Passes reason code 1 here. Other callers pass 3 when the banner SDK reports no ad, and 4
        // when the S2S bid request fails.
        sendLossNotifyUrl(SourceTypeConverter.convert(winEcpmAdLoader.getSource().getSourceType()),
                winAdLoaderEcpmFen, 1);
    }

    @Override
    protected void biddingWinNotifyServer() {
        // The win URL is sent only for property 5 with bidMode 1. The price macro becomes
        // lossAdLoaderEcpmFen, or empty when that value is 0. winNotifyUrl is overwritten, so a
        // later call finds no macro left to fill.
        if (winNotifyUrl != null) {
            if (property == 5) {
                if (bidMode == 1) {
                    winNotifyUrl = winNotifyUrl.replace(WIN_PRICE_MACRO, lossAdLoaderEcpmFen == 0 ? "" : String.valueOf(lossAdLoaderEcpmFen));
                    ((NetRequest) NetRequest.create(AdCoreManager.getContext()).url(winNotifyUrl)
                            .onSuccess(this::onWinNotifySuccess)
                            .onError(this::onWinNotifyError)
                            .build()).execute();
                }
            }
        }
    }

    protected Activity activity;

    /**
     * The mute setting and user id choose which RewardVideoAD constructor is used. Server-side
     * reward verification is then attached in every case.
     */
    protected RewardVideoAD createRewardVideoAd(Context context, String posId, RewardVideoADListener traceRewardVideoAdListener, String userId) {
        // When mutedConfig is 0, isAdMuted stays null and the SDK default applies. When it is 1,
        // isAdMuted is false; any other non-zero value gives true.
        boolean isAdMutedInConfig = mutedConfig != 0;
        Boolean isAdMuted = null;
        if (isAdMutedInConfig) {
            boolean autoOff = mutedConfig == 1;
            isAdMuted = !autoOff;
        }
        RewardVideoAD rewardVideoAd;
        if (TextUtils.isEmpty(userId)) {
            if (isAdMuted == null) {
                rewardVideoAd = new RewardVideoAD(context, posId, traceRewardVideoAdListener);
            } else {
                rewardVideoAd = new RewardVideoAD(context, posId, traceRewardVideoAdListener, isAdMuted);
            }
        } else {
            if (isAdMuted != null) {
                rewardVideoAd = new RewardVideoAD(context, posId, traceRewardVideoAdListener, isAdMuted, userId);
            } else {
                // This constructor needs a boolean even when no mute setting is configured, so
                // true is passed.
                rewardVideoAd = new RewardVideoAD(context, posId, traceRewardVideoAdListener, true, userId);
            }
        }

        // The verification user id comes from makeRewardCallbackUserid, not from the userId
        // parameter.
        ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder()
                .setUserId(makeRewardCallbackUserid())
                .setCustomData(makeRewardCallbackExtraData())
                .build();

        rewardVideoAd.setServerSideVerificationOptions(options);
        return rewardVideoAd;
    }

    /**
     * In S2S mode the price is s2sEcpm, which loadAfterInit has already divided by 100. In client
     * bidding the SDK's integer price is divided by 100, so 1250 becomes 12.5, and -1 is skipped.
     * For any other property the ecpmLevel string is parsed, and a null or unparsable value leaves
     * the price unchanged.
     */
    protected void updateEcpm(int securePrice, String ecpmLevel) {
        if (property == 5) {
            if (bidMode == 1) {
                // S2S 严格竞价模式，使用服务器返回的 ecpm
                if (s2sEcpm != null) {
                    setCurADSourceEcpmPrice(s2sEcpm);
                }
            } else {
                // 非 S2S 严格竞价模式，使用 sdk 提供的ecpm
                if (securePrice != -1) {
                    setCurADSourceEcpmPrice(securePrice / 100.0);
                }
            }

        }else {
            try {
                setCurADSourceEcpmPrice(Double.valueOf(ecpmLevel));
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceTypeOldDataManagement.findAdSourceTypeByAdSource(this);
    }

    @Override
    protected boolean isBiddingModeS2s() {
        return bidMode == 1;
    }

    @Override
    public boolean isSupportCache() {
        // Caching is allowed only when an Activity is available to show the ad later.
        return activity != null;
    }

    /**
     * Uses the same gating as the win URL. The price macro is emptied when winEcpmFen is 0.
     * lossNotifyUrl is overwritten, so only the first call fills in the macros.
     */
    protected void sendLossNotifyUrl(String winAdSourceType, int winEcpmFen, int lossReason) {
        if (lossNotifyUrl != null) {
            if (property == 5) {
                if (bidMode == 1) {
                    lossNotifyUrl = lossNotifyUrl.replace(WIN_PRICE_MACRO, winEcpmFen == 0 ? "" : String.valueOf(winEcpmFen))
                            .replace(LOSS_SOURCE_MACRO, winAdSourceType);
                    lossNotifyUrl = lossNotifyUrl.replace(LOSS_REASON_MACRO, String.valueOf(lossReason));
                    LogUtils.logd(AD_LOG_TAG + StringDecoder.decode(""), StringDecoder.decode("") + lossNotifyUrl);
                    ((NetRequest) NetRequest.create(AdCoreManager.getContext()).url(lossNotifyUrl)
                            .onSuccess(this::onLossNotifySuccess)
                            .onError(this::onLossNotifyError)
                            .build()).execute();
                }
            }

        }
    }

    @Override
    protected void loadAfterInit() {

        if (property == 5) {
            if (bidMode == 1) {
                Map<String, Object> extra = new HashMap<>();
                // The buyer id is read with an empty extras map and sent together with the app id
                // and position id.
                String buyerId = GDTAdSdk.getGDTAdManger().getBuyerId(extra);
                AdRequester.getInstance().requestAd(getGdtAppId(), positionId, buyerId, new NetResponseListener<AdResponse>() {

                    // Runs on the main thread and does nothing once the loader has timed out. Only
                    // the first bid and its first price are used. The price string is divided by
                    // 100, so "350" becomes 3.5.
                    private void handleResponse(AdResponse response) {
                        if (isTimeOut) {
                            return;
                        }
                        String responseToken = response.token;
                        List<AdResponse.BidItem> bids = response.bids;
                        if (bids != null && !bids.isEmpty()) {
                            AdResponse.BidItem bidItem = bids.get(0);
                            List<AdResponse.BidItem.PriceItem> prices = bidItem.prices;
                            if (prices != null && !prices.isEmpty()) {
                                AdResponse.BidItem.PriceItem priceItem = prices.get(0);
                                String price = priceItem.price;
                                if (price != null) {
                                    Double ppPrice = null;
                                    try {
                                        // Any exception, including one thrown from inside
                                        // loadAfterInitS2S, is swallowed and falls through to
                                        // postFailure. response.message is then used as the code.
                                        ppPrice = Double.parseDouble(price) / 100;
                                        loadAfterInitS2S(responseToken, ppPrice, priceItem.token, priceItem.sign);
                                        return;
                                    } catch (Exception exception) {
                                    }
                                }
                            }
                        }
                        postFailure(response.message, StringDecoder.decode(""));

                    }

                    private void postFailure(String code, String errorMsg) {
                        ThreadUtils.runOnMain(() -> handleFailure(code, errorMsg));
                    }

                    // On failure the loader moves to the next source, records the failure stat,
                    // and sends the loss URL with reason 4 and no winner data.
                    private void handleFailure(String code, String errorMsg) {
                        if (isTimeOut) {
                            return;
                        }
                        loadNext();
                        loadFailStat(code + StringDecoder.decode("") + errorMsg);
                        sendLossNotifyUrl("", 0, 4);
                    }

                    @Override
                    public void onSuccess(final AdResponse response) {
                        ThreadUtils.runOnMain(() -> handleResponse(response));
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        // Network failures are reported with code 504.
                        postFailure(String.valueOf(504), errorMsg);
                    }
                });
                // Returning here stops the normal path from also starting. Loading continues from
                // the response callback.
                return;
            }
        }
        // Clearing these means a token left over from an earlier S2S load cannot make the banner
        // loader pick its token constructor.
        s2sToken = null;
        s2sEcpm = null;
        loadAfterInitNormalOrS2S();
    }

    public String getGdtAppId() {
        // Assumes the source is a GDTSource; any other source type causes a ClassCastException.
        return ((GDTSource) getSource()).getAppId();
    }

    @Override
    protected void setAdvertisersEvent() {
        // Copies three top-level fields from the subclass's advertiser JSON, plus two fields from
        // a JSON string nested in another field, into the statistics bean.
        JSONObject appInfo = null;
        try {
            Object advertisersInformation = getAdvertisersInformation();
            if (advertisersInformation != null) {
                JSONObject jsonObject = (JSONObject) advertisersInformation;
                appInfo = new JSONObject();
                appInfo.put(StringDecoder.decode(""), jsonObject.optString(StringDecoder.decode(""), null));
                appInfo.put(StringDecoder.decode(""), jsonObject.optString(StringDecoder.decode(""), null));
                appInfo.put(StringDecoder.decode(""), jsonObject.optString(StringDecoder.decode(""), null));
                //双层JSON处理
                JSONObject nestedInfo = new JSONObject(jsonObject.optString(StringDecoder.decode(""),StringDecoder.decode("")));
                appInfo.put(StringDecoder.decode(""), nestedInfo.optString(StringDecoder.decode(""), null));
                appInfo.put(StringDecoder.decode(""), nestedInfo.optString(StringDecoder.decode(""), null));
            }

        } catch (Throwable e) {
            // Catches failures from the subclass's reflection, the cast or the nested parse.
            // finally still applies whatever appInfo already holds, so if the nested parse fails
            // the three top-level values are kept.
            e.printStackTrace();
            LogUtils.loge(null, StringDecoder.decode(""));
        } finally {
            if (appInfo != null) {
                // Keys never put into appInfo are read back as null.
                mStatisticsAdBean.setAdAppName(appInfo.optString(StringDecoder.decode(""), null));
                mStatisticsAdBean.setAdAppDeveloperName(appInfo.optString(StringDecoder.decode(""), null));
                mStatisticsAdBean.setAdAppPackageName(appInfo.optString(StringDecoder.decode(""), null));
                mStatisticsAdBean.setAdDesc(appInfo.optString(StringDecoder.decode(""), null));
                mStatisticsAdBean.setAdTitle(appInfo.optString(StringDecoder.decode(""), null));

            }
        }
    }

    /**
     * 包装原生模板渲染器
     */
    @Override
    protected INativeAdRender wrapperRender(INativeAdRender render) {
        // Wraps the given renderer in the adapter's own wrapper type before it is used.
        return new NativeAdRenderWrapper(render);
    }

    @Override
    protected IInteractionAdRender wrapperRender(IInteractionAdRender render) {
        return new InteractionAdRenderWrapper(render);
    }
}
