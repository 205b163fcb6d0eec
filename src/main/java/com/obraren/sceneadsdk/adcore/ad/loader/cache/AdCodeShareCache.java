/*
 * Ad-code share pool: each public method builds its pool key by putting a decoded string in front
 * of the given position type or id, then hands off to the AdLoaderCache pool logic.
 * EcpmFilterCache pushes loaders that clear the eCPM threshold into the shared instance through
 * putWithShareCache2.
 */
package com.obraren.sceneadsdk.adcore.ad.loader.cache;

import text.codec.support.StringDecoder;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.core.AdCoreManager;
import com.obraren.sceneadsdk.adcore.core.AdWorker;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

public final class AdCodeShareCache extends AdLoaderCache implements LoaderCache {

    public AdCodeShareCache() {
        logTag += StringDecoder.decode("");
    }


    @Override
    public void addEntries(String key, CacheEntrySource cacheEntrySource) {
        // Reads entries from the source under the raw key but stores them under the built key;
        // addEntries then clears the source set it was given.
        addEntries(StringDecoder.decode("") + key, cacheEntrySource.getEntries(key));
    }

    public void putWithShareCache(String positionType, AdLoader adLoader) {
        // Marking the loader before caching is the only difference from putLoader.
        adLoader.setAdCodeSharePoolCache();
        cacheLoader(StringDecoder.decode("") + positionType, adLoader);
    }

    @Override
    public AdLoader getLoader(String positionType) {
        return getCachedLoader(StringDecoder.decode("") + positionType);
    }

    @Override
    public boolean matches(String adCodeId, String sceneAdId) {
        if (sceneAdId == null) {
            return false;
        }
        String key = StringDecoder.decode("") + sceneAdId;
        if (poolMap.containsKey(key)) {
            ConcurrentSkipListSet<CachedLoader> adLoaders = poolMap.get(key);
            removeExpired(adLoaders);
            if (AdCoreManager.isDebugMode()) {
                LogUtils.logi(logTag, StringDecoder.decode("") + key + StringDecoder.decode("") + adLoaders.toString());
            }
            for (CachedLoader cachedLoader : adLoaders) {
                AdLoader<?> adLoader = cachedLoader.loader;
                AdWorker worker = adLoader.getTargetWorker();
                if (worker != null) {
                    String workerCacheKey = worker.getNormalCacheKey();
                    if (workerCacheKey.equals(adCodeId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public AdLoader removeLoader(String positionType) {
        return fetchLoader(StringDecoder.decode("") + positionType, true);
    }

    @Override
    public boolean containsLoader(String positionType) {
        return hasCache(StringDecoder.decode("") + positionType);
    }

    @Override
    public void putLoader(String positionType, AdLoader adLoader) {
        cacheLoader(StringDecoder.decode("") + positionType, adLoader);
    }

    @Override
    public Set<CachedLoader> getEntries3(String key) {
        return getEntries(StringDecoder.decode("") + key);
    }

    @Override
    public void putWithShareCache2(String positionType, AdLoader adLoader) {
        putWithShareCache(positionType, adLoader);
    }

    @Override
    public AdLoader findBySessionId3(String sessionId, String tag) {
        return findBySessionId(StringDecoder.decode("") + sessionId, tag);
    }
}
