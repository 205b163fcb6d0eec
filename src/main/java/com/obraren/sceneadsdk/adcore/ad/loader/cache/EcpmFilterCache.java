/*
 * Pool that splits a batch of loaders by eCPM: loaders at or above the configured threshold move
 * to the shared AdCodeShareCache keyed by their position type, and the rest are kept here under
 * the scene ad id. Unlike the other pools it uses sceneAdId directly as the key, so it must be
 * non-null. The other methods are thin delegations to AdLoaderCache.
 */
package com.obraren.sceneadsdk.adcore.ad.loader.cache;

import text.codec.support.StringDecoder;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.loader.config.AdConfigManager;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.util.HashSet;
import java.util.Set;

public final class EcpmFilterCache extends AdLoaderCache implements EcpmFilterCacheApi {

    public EcpmFilterCache(String name) {
        super(name);
    }

    public EcpmFilterCache() {
        logTag += StringDecoder.decode("");
    }

    @Override
    public void addLoader(String sceneAdId, AdLoader adLoader) {
        putLoader2(sceneAdId, adLoader);
    }

    @Override
    public AdLoader getCachedLoader2(String sceneAdId) {
        return getCachedLoader(sceneAdId);
    }

    @Override
    public AdLoader findBySessionId2(String sceneAdId, String sessionId) {
        return findBySessionId(sceneAdId, sessionId);
    }

    @Override
    public Set<CachedLoader> getEntries2(String sceneAdId) {
        return getEntries(sceneAdId);
    }

    @Override
    public void putLoader2(String sceneAdId, AdLoader adLoader) {
        cacheLoader(sceneAdId, adLoader);
    }

    @Override
    public void removeLoader2(String sceneAdId, AdLoader adLoader) {
        removeLoader(sceneAdId, adLoader);
    }

    /**
     * When filtering is off or no threshold is configured, every entry moves here. Otherwise, with
     * a threshold of 10 and eCPMs 12, 10 and 8, the first two go to the share cache and 8 stays.
     * Promoted entries are taken out of the source set only after the loop, and they leave it even
     * if the share cache's cacheLoader turns them away.
     */
    @Override
    public void filterAndCacheByEcpm(String sceneAdId, CacheEntrySource cacheEntrySource) {
        Set<CachedLoader> cachedLoaders = cacheEntrySource.getEntries(sceneAdId);
        if (cachedLoaders == null || cachedLoaders.isEmpty()) {
            LogUtils.logi(logTag, StringDecoder.decode("") + sceneAdId + StringDecoder.decode(""));
            return;
        }
        double min;
        if (!AdConfigManager.isEcpmFilterEnabled()) {
            LogUtils.logd(logTag, StringDecoder.decode(""));
        } else {
            Double threshold = AdConfigManager.getEcpmFilterThreshold();
            if (threshold != null) {
                min = threshold;
                LogUtils.logd(logTag, StringDecoder.decode("") + min);
                HashSet<CachedLoader> toRemove = new HashSet<>();
                for (CachedLoader cachedLoader : cachedLoaders) {
                    // ecpm 不低于阈值的转入广告位共享缓存池
                    AdLoader adLoader = cachedLoader.loader;
                    int positionType = adLoader.getPositionType();
                    double ecpm = adLoader.getEcpm();
                    if (ecpm >= min) {
                        LogUtils.logd(logTag, adLoader.getPositionId() + StringDecoder.decode("") + ecpm + StringDecoder.decode("") + min);
                        getAdCodeShareCache().putWithShareCache2(String.valueOf(positionType), cachedLoader.loader);
                        toRemove.add(cachedLoader);
                    }
                }
                if (!toRemove.isEmpty()) {
                    for (CachedLoader cachedLoader : toRemove) {
                        cachedLoaders.remove(cachedLoader);
                    }
                }
                // addEntries clears the source set after moving the remaining entries in.
                addEntries(sceneAdId, cachedLoaders);
                return;
            }
            LogUtils.logd(logTag, StringDecoder.decode(""));
        }
        addEntries(sceneAdId, cachedLoaders);
    }

    /**
     * Public overload that always reads in fetch mode, so the quote count is not raised.
     */
    @Override
    public AdLoader fetchLoader(String sceneAdId) {
        return super.fetchLoader(sceneAdId, true);
    }
}
