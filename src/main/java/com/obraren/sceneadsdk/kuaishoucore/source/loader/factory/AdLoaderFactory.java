/*
 * Maps an ad source and position config to the matching Kuaishou loader. Only a source whose type
 * equals the decoded type string gets a loader, chosen by the config's ad type, and each call
 * builds a new instance. Every other case returns null, which callers must handle.
 */
package com.obraren.sceneadsdk.kuaishoucore.source.loader.factory;

import android.content.Context;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.kuaishoucore.ad.KuaishouRewardVideoAdLoader;
import com.obraren.sceneadsdk.kuaishoucore.ad.KuaishouFullScreenVideoAdLoader;
import com.obraren.sceneadsdk.kuaishoucore.ad.FullScreenVideoLoader;
import com.obraren.sceneadsdk.kuaishoucore.ad.NativeAdLoader;
import com.obraren.sceneadsdk.kuaishoucore.ad.FeedAdLoader;
import com.obraren.sceneadsdk.kuaishoucore.ad.DrawAdLoader;
import com.obraren.sceneadsdk.kuaishoucore.ad.SplashAdLoader;
import com.obraren.sceneadsdk.kuaishoucore.ad.KuaishouInterstitialAd;

import strings.codec.util.StringDecoder;

public class AdLoaderFactory {

    public static AdLoader createLoader(Context context, AdSource source, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener listener,
                                       AdWorkerParams adWorkerParams, String adUnitId) {
        // A null source or config falls back to an empty type or to -1; -1 matches no case, so
        // such a call ends in null.
        String sourceType = source != null ? source.getSourceType() : "";
        final int adType = positionConfigItem != null ? positionConfigItem.getAdType() : -1;
        if (sourceType.equals(StringDecoder.decode(""))) {
            // For example, ad type 9 gives KuaishouInterstitialAd, 5 gives FullScreenVideoLoader
            // and 10 gives KuaishouFullScreenVideoAdLoader. Types 6 and 8, and any value outside
            // the listed cases, break to the final null.
            switch (adType) {
                case 1:
                    return new KuaishouRewardVideoAdLoader(context, source, positionConfigItem, listener, adWorkerParams, adUnitId);
                case 2:
                    return new FeedAdLoader(context, source, positionConfigItem, listener, adWorkerParams, adUnitId);
                case 3:
                    return new NativeAdLoader(context, source, positionConfigItem, listener, adWorkerParams, adUnitId);
                case 4:
                    return new SplashAdLoader(context, source, positionConfigItem, listener, adWorkerParams, adUnitId);
                case 5:
                    return new FullScreenVideoLoader(context, source, positionConfigItem, listener, adWorkerParams, adUnitId);
                case 7:
                    return new DrawAdLoader(context, source, positionConfigItem, listener, adWorkerParams, adUnitId);
                case 9:
                    return new KuaishouInterstitialAd(context, source, positionConfigItem, listener, adWorkerParams, adUnitId);
                case 10:
                    return new KuaishouFullScreenVideoAdLoader(context, source, positionConfigItem, listener, adWorkerParams, adUnitId);
                default:
                    break;
            }
        }
        return null;
    }
}
