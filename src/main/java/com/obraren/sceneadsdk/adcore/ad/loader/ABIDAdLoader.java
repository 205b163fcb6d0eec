/*
 * Base for ad loaders that take part in price bidding, including server-to-server bidding. The S2S
 * price step passes in a token, an ECPM and notify URLs, which are stored, reported as this
 * source's price, and later followed by a normal load. When the superclass settles a round it
 * calls biddingECPMWin or biddingECPMLoss. Each one flips the win and loss load-mode flags, keeps
 * the other loader, computes a price in fen and then calls the subclass's notify method.
 * Subclasses supply the notifications and the real load, and can read winAdLoaderEcpmFen or
 * lossAdLoaderEcpmFen, which are set just before those calls.
 */
package com.obraren.sceneadsdk.adcore.ad.loader;

import strings.codec.runtime.StringDecoder;

import android.content.Context;

import androidx.annotation.Keep;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.config.AdConfigManager;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** 带竞价和S2S的广告加载基类 */
@Keep
public abstract class ABIDAdLoader extends AdLoader {

    /** S2S 竞价的 token */
    protected String s2sToken;

    /** S2S 竞价的 ECPM */
    protected Double s2sEcpm;

    /** 竞胜上报url */
    protected String winNotifyUrl;

    /** 竞败上报url */
    protected String lossNotifyUrl;

    /** 竞胜 AD Loader */
    protected AdLoader winEcpmAdLoader;

    /** 竞败 AD Loader */
    protected AdLoader lossAdLoader;

    /** 竞败时计算出的竞胜方ECPM（分） */
    protected int winAdLoaderEcpmFen;

    /** 竞胜时计算出的本渠道ECPM（分） */
    protected int lossAdLoaderEcpmFen;

    /** 是否竞价赢了 */
    @Deprecated
    protected boolean isBiddingSuccess;

    protected AdLoader compareGroupAdLoader;

    @Keep
    public ABIDAdLoader(Context context,
                        AdSource adSource,
                        PositionConfigBean.PositionConfigItem adConfig,
                        IAdListener adListener,
                        AdWorkerParams adWorkerParams,
                        String sdkForcePositionId) {
        super(context, adSource, adConfig, adListener, adWorkerParams, sdkForcePositionId);
    }

    @Override
    public boolean isSupportCalculateECPM() {
		return true;
    }

    /**
     * Every subclass counts as S2S bidding unless it overrides this.
     */
    @Override
    @Keep
    protected boolean isBiddingModeS2s() {
        return true;
    }
    /**
     * Runs when the S2S price comes back. The ECPM becomes the current source price before
     * biddingS2SGetPriceSuccess is called, so anything that callback reads already sees it.
     */
    @Keep
    protected void loadAfterInitS2S(String token, Double ecpm, String winNotifyUrl, String lossNotifyUrl) {
        s2sToken = token;
        s2sEcpm = ecpm;
        this.winNotifyUrl = winNotifyUrl;
        this.lossNotifyUrl = lossNotifyUrl;
        setCurADSourceEcpmPrice(ecpm);

        // 重置计时器
        resetLoadAdTimeOutHandler();
        // 通知获取价格成功
        biddingS2SGetPriceSuccess();
    }

    /**
     * Second half of the S2S flow: the timer was only reset in loadAfterInitS2S, so the load time
     * is counted afresh from here.
     */
    protected void loadADWhenS2SSuccess() {
        LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode(""));
        // 重新开始计时
        startCountTime();
        // 加载广告
        loadAfterInitNormalOrS2S();
    }

    /**
     * 通知服务器竞价成功
     *
     * ps：竞胜价格计算采用 {@link ABIDAdLoader#calculateWinEcpmFenWhenWin()}
     */
    @Keep
    protected abstract void biddingWinNotifyServer();

    /**
     * 通知服务器竞价失败
     *
     * ps：竞败价格计算采用 {@link ABIDAdLoader#calculateWinEcpmFenWhenLoss(double)}
     */
    @Keep
    protected abstract void biddingLossNotifyServer();

    /**
     * S2S 获取价格并竞胜后，按正常流程加载广告
     */
    protected abstract void loadAfterInitNormalOrS2S();

    @Override
    @Keep
    protected void biddingECPMWin(AdLoader adLoader) {
        // Superclass handling runs first; the flags, price and notice below are handled only in
        // bidding mode.
        super.biddingECPMWin(adLoader);
        if (isBiddingMode()) {
            isBiddingSuccess = true;
            // Sets 4 and clears 8, the reverse of biddingECPMLoss, so after a bidding-mode round
            // exactly one of the two is set.
            addLoadMode(4);
            removeLoadMode(8);
            // The loader passed in is the one this source beat, and its ECPM is the base of the
            // win price, so it must be stored before calculateWinEcpmFenWhenWin runs.
            lossAdLoader = adLoader;
            lossAdLoaderEcpmFen = calculateWinEcpmFenWhenWin();
            LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + lossAdLoaderEcpmFen + StringDecoder.decode(""));
            // 通知服务器竞胜信息
            biddingWinNotifyServer();

            LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + lossAdLoaderEcpmFen);
        }
    }

    @Override
    @Keep
    protected void biddingECPMLoss(AdLoader adLoader) {
        super.biddingECPMLoss(adLoader);
        if (isBiddingMode()) {
            isBiddingSuccess = false;
            addLoadMode(8);
            removeLoadMode(4);
            winEcpmAdLoader = adLoader;

            // Computed before biddingLossNotifyServer so the subclass can read it from the field.
            winAdLoaderEcpmFen = calculateWinEcpmFenWhenLoss(adLoader.getEcpmByProperty());
            LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + winEcpmAdLoader.getEcpmByProperty() + StringDecoder.decode("") + winAdLoaderEcpmFen + StringDecoder.decode(""));
            LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + winAdLoaderEcpmFen + StringDecoder.decode(""));

            // 通知服务器竞价失败信息
            biddingLossNotifyServer();

            LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + winAdLoaderEcpmFen);

            // After the loss notice, the lost round is also reported through loadFailStat.
            loadFailStat(StringDecoder.decode(""));
        }
    }

    /**
     * 获取当前本广告平台的ECPM
     *
     * @return ECPM 分
     */
    @Keep
    protected int calculateWinEcpmFenWhenWin() {
        // 胜利的话增加差价
        BigDecimal adInterval = AdConfigManager.getInstance().getBiddingWinEcpmOffset();
        // Math.random() lies in [0, 1), so floor(x*5+1) is a whole number from 1 to 5, that is, 1
        // to 5 fen below the own price.
        double random = Math.floor(Math.random()* 5d + 1d);
        // With no loser stored, the own ECPM is used, so the result is the own price minus 1 to 5
        // fen, unless the offset is smaller than that.
        double lossPrice = lossAdLoader != null ? lossAdLoader.getEcpmByProperty() : getEcpmByProperty();
        // Example: own 10.0, loser 8.0, offset 0.5, random 3 gives min(9.97, 8.5) = 8.5, which is
        // 850 fen. With offset 3 the minimum is about 9.97, and intValue truncates it to roughly
        // 997.
        return BigDecimal.valueOf(Math.min(getEcpmByProperty() - random * 0.01, lossPrice + adInterval.doubleValue()))
                .multiply(BigDecimal.valueOf(100L)).intValue();
    }

    /**
     * 竞败时，获取当前竞胜渠道ECPM
     *
     * @param winEcpmWhenLoss 竞败时，候选广告的ECPM
     * @return ECPM 分
     */
    @Keep
    protected int calculateWinEcpmFenWhenLoss(double winEcpmWhenLoss) {
        // 竞败时增加差价
        BigDecimal adInterval = AdConfigManager.getInstance().getBiddingLossEcpmOffset();
        // Example: winner 12.345 plus offset 0.1 is 12.445, times 100 is 1244.5, rounded down to
        // 1244 fen.
        return BigDecimal.valueOf(winEcpmWhenLoss).add(adInterval)
                .multiply(BigDecimal.valueOf(100L))
                .setScale(0, RoundingMode.DOWN)
                .intValue();
    }

}
