/*
 * Pool logic for cached ad loaders: poolMap maps a key to a sorted concurrent set of CachedLoader
 * wrappers, and subclasses expose it under their own key schemes. Loaders go in through
 * cacheLoader or addEntries, are read back through fetchLoader, findBySessionId and getEntries,
 * and are pruned by removeExpired and removeLoader. The read paths that pick a loader skip
 * wrappers that are expired or whose loader has been shown. Order inside a set follows
 * CachedLoader's ordering, so first() is the preferred candidate. Three process-wide instances
 * come from InstanceHolder, while the create methods build independent pools.
 */
package com.obraren.sceneadsdk.adcore.ad.loader.cache;

import text.codec.support.StringDecoder;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.core.AdCoreManager;
import com.obraren.sceneadsdk.adcore.core.AdWorker;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * 类描述：加载的广告缓存
 */
public abstract class AdLoaderCache {

    /**
     * 单例持有
     */
    private static class InstanceHolder {

        /**
         * Holder-class idiom: all three instances are built together the first time any getter
         * touches InstanceHolder.
         */
        private static final LoaderStore highEcpmCache = new HighEcpmCache();

        private static final EcpmFilterCacheApi ecpmFilterCache = new EcpmFilterCache();

        private static final LoaderCache adCodeShareCache = new AdCodeShareCache();
    }


    public static LoaderCache getAdCodeShareCache() {
        return InstanceHolder.adCodeShareCache;
    }

    public static EcpmFilterCacheApi getEcpmFilterCache() {
        return InstanceHolder.ecpmFilterCache;
    }

    public static LoaderStore getHighEcpmCache() {
        return InstanceHolder.highEcpmCache;
    }

    /**
     * Each call builds a new pool with its own poolMap, unrelated to the shared instances; the
     * name ends up in its log tag.
     */
    public static EcpmFilterCacheApi createEcpmFilterCache(String name) {
        return new EcpmFilterCache(name);
    }

    public static LoaderStore createHighEcpmCache(String name) {
        return new HighEcpmCache(StringDecoder.decode("") + name);
    }

    /**
     * Base log tag; constructors of this class and its subclasses append to it, so each pool logs
     * under its own tag.
     */
    protected String logTag = StringDecoder.decode("");

    /**
     * 广告池Map
     */
    protected final ConcurrentHashMap<String, ConcurrentSkipListSet<CachedLoader>> poolMap = new ConcurrentHashMap<>();


    /**
     * Returns the live set stored in poolMap, not a copy, so callers that add to or clear it
     * change the pool; a null or missing key gives null, and no sweep happens here.
     */
    protected Set<CachedLoader> getEntries(String sceneAdId) {
        if (sceneAdId == null) {
            return null;
        }
        if (!poolMap.containsKey(sceneAdId)) {
            return null;
        }
        ConcurrentSkipListSet<CachedLoader> cachedLoaders = poolMap.get(sceneAdId);
        return cachedLoaders;
    }

    /**
     * Non-fetch read, so the returned loader's cache quote count is raised.
     */
    protected AdLoader getCachedLoader(String sceneAdId) {
        return fetchLoader(sceneAdId, false);
    }

    /**
     * Not read-only: the sweep removes stale wrappers from the stored set before the emptiness
     * check.
     */
    protected boolean hasCache(String sceneAdId) {
        if (sceneAdId == null) {
            return false;
        }
        if (poolMap.containsKey(sceneAdId)) {
            ConcurrentSkipListSet<CachedLoader> adLoaderCaches = poolMap.get(sceneAdId);
            removeExpired(adLoaderCaches);
            return adLoaderCaches != null && !adLoaderCaches.isEmpty();
        }
        return false;
    }

    /**
     * The key must be non-null, since ConcurrentHashMap throws on a null key in containsKey. After
     * the sweep the head is checked again; if it is expired or already shown it is removed and the
     * method recurses until a usable head or an empty set remains. The winner is returned but left
     * in the set; isFetch only picks the log line and whether the quote count rises.
     */
    protected AdLoader fetchLoader(String sceneAdId, boolean isFetch) {
        if (!poolMap.containsKey(sceneAdId)) {
            return null;
        }
        ConcurrentSkipListSet<CachedLoader> adLoaderCaches = poolMap.get(sceneAdId);
        if (adLoaderCaches == null || adLoaderCaches.isEmpty()) {
            return null;
        }
        // 清除过期的数据
        removeExpired(adLoaderCaches);
        if (adLoaderCaches.isEmpty()) {
            return null;
        }
        CachedLoader first = adLoaderCaches.first();
        AdLoader adLoader = first.loader;
        if (first.isExpired()) {
            if (AdCoreManager.isDebugMode()) {
                if (isFetch) {
                    LogUtils.logi(logTag, StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + adLoader.getPositionId() + StringDecoder.decode("") + (adLoader.getTargetWorker() != null ? adLoader.getTargetWorker().getNormalCacheKey() : "") + StringDecoder.decode(""));
                } else {
                    LogUtils.logi(logTag, StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + adLoader.getPositionId() + StringDecoder.decode("") + (adLoader.getTargetWorker() != null ? adLoader.getTargetWorker().getNormalCacheKey() : "") + StringDecoder.decode(""));
                }
            }
            // ConcurrentSkipListSet.remove matches by the set's ordering rather than identity, so
            // a failed remove falls back to removeEntry; the recursion then reads whatever set
            // poolMap now holds.
            if (!adLoaderCaches.remove(first)) {
                removeEntry(sceneAdId, adLoaderCaches, first);
            }
            return fetchLoader(sceneAdId, isFetch);
        }
        if (adLoader.isHasTransferShow()) {
            if (AdCoreManager.isDebugMode()) {
                if (isFetch) {
                    LogUtils.logi(logTag, StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + adLoader.getPositionId() + StringDecoder.decode("") + (adLoader.getTargetWorker() != null ? adLoader.getTargetWorker().getNormalCacheKey() : "") + StringDecoder.decode(""));
                } else {
                    LogUtils.logi(logTag, StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + adLoader.getPositionId() + StringDecoder.decode("") + (adLoader.getTargetWorker() != null ? adLoader.getTargetWorker().getNormalCacheKey() : "") + StringDecoder.decode(""));
                }
            }
            if (!adLoaderCaches.remove(first)) {
                removeEntry(sceneAdId, adLoaderCaches, first);
            }
            return fetchLoader(sceneAdId, isFetch);
        }
        if (AdCoreManager.isDebugMode()) {
            if (isFetch) {
                LogUtils.logi(logTag, StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + adLoader.getPositionId() + StringDecoder.decode("") + (adLoader.getTargetWorker() != null ? adLoader.getTargetWorker().getNormalCacheKey() : "") + StringDecoder.decode(""));
            } else {
                LogUtils.logi(logTag, StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + adLoader.getPositionId() + StringDecoder.decode("") + (adLoader.getTargetWorker() != null ? adLoader.getTargetWorker().getNormalCacheKey() : "") + StringDecoder.decode(""));
            }
        }

        if (AdCoreManager.isDebugMode()) {
            LogUtils.logi(logTag, StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + adLoaderCaches.toString());
        }

        // 被取走后 引用次数 +1
        if (!isFetch) {
            adLoader.addCacheQuoteCount();
        }

        // 读取后，清空填充广告池相关ECPM信息
        adLoader.getStatisticsAdBean().setAdPoolCachePlacementEcpm(-1d);
        return adLoader;
    }

    /**
     * Only the first wrapper holding the very same loader instance is dropped, and the rebuilt set
     * replaces the old one in poolMap; a null target does nothing, and with no match the set is
     * still rebuilt with the same contents.
     */
    private void removeEntry(String key, ConcurrentSkipListSet<CachedLoader> entries, CachedLoader target) {
        if (target == null) {
            return;
        }
        // remove 未成功时，按同一 loader 重建集合补偿移除
        LogUtils.logw(logTag, StringDecoder.decode("") + target.loader.getPositionId());
        List<CachedLoader> list = new ArrayList<>(entries);
        CachedLoader temp = null;
        for (CachedLoader m : list) {
            if (m.loader == target.loader) {
                temp = m;
                break;
            }
        }
        if (temp != null) {
            list.remove(temp);
        }
        entries = new ConcurrentSkipListSet<>(list);
        poolMap.put(key, entries);
    }

    /**
     * Moves entries rather than copying them: after adding every wrapper to the set under
     * sceneAdId it clears the caller's set. A null or empty input only logs. Wrappers that compare
     * equal to one already present are not added twice.
     */
    protected void addEntries(String sceneAdId, Set<CachedLoader> cachedLoaders) {
        LogUtils.logi(logTag, StringDecoder.decode("") + sceneAdId + StringDecoder.decode(""));
        if (cachedLoaders == null || cachedLoaders.isEmpty()) {
            LogUtils.logi(logTag, StringDecoder.decode("") + sceneAdId + StringDecoder.decode(""));
            return;
        }
        LogUtils.logi(logTag, StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + cachedLoaders.toString());
        ConcurrentSkipListSet<CachedLoader> adLoaderCaches = poolMap.get(sceneAdId);
        if (adLoaderCaches == null) {
            // putIfAbsent followed by get makes concurrent callers share whichever set won the
            // insertion.
            poolMap.putIfAbsent(sceneAdId, new ConcurrentSkipListSet<>());
            adLoaderCaches = poolMap.get(sceneAdId);
        }
        adLoaderCaches.addAll(cachedLoaders);
        LogUtils.logi(logTag, StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + adLoaderCaches.toString());
        cachedLoaders.clear();
        LogUtils.logi(logTag, StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + cachedLoaders.toString());
    }

    protected AdLoaderCache() {

    }

    protected AdLoaderCache(String cacheTag) {
        logTag += StringDecoder.decode("") + cacheTag;
    }

    /**
     * Removing while iterating is allowed because the set's iterator is weakly consistent and
     * never throws ConcurrentModificationException.
     */
    protected void removeExpired(ConcurrentSkipListSet<CachedLoader> adLoaderCaches) {
        if (adLoaderCaches == null) {
            return;
        }
        for (CachedLoader cachedLoader : adLoaderCaches) {
            // 保存过久的广告
            if (cachedLoader.isExpired()) {
                adLoaderCaches.remove(cachedLoader);
            } else {
                // 过期时间满足条件，但被请求到的广告对象已经曝光了
                if (cachedLoader.loader.isHasTransferShow()) {
                    adLoaderCaches.remove(cachedLoader);
                }
            }
        }
    }

    /**
     * Linear scan in set order returning the first unexpired, not yet shown loader whose session
     * id equals sessionId; unlike fetchLoader it removes nothing and leaves quote counts
     * unchanged. A null sessionId or missing key gives null.
     */
    protected AdLoader findBySessionId(String sceneAdId, String sessionId) {
        if (sessionId == null) {
            return null;
        }
        if (!poolMap.containsKey(sceneAdId)) {
            return null;
        }
        ConcurrentSkipListSet<CachedLoader> cachedLoaders = poolMap.get(sceneAdId);
        if (cachedLoaders == null) {
            return null;
        }
        for (CachedLoader cachedLoader : cachedLoaders) {
            if (cachedLoader.isExpired()) {
                continue;
            }
            AdLoader adLoader = cachedLoader.loader;
            if (adLoader != null && !adLoader.isHasTransferShow() && sessionId.equals(adLoader.getSessionId())) {
                return adLoader;
            }
        }
        return null;
    }

    /**
     * Before storing, the target worker's mode may mark the loader as a VAdPosId request or as
     * high-eCPM pool cache; the object stored is the one returned by toCache, wrapped in a
     * CachedLoader.
     */
    protected void cacheLoader(String sceneAdId, AdLoader adLoader) {
        if (adLoader == null) {
            return;
        }

        // 不满足缓存条件的不会进入缓存
        if (!adLoader.isSupportCache()) {
            if (AdCoreManager.isDebugMode()) {
                LogUtils.logi(logTag, StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + adLoader.getPositionId() + StringDecoder.decode("") + (adLoader.getTargetWorker() != null ? adLoader.getTargetWorker().getNormalCacheKey() : "") + StringDecoder.decode(""));
            }
            return;
        }
        // 已经曝光过的则不进行缓存
        if (adLoader.isHasTransferShow()) {
            if (AdCoreManager.isDebugMode()) {
                LogUtils.logi(logTag, StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + adLoader.getPositionId() + StringDecoder.decode("") + (adLoader.getTargetWorker() != null ? adLoader.getTargetWorker().getNormalCacheKey() : "") + StringDecoder.decode(""));
            }
            return;
        }

        AdWorker worker = adLoader.getTargetWorker();
        if (worker != null) {
            if (worker.isFillVAdPosIdCacheMode() || worker.isLoadVAdPosIdHostRequest()) {
                adLoader.setVADPosIdRequest();
            } else if (worker.isFillHighEcpmPoolMode()) {
                adLoader.setHighEcpmPoolCache();
            }
        }

        AdLoader<?> cacheAdLoader = adLoader.toCache();

        ConcurrentSkipListSet<CachedLoader> adLoaderCaches = null;
        if (poolMap.containsKey(sceneAdId)) {
            adLoaderCaches = poolMap.get(sceneAdId);
            if (adLoaderCaches == null) {
                adLoaderCaches = new ConcurrentSkipListSet<>();
            }
        } else {
            poolMap.putIfAbsent(sceneAdId, new ConcurrentSkipListSet<>());
            adLoaderCaches = poolMap.get(sceneAdId);
        }

        // 添加
        adLoaderCaches.add(CachedLoader.of(cacheAdLoader));
        // Impression order starts at 1 when a normal-mode worker already has a succeeded loader,
        // otherwise at 0; with three wrappers in the set the orders become 1,2,3 or 0,1,2.
        boolean supply = worker != null && worker.isNormalMode() && adLoader.getSucceedLoader() != null;
        updateImpressionOrder(adLoaderCaches, supply ? 1 : 0);


        if (AdCoreManager.isDebugMode()) {
            LogUtils.logi(logTag, StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + cacheAdLoader.getPositionId() + StringDecoder.decode("") + (cacheAdLoader.getTargetWorker() != null ? cacheAdLoader.getTargetWorker().getNormalCacheKey() : "") + StringDecoder.decode(""));
        }

        // Stores the set just added to under the key.
        poolMap.put(sceneAdId, adLoaderCaches);

        if (AdCoreManager.isDebugMode()) {
            LogUtils.logi(logTag, StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + adLoaderCaches.toString());
        }
    }

    /**
     * Removes the wrapper for adLoader under sceneAdId, first through the set's own remove with a
     * fresh CachedLoader and, if that finds nothing, through removeEntry's identity match. A null
     * key, missing key or empty set leaves the pool as is.
     */
    protected void removeLoader(String sceneAdId, AdLoader adLoader) {
        if (sceneAdId == null) {
            return;
        }
        if (poolMap.containsKey(sceneAdId)) {
            ConcurrentSkipListSet<CachedLoader> cachedLoaders = poolMap.get(sceneAdId);
            if (cachedLoaders.isEmpty()) {
                return;
            }
            CachedLoader target = CachedLoader.of(adLoader);
            if (cachedLoaders.remove(target)) {
                LogUtils.logi(logTag, StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + adLoader.getPositionId() + StringDecoder.decode("") + (adLoader.getTargetWorker() == null ? "" : adLoader.getTargetWorker().getNormalCacheKey()) + StringDecoder.decode(""));
            } else {
                removeEntry(sceneAdId, cachedLoaders, target);
            }
            if (AdCoreManager.isDebugMode()) {
                LogUtils.logi(logTag, StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + cachedLoaders.toString());
            }
        }
    }

    /**
     * Renumbers every loader in the set, in set order, with consecutive values from order upward,
     * so one insertion can change the impression order of all the others.
     */
    private void updateImpressionOrder(ConcurrentSkipListSet<CachedLoader> cachedLoaders, int order) {
        if (cachedLoaders == null) {
            return;
        }
        int i = order;
        for (CachedLoader cachedLoader : cachedLoaders) {
            AdLoader<?> loader = cachedLoader.loader;
            loader.setImpressionOrder(i++);
        }
    }
}
