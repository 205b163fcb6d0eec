/*
 * Maps an ad source and an ad slot type to a concrete Baidu loader. The slot type is checked only
 * when the source type equals one decoded constant. Types 2 through 14 each get their own loader
 * class, with type 4 using the feed loader BaiduNativeLoader2. Any other source type, any slot
 * type outside 2 to 14 (including 1, and -1 for a missing position item), or a null source that
 * fails the match returns null, so callers must handle a null result.
 */
package com.obraren.sceneadsdk.baiducore.factory;

import android.content.Context;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.baiducore.adapters.BaiduAdType10Loader;
import com.obraren.sceneadsdk.baiducore.adapters.BaiduAdType11Loader;
import com.obraren.sceneadsdk.baiducore.adapters.BaiduAdType12Loader;
import com.obraren.sceneadsdk.baiducore.adapters.BaiduAdType13Loader;
import com.obraren.sceneadsdk.baiducore.adapters.BaiduAdType14Loader;
import com.obraren.sceneadsdk.baiducore.adapters.BaiduAdType2Loader;
import com.obraren.sceneadsdk.baiducore.adapters.BaiduAdType3Loader;
import com.obraren.sceneadsdk.baiducore.adapters.BaiduAdType5Loader;
import com.obraren.sceneadsdk.baiducore.adapters.BaiduAdType6Loader;
import com.obraren.sceneadsdk.baiducore.adapters.BaiduAdType7Loader;
import com.obraren.sceneadsdk.baiducore.adapters.BaiduAdType8Loader;
import com.obraren.sceneadsdk.baiducore.adapters.BaiduAdType9Loader;
import com.obraren.sceneadsdk.baiducore.adapters.BaiduNativeLoader2;

import codec.string.util.StringDecoder;

public class BaiduLoaderFactory {

    /**
     * Static, with no state. Every argument is passed unchanged to the chosen loader's
     * constructor.
     */
    public static AdLoader createLoader(Context context, AdSource source, PositionConfigBean.PositionConfigItem positionItem, IAdListener adListener, AdWorkerParams params, String sdkPositionId) {
        AdLoader loader = null;
        // A null source becomes an empty type string, so equals below is never called on null.
        String sourceType = source != null ? source.getSourceType() : "";
        // -1 stands in for a missing position item; it matches no case and leaves loader null.
        int adSlotType = positionItem != null ? positionItem.getAdType() : -1;
        if (sourceType.equals(StringDecoder.decode(""))) {
            // There is no default branch, so unmatched slot types fall through with loader still
            // null. For example, slot type 1 or 15 returns null.
            switch (adSlotType) {
                case 2:
                    loader = new BaiduAdType2Loader(context, source, positionItem, adListener, params, sdkPositionId);
                    break;
                case 3:
                    loader = new BaiduAdType3Loader(context, source, positionItem, adListener, params, sdkPositionId);
                    break;
                case 4:
                    // Type 4 uses BaiduNativeLoader2, the feed loader that reports bidding wins on
                    // show and losses through biddingECPMLoss.
                    loader = new BaiduNativeLoader2(context, source, positionItem, adListener, params, sdkPositionId);
                    break;
                case 5:
                    loader = new BaiduAdType5Loader(context, source, positionItem, adListener, params, sdkPositionId);
                    break;
                case 6:
                    loader = new BaiduAdType6Loader(context, source, positionItem, adListener, params, sdkPositionId);
                    break;
                case 7:
                    loader = new BaiduAdType7Loader(context, source, positionItem, adListener, params, sdkPositionId);
                    break;
                case 8:
                    loader = new BaiduAdType8Loader(context, source, positionItem, adListener, params, sdkPositionId);
                    break;
                case 9:
                    loader = new BaiduAdType9Loader(context, source, positionItem, adListener, params, sdkPositionId);
                    break;
                case 10:
                    loader = new BaiduAdType10Loader(context, source, positionItem, adListener, params, sdkPositionId);
                    break;
                case 11:
                    loader = new BaiduAdType11Loader(context, source, positionItem, adListener, params, sdkPositionId);
                    break;
                case 12:
                    loader = new BaiduAdType12Loader(context, source, positionItem, adListener, params, sdkPositionId);
                    break;
                case 13:
                    loader = new BaiduAdType13Loader(context, source, positionItem, adListener, params, sdkPositionId);
                    break;
                case 14:
                    loader = new BaiduAdType14Loader(context, source, positionItem, adListener, params, sdkPositionId);
                    break;
            }
        }
        // Returns null when nothing matched. sdkPositionId is not checked here.
        return loader;
    }
}
