/*
 * High-eCPM pool that hands off to AdLoaderCache after putting a decoded string in front of each
 * scene ad id to form the key. The shared instance comes from AdLoaderCache.getHighEcpmCache and
 * named ones from createHighEcpmCache.
 */
package com.obraren.sceneadsdk.adcore.ad.loader.cache;

import text.codec.support.StringDecoder;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;

import java.util.Set;

public final class HighEcpmCache extends AdLoaderCache implements LoaderStore {

    public HighEcpmCache(String name) {
        super(name);
    }

    public HighEcpmCache() {
        logTag += StringDecoder.decode("");
    }

    @Override
    public void addLoader(String sceneAdId, AdLoader adLoader) {
        replace(sceneAdId, adLoader);
    }

    @Override
    public void addEntries(String sceneAdId, CacheEntrySource cacheEntrySource) {
        addEntries(StringDecoder.decode("") + sceneAdId, cacheEntrySource.getEntries(sceneAdId));
    }

    @Override
    public AdLoader get(String sceneAdId) {
        return getCachedLoader(StringDecoder.decode("") + sceneAdId);
    }

    /**
     * Marks the loader as high-eCPM pool cache and adds it next to any loaders already under the
     * key; nothing is replaced. put caches without this marking.
     */
    @Override
    public void replace(String sceneAdId, AdLoader adLoader) {
        adLoader.setHighEcpmPoolCache();
        cacheLoader(StringDecoder.decode("") + sceneAdId, adLoader);
    }

    @Override
    public boolean has(String sceneAdId) {
        return hasCache(StringDecoder.decode("") + sceneAdId);
    }

    /**
     * Fetch mode, so unlike get the loader's quote count is not raised.
     */
    @Override
    public AdLoader take(String sceneAdId) {
        return fetchLoader(StringDecoder.decode("") + sceneAdId, true);
    }

    @Override
    public void put(String sceneAdId, AdLoader adLoader) {
        cacheLoader(StringDecoder.decode("") + sceneAdId, adLoader);
    }


    @Override
    public Set<CachedLoader> getEntries4(String sceneAdId) {
        return getEntries(StringDecoder.decode("") + sceneAdId);
    }

    @Override
    public AdLoader findBySessionId4(String sceneAdId, String sessionId) {
        return findBySessionId(StringDecoder.decode("") + sceneAdId, sessionId);
    }
}
