/*
 * Stores ad configuration and per-position, per-type and per-source show counters in MMKV as
 * fastjson strings, and reads them back. Most entries share one MMKV instance opened with storeId;
 * position configs live in a separate instance keyed by position id, and the source map sits in
 * its own instance. Save methods swallow any exception and leave the previous value in place,
 * while most getters report a CacheParseErrorBean through ErrorStatistics when reading or parsing
 * throws. The three counter getters never return null, and the matching savers hand the write to
 * AsyncExecutor and return at once.
 */
package com.obraren.sceneadsdk.adcore.ad.loader.cache;

import textcodec.runtime.core.StringDecoder;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.tencent.mmkv.MMKV;
import com.obraren.sceneadsdk.adcore.ad.data.HighEcpmPositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.config.AdConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.config.AdSourceIDConfig;
import com.obraren.sceneadsdk.adcore.ad.loader.config.GlobalConfigBean;
import com.obraren.sceneadsdk.adcore.ad.statistics.bean.CacheParseErrorBean;
import com.obraren.sceneadsdk.adcore.utils.common.MMKVUtils;
import com.obraren.sceneadsdk.adsource.config.RsaStringDecryptor;
import com.obraren.sceneadsdk.base.utils.handler.AsyncExecutor;
import com.obraren.sceneadsdk.ErrorStatistics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用于在本地存储广告配置及展示计数数据。
 */
public class AdCacheStore {
    /**
     * Id of the MMKV instance that holds one PositionConfigBean JSON per position id, kept apart
     * from the main store.
     */
    private static final String positionStoreId = StringDecoder.decode("");
    /**
     * Id of the main MMKV instance; saveGlobalConfig and getGlobalConfig also use it as the key of
     * the global config inside that same instance.
     */
    private static final String storeId = StringDecoder.decode("");

    private static final String adConfigKey = StringDecoder.decode("");
    /**
     * Used both as the MMKV instance id and as the key of the source map within it.
     */
    private static final String sourceMapKey = StringDecoder.decode("");
    /**
     * Key of the source-ID config list; the stored value is the result of RsaStringDecryptor,
     * which getSourceIdConfigs reads back as a JSON array.
     */
    private static final String sourceIdConfigKey = StringDecoder.decode("");
    /**
     * 高系列广告源 单独的控制逻辑
     */
    private static final String highEcpmConfigKey = StringDecoder.decode("");
    /**
     * 存放各个位置的广告展示数量
     */
    private static final String positionCountsKey = StringDecoder.decode("");
    /**
     * 存放各类型广告源展示数量
     */
    private static final String typeCountsKey = StringDecoder.decode("");
    /**
     * 存放当天各个广告源的广告展示数量
     */
    private static final String sourceCountsKey = StringDecoder.decode("");

    public static void saveAdConfig(AdConfigBean adConfig) {
        // Returning on null keeps a previously stored config in place instead of overwriting it.
        if (adConfig == null) {
            return;
        }
        try {
            MMKV mmkv = MMKVUtils.mmkvWithID(storeId);
            String json = JSON.toJSONString(adConfig);
            mmkv.encode(adConfigKey, json);
        } catch (Exception ignored) {
        }
    }

    public static void savePositionConfig(String positionId, PositionConfigBean positionConfig) {
        try {
            // Each position's config is stored under its own position id; getPositionConfig reads
            // it back from the same instance.
            MMKV mmkv = MMKVUtils.mmkvWithID(positionStoreId);
            String json = JSON.toJSONString(positionConfig);
            mmkv.encode(positionId, json);
        } catch (Exception ignored) {
        }
    }

    public static void saveSourceMap(Map<String, String> sourceMap) {
        try {
            // 该数据单独存放，存储id与键相同
            MMKV mmkv = MMKVUtils.mmkvWithID(sourceMapKey);
            String json = JSON.toJSONString(sourceMap);
            mmkv.encode(sourceMapKey, json);
        } catch (Exception ignored) {
        }
    }

    /**
     * Null or empty server data leaves the stored value untouched. The string is decrypted before
     * it is stored, so getSourceIdConfigs parses it directly. If decryption throws, nothing is
     * written.
     */
    public static void saveSourceIdConfigs(String serverData) {
        if (TextUtils.isEmpty(serverData)) {
            return;
        }
        try {
            MMKV mmkv = MMKVUtils.mmkvWithID(storeId);
            String decrypt = RsaStringDecryptor.decrypt(serverData);
            mmkv.encode(sourceIdConfigKey, decrypt);
        } catch (Exception ignore) {
        }
    }
    
    /**
     * 存入高ecpm逻辑控制的配置
     */
    public static void saveHighEcpmConfig(HighEcpmPositionConfigBean bean) {
        // Any failure while opening the store or serializing is swallowed, so the earlier value
        // stays stored.
        try {
            MMKV mmkv = MMKVUtils.mmkvWithID(storeId);
            mmkv.encode(highEcpmConfigKey, JSON.toJSONString(bean));
        } catch (Exception ignore) {
        }
    }

    public static void asyncSavePositionCounts(PositionShowStats positionStats) {
        // The caller returns before the write happens, so a getter called right away may still see
        // the old JSON. The lambda holds the object itself, which is serialized only when the task
        // runs, so changes made before then are included.
        AsyncExecutor.execute(() -> writePositionCounts(positionStats));
    }

    public static void asyncSaveTypeCounts(TypeShowStats typeStats) {
        AsyncExecutor.execute(() -> writeTypeCounts(typeStats));
    }

    public static void asyncSaveSourceCounts(SourceShowStats sourceStats) {
        AsyncExecutor.execute(() -> writeSourceCounts(sourceStats));
    }

    private static void writePositionCounts(PositionShowStats positionStats) {
        try {
            MMKV mmkv = MMKVUtils.mmkvWithID(storeId);
            mmkv.encode(positionCountsKey, JSON.toJSONString(positionStats));
        } catch (Exception ignore) {
        }
    }

    private static void writeTypeCounts(TypeShowStats typeStats) {
        try {
            MMKV mmkv = MMKVUtils.mmkvWithID(storeId);
            mmkv.encode(typeCountsKey, JSON.toJSONString(typeStats));
        } catch (Exception ignore) {
        }
    }

    private static void writeSourceCounts(SourceShowStats sourceStats) {
        try {
            MMKV mmkv = MMKVUtils.mmkvWithID(storeId);
            mmkv.encode(sourceCountsKey, JSON.toJSONString(sourceStats));
        } catch (Exception ignore) {
        }
    }

    public static void saveGlobalConfig(GlobalConfigBean configBean) {
        // A null config, null configs or an empty configs collection is skipped, so an empty
        // config never replaces a stored one.
        if (configBean == null || configBean.configs == null || configBean.configs.isEmpty()) {
            return;
        }
        try {
            MMKV mmkv = MMKVUtils.mmkvWithID(storeId);
            String json = JSON.toJSONString(configBean);
            // The key is the store id itself, which is the key getGlobalConfig reads back.
            mmkv.encode(storeId, json);
        } catch (Exception ignored) {
        }
    }

    /**
     * The result and its map are never null: a missing or blank value, a parse failure, or JSON
     * without the map all end in fresh values. Only a fully rebuilt object gets the current time;
     * if stored JSON held {"creationTime":1000} but no map, creationTimeMillis stays 1000 and only
     * an empty map is added.
     */
    @NonNull
    public static PositionShowStats getPositionCounts() {
        PositionShowStats positionShowStats = null;
        String json = null;
        try {
            MMKV mmkv = MMKVUtils.mmkvWithID(storeId);
            json = mmkv.decodeString(positionCountsKey);
            // A blank value is not parsed and falls through to the rebuild below.
            if (!TextUtils.isEmpty(json)) {
                positionShowStats = JSON.parseObject(json, PositionShowStats.class);
            }
        } catch (Exception e) {
            // json is still null here if the failure came before decodeString returned, so the
            // report then carries no content.
            CacheParseErrorBean errorBean = new CacheParseErrorBean();
            errorBean.content = json;
            errorBean.errorMessage = StringDecoder.decode("");
            ErrorStatistics.report(errorBean);
        }
        if (positionShowStats == null) {
            positionShowStats = new PositionShowStats();
            positionShowStats.creationTimeMillis = System.currentTimeMillis();
            positionShowStats.positionShowCountMap = new ConcurrentHashMap<>();
        }
        if (positionShowStats.positionShowCountMap == null) {
            positionShowStats.positionShowCountMap = new ConcurrentHashMap<>();
        }
        return positionShowStats;
    }

    /**
     * Same contract as getPositionCounts, with each of the three maps back-filled on its own, so
     * stored JSON missing only one map keeps the other two.
     */
    public static TypeShowStats getTypeCounts() {
        TypeShowStats typeShowStats = null;
        String json = null;
        try {
            MMKV mmkv = MMKVUtils.mmkvWithID(storeId);
            json = mmkv.decodeString(typeCountsKey);
            // No blank check here: whether an absent value parses to null or throws, the stats are
            // rebuilt below, in the second case after an error report.
            typeShowStats = JSON.parseObject(json, TypeShowStats.class);
        } catch (Exception e) {
            CacheParseErrorBean errorBean = new CacheParseErrorBean();
            errorBean.content = json;
            errorBean.errorMessage = StringDecoder.decode("");
            ErrorStatistics.report(errorBean);
        }

        if (typeShowStats == null) {
            typeShowStats = new TypeShowStats();
            typeShowStats.creationTimeMillis = System.currentTimeMillis();
            typeShowStats.typeShowCountMap = new ConcurrentHashMap<>();
            typeShowStats.typeShowCountExcludeBingomobi = new ConcurrentHashMap<>();
            typeShowStats.totalTypeShowCountMap = new ConcurrentHashMap<>();
        }

        if (typeShowStats.typeShowCountMap == null) {
            typeShowStats.typeShowCountMap = new ConcurrentHashMap<>();
        }
        if (typeShowStats.totalTypeShowCountMap == null) {
            typeShowStats.totalTypeShowCountMap = new ConcurrentHashMap<>();
        }
        if (typeShowStats.typeShowCountExcludeBingomobi == null) {
            typeShowStats.typeShowCountExcludeBingomobi = new ConcurrentHashMap<>();
        }

        return typeShowStats;
    }

    /**
     * Same contract as getPositionCounts: never null, with a non-null map, and a fresh creation
     * time only when the whole object is rebuilt.
     */
    public static SourceShowStats getSourceCounts() {
        SourceShowStats sourceShowStats = null;
        String json = null;
        try {
            MMKV mmkv = MMKVUtils.mmkvWithID(storeId);
            json = mmkv.decodeString(sourceCountsKey);
            sourceShowStats = JSON.parseObject(json, SourceShowStats.class);
        } catch (Exception e) {
            CacheParseErrorBean errorBean = new CacheParseErrorBean();
            errorBean.content = json;
            errorBean.errorMessage = StringDecoder.decode("");
            ErrorStatistics.report(errorBean);
        }
        if (sourceShowStats == null) {
            sourceShowStats = new SourceShowStats();
            sourceShowStats.creationTimeMillis = System.currentTimeMillis();
            sourceShowStats.sourceShowCountMap = new ConcurrentHashMap<>();
        }
        if (sourceShowStats.sourceShowCountMap == null) {
            sourceShowStats.sourceShowCountMap = new ConcurrentHashMap<>();
        }
        return sourceShowStats;
    }

    /**
     * Returns a map keyed by upper-cased platform and never returns null. Entries with a null
     * platform are dropped, and platforms differing only in case collide, the later one winning:
     * "abc" then "ABC" leave one key "ABC" holding the second. Failures are not reported; if one
     * occurs partway through the loop, the entries added so far are returned.
     */
    public static Map<String, AdSourceIDConfig> getSourceIdConfigs() {
        Map<String, AdSourceIDConfig> sourceConfigs = new HashMap<>();
        try {
            MMKV mmkv = MMKVUtils.mmkvWithID(storeId);
            String json = mmkv.decodeString(sourceIdConfigKey);
            List<AdSourceIDConfig> configList = JSON.parseArray(json, AdSourceIDConfig.class);
            if (configList != null) {
                for (AdSourceIDConfig config : configList) {
                    if (config.platform != null) {
                        sourceConfigs.put(config.platform.toUpperCase(), config);
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return sourceConfigs;
    }

    /**
     * 获取针对高ecpm逻辑控制的配置，默认为null
     */
    public static HighEcpmPositionConfigBean getHighEcpmConfig() {
        // Returns null when nothing is stored or when parsing fails; failures are also reported.
        HighEcpmPositionConfigBean bean = null;
        String json = null;
        try {
            MMKV mmkv = MMKVUtils.mmkvWithID(storeId);
            json = mmkv.decodeString(highEcpmConfigKey, null);
            bean = JSON.parseObject(json, HighEcpmPositionConfigBean.class);
        } catch (Exception e) {
            CacheParseErrorBean errorBean = new CacheParseErrorBean();
            errorBean.content = json;
            errorBean.errorMessage = StringDecoder.decode("");
            ErrorStatistics.report(errorBean);
        }
        return bean;
    }

    public static GlobalConfigBean getGlobalConfig() {
        GlobalConfigBean bean = null;
        String json = null;
        try {
            MMKV mmkv = MMKVUtils.mmkvWithID(storeId);
            // The global config is read with storeId as its key, matching saveGlobalConfig.
            json = mmkv.decodeString(storeId, null);
            bean = JSON.parseObject(json, GlobalConfigBean.class);
        } catch (Exception e) {
            CacheParseErrorBean errorBean = new CacheParseErrorBean();
            errorBean.content = json;
            errorBean.errorMessage = StringDecoder.decode("");
            ErrorStatistics.report(errorBean);
        }
        return bean;
    }

    /**
     * Returns null when the map is absent or cannot be parsed.
     */
    public static Map<String, String> getSourceMap() {
        Map<String, String> sourceMap = null;
        String json = null;
        try {
            MMKV mmkv = MMKVUtils.mmkvWithID(sourceMapKey);
            json = mmkv.decodeString(sourceMapKey, null);
            // The anonymous TypeReference keeps the generic arguments, so fastjson builds a
            // HashMap of String to String rather than a plain JSON object.
            sourceMap = JSON.parseObject(json, new TypeReference<HashMap<String, String>>() {
            });
        } catch (Exception e) {
            CacheParseErrorBean errorBean = new CacheParseErrorBean();
            errorBean.content = json;
            errorBean.errorMessage = StringDecoder.decode("");
            ErrorStatistics.report(errorBean);
        }
        return sourceMap;
    }

    /**
     * Returns null when nothing is stored or parsing fails; there is no default config.
     */
    public static AdConfigBean getAdConfig() {
        AdConfigBean adConfig = null;
        String json = null;
        try {
            MMKV mmkv = MMKVUtils.mmkvWithID(storeId);
            json = mmkv.decodeString(adConfigKey, null);
            adConfig = JSON.parseObject(json, AdConfigBean.class);
        } catch (Exception e) {
            CacheParseErrorBean errorBean = new CacheParseErrorBean();
            errorBean.content = json;
            errorBean.errorMessage = StringDecoder.decode("");
            ErrorStatistics.report(errorBean);
        }
        return adConfig;
    }

    public static PositionConfigBean getPositionConfig(String positionId) {
        PositionConfigBean bean = null;
        String json = null;
        try {
            MMKV mmkv = MMKVUtils.mmkvWithID(positionStoreId);
            json = mmkv.decodeString(positionId, null);
            // A position with nothing stored returns null at once, with no error report.
            if (json == null) {
                return null;
            }
            bean = JSON.parseObject(json, PositionConfigBean.class);
        } catch (Exception e) {
            CacheParseErrorBean errorBean = new CacheParseErrorBean();
            // The report includes the position id, so parse failures can be traced to one
            // position.
            errorBean.positionId = positionId;
            errorBean.content = json;
            errorBean.errorMessage = StringDecoder.decode("");
            ErrorStatistics.report(errorBean);
        }
        if (bean != null) {
            // Only a successfully parsed bean is flagged with setCache(true), marking it as read
            // from this store.
            bean.setCache(true);
        }
        return bean;
    }

    /**
     * Returns the cached stgId only when the position has a cached config whose limitStg is null
     * or empty; a config with limitStg "x" gives null, as does a missing config.
     */
    public static String getStgIdForPosition(String adPositionId) {
        PositionConfigBean positionConfig = getPositionConfig(adPositionId);
        if (positionConfig != null && TextUtils.isEmpty(positionConfig.getLimitStg())) {
            return positionConfig.getStgId();
        }
        return null;
    }

    public static class PositionShowStats {
        /**
         * The JSONField names fix the keys in the stored JSON, so Java fields can be renamed
         * freely. Changing a name attribute would make older stored counters unreadable and they
         * would be rebuilt empty.
         */
        @com.alibaba.fastjson.annotation.JSONField(name = "creationTime")
        public long creationTimeMillis;
        @com.alibaba.fastjson.annotation.JSONField(name = "adPositionCurrentShowCountMap")
        public ConcurrentHashMap<String, Integer> positionShowCountMap;
    }

    public static class TypeShowStats {
        @com.alibaba.fastjson.annotation.JSONField(name = "creationTime")
        public long creationTimeMillis;
        @com.alibaba.fastjson.annotation.JSONField(name = "todayTypeShowCountMap")
        public ConcurrentHashMap<Integer, Integer> typeShowCountMap;
        @com.alibaba.fastjson.annotation.JSONField(name = "todayTypeShowCountMapExcludeBingomobi")
        public ConcurrentHashMap<Integer, Integer> typeShowCountExcludeBingomobi;
        @com.alibaba.fastjson.annotation.JSONField(name = "totalTypeShowCountMap")
        public ConcurrentHashMap<Integer, Integer> totalTypeShowCountMap;
    }

    public static class SourceShowStats {
        @com.alibaba.fastjson.annotation.JSONField(name = "creationTime")
        public long creationTimeMillis;
        @com.alibaba.fastjson.annotation.JSONField(name = "todaySourcesShowCountMap")
        public ConcurrentHashMap<String, Integer> sourceShowCountMap;
    }
}
