/*
 * Abstract base for bidding-capable loaders. parseEcpm turns a price string into the shared ecpm
 * field, and getEcpmStatus later reads that same field to choose a bidding-failure status code, so
 * parseEcpm must run after a load for the status to reflect it. Until then, ecpm keeps its initial
 * sentinel. The class also reports show failures to the listener, passing an ErrorInfo when the
 * listener is an IAdListener2.
 */
package com.obraren.sceneadsdk.baiducore.adapters;

import android.content.Context;

import androidx.annotation.Nullable;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.core.IAdListener2;
import com.obraren.sceneadsdk.adcore.core.bean.ErrorInfo;

import codec.string.util.StringDecoder;

/**
 * 百度竞价
 */
abstract class BaiduBiddingLoader extends AdLoader {

    /**
     * Double.MIN_VALUE marks that parseEcpm has never run. It is the smallest positive double, not
     * a negative number, so it cannot collide with the -1 or -2 results.
     */
    private double ecpm = Double.MIN_VALUE;

    public BaiduBiddingLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionItem, IAdListener adListener, AdWorkerParams params, String sdkPositionId) {
        super(context, adSource, positionItem, adListener, params, sdkPositionId);
    }

    /**
     * 解析百度广告返回的ecpm
     *
     * @return 解析值/100；为空返回-1，解析失败返回-2
     */
    final double parseEcpm(@Nullable String ecpmStr) {
        if (ecpmStr == null || ecpmStr.isEmpty()) {
            ecpm = -1;
        } else {
            try {
                ecpm = Double.parseDouble(ecpmStr);
                // The raw value is divided by 100, so "1250" becomes 12.5. Non-numeric text such
                // as "abc" throws and yields -2.
                ecpm = ecpm / 100d;
            } catch (Exception e) {
                ecpm = -2;
            }
        }

        return ecpm;
    }

    /**
     * @return 获取竞价失败状态码
     */
    final String getEcpmStatus() {
        // Besides an empty string, a parsed "-100" also ends up exactly -1 (-100 / 100) and takes
        // this branch.
        if (ecpm == -1) {
            //未解析出如何价格
            return StringDecoder.decode("BAYC");
        }
        if (ecpm == Double.MIN_VALUE) {
            //未发起过竞价
            return isBiddingEnabled() ? StringDecoder.decode("BwYD") : StringDecoder.decode("DwYD");
        }
        return StringDecoder.decode("BAYA");
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }

    /**
     * 是否启用竞价
     */
    final boolean isBiddingEnabled() {
        // Bidding is on only when the inherited property field equals 5.
        return this.property == 5;
    }


    protected void notifyShowFailed(int errorCode, String msg) {
        if (null != adListener) {
            if (adListener instanceof IAdListener2) {
                ((IAdListener2) adListener).onAdShowFailed(new ErrorInfo(errorCode, msg));
            } else {
                adListener.onAdShowFailed();
            }
        }
    }
}
