/*
 * Maps an ad source and a position's ad type to a concrete AdLoader for this adapter. Only a
 * source whose type equals one decoded constant is handled; the ad type then selects one of eleven
 * loader or worker classes, each built with the same six arguments. Any other source type or ad
 * type yields null, so callers must check the result before using it.
 */
package com.obraren.sceneadsdk.gdtadapter;

import app.text.codec.StringDecoder;

import android.content.Context;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;

/**
 * 用于创建AdLoader对象
 */

public class AdLoaderFactory {

    public static AdLoader createLoader(Context context, AdSource source, PositionConfigBean.PositionConfigItem adPositionItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        // A null source or position item is turned into a placeholder here so the checks below
        // never dereference null; -1 matches no branch, so a null position item always ends in the
        // final null return.
        String sourceType = source != null ? source.getSourceType() : "";
        final int adType = adPositionItem != null ? adPositionItem.getAdType() : -1;
        // Calling equals on sourceType, which is never null at this point, needs no extra null
        // check; a mismatch skips every branch and returns null.
        if (sourceType.equals(StringDecoder.decrypt("cXJn"))) {
            if (adType == 3) {
                return new GdtNativeExpressBannerAd(context, source, adPositionItem, adListener, adWorkerParams, sceneAdId);
            } else if (adType == 22) {
                return new NativeExpressAdLoader(context, source, adPositionItem, adListener, adWorkerParams, sceneAdId);
            } else if (adType == 23) {
                return new GdtRewardVideoAdWorker(context, source, adPositionItem, adListener, adWorkerParams, sceneAdId);
            } else {
                // Types 6 through 13 each map to one class; for example adType 9 returns a
                // GdtSplashAdLoader, while 14 reaches default, breaks out and falls through to
                // null.
                switch (adType) {
                    case 6:
                        return new GdtNativeAdLoader(context, source, adPositionItem, adListener, adWorkerParams, sceneAdId);
                    case 7:
                        return new GdtInterstitialAdLoader(context, source, adPositionItem, adListener, adWorkerParams, sceneAdId);
                    case 8:
                        return new GdtRewardVideoAd(context, source, adPositionItem, adListener, adWorkerParams, sceneAdId);
                    case 9:
                        return new GdtSplashAdLoader(context, source, adPositionItem, adListener, adWorkerParams, sceneAdId);
                    case 10:
                        return new GdtBannerAdLoader(context, source, adPositionItem, adListener, adWorkerParams, sceneAdId);
                    case 11:
                        return new GdtNativeAdWorker(context, source, adPositionItem, adListener, adWorkerParams, sceneAdId);
                    case 12:
                        return new GdtInterstitialAdWorker(context, source, adPositionItem, adListener, adWorkerParams, sceneAdId);
                    case 13:
                        return new FeedAdLoader(context, source, adPositionItem, adListener, adWorkerParams, sceneAdId);
                    default:
                        break;
                }
            }
        }
        return null;
    }
}
