/*
 * Picks the Csj loader class for an ad source and a position config item. createAdLoader returns a
 * loader only when the source type equals one decoded constant and the item's ad type is one of
 * the listed codes. Every other combination yields null, including a null source or a null item,
 * so callers must check the result. Each branch passes the same six arguments unchanged to the
 * chosen constructor.
 */
package com.obraren.sceneadsdk.bytedance;

import strings.codec.util.StringDecoder;

import android.content.Context;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;

/**
 * 穿山甲 AdLoader 工厂
 */
public class AdLoaderFactory {

    public static AdLoader createAdLoader(
            Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
            IAdListener adListener, AdWorkerParams params, String requestId) {

        // A null adSource becomes an empty string, so the equals check below fails quietly instead
        // of throwing.
        String sourceType = adSource != null ? adSource.getSourceType() : "";
        // A null item maps to -1, which no case matches, so the method returns null.
        int adType = positionConfigItem != null ? positionConfigItem.getAdType() : -1;

        // Only one source type is handled; for any other value the switch is skipped. Example: a
        // matching source with adType 7 gives a CsjSplashAdWorker, adType 8 gives a
        // CsjDrawFeedAdWorker, and adType 3 matches no case.
        if (sourceType.equals(StringDecoder.decode("dWV5"))) {
            switch (adType) {
                case 1:
                    // Codes 1, 2, 4, 5 and 6 each map to a loader class of the same number.
                    return new CsjAdType1Loader(context, adSource, positionConfigItem, adListener, params, requestId);

                case 2:
                    return new CsjAdType2Loader(context, adSource, positionConfigItem, adListener, params, requestId);

                case 4:
                    return new CsjAdType4Loader(context, adSource, positionConfigItem, adListener, params, requestId);

                case 5:
                    return new CsjAdType5Loader(context, adSource, positionConfigItem, adListener, params, requestId);

                case 6:
                    return new CsjAdType6Loader(context, adSource, positionConfigItem, adListener, params, requestId);

                case 7:
                    // Codes 7 and 8 map to worker classes instead of the numbered loader classes.
                    return new CsjSplashAdWorker(context, adSource, positionConfigItem, adListener, params, requestId);

                case 8:
                    return new CsjDrawFeedAdWorker(context, adSource, positionConfigItem, adListener, params, requestId);

                case 12:
                    // The remaining codes 12, 15, 16, 17, 20 to 23 and 25 to 27 again map to
                    // loader classes of the same number.
                    return new CsjAdType12Loader(context, adSource, positionConfigItem, adListener, params, requestId);

                case 15:
                    return new CsjAdType15Loader(context, adSource, positionConfigItem, adListener, params, requestId);

                case 16:
                    return new CsjAdType16Loader(context, adSource, positionConfigItem, adListener, params, requestId);

                case 17:
                    return new CsjAdType17Loader(context, adSource, positionConfigItem, adListener, params, requestId);

                case 20:
                    return new CsjAdType20Loader(context, adSource, positionConfigItem, adListener, params, requestId);

                case 21:
                    return new CsjAdType21Loader(context, adSource, positionConfigItem, adListener, params, requestId);

                case 22:
                    return new CsjAdType22Loader(context, adSource, positionConfigItem, adListener, params, requestId);

                case 23:
                    return new CsjAdType23Loader(context, adSource, positionConfigItem, adListener, params, requestId);

                case 25:
                    return new CsjAdType25Loader(context, adSource, positionConfigItem, adListener, params, requestId);

                case 26:
                    return new CsjAdType26Loader(context, adSource, positionConfigItem, adListener, params, requestId);

                case 27:
                    return new CsjAdType27Loader(context, adSource, positionConfigItem, adListener, params, requestId);

                // Unlisted ad types fall through to the final null.
                default:
                    break;
            }
        }

        // Reached for an unknown source type or an unlisted ad type.
        return null;
    }
}
