/*
 * Keeps one shared instance that holds a map from ad id to ad source configuration, loaded from
 * AdCacheStore. init or initDefault must run before getInstance, which otherwise throws
 * IllegalStateException. reset clears the current map and then reloads it through initDefault.
 * getConfig and getConfigs read the map, returning null or a new empty map when the map reference
 * is null.
 */
package com.obraren.sceneadsdk.adsource.config;

import android.content.Context;

import com.obraren.sceneadsdk.adcore.ad.loader.cache.AdCacheStore;
import com.obraren.sceneadsdk.adcore.ad.loader.config.AdSourceIDConfig;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.util.HashMap;
import java.util.Map;

import encoded.text.util.StringDecoder;

/**
 * 广告源ID配置管理类
 */
public class AdSourceIdManager {

    private static AdSourceIdManager instance;
    private Map<String, AdSourceIDConfig> sourceIdConfigs = new HashMap<>();

    public static final String logTag = StringDecoder.decode("");

    private AdSourceIdManager() {

    }

    /**
     * Never creates the instance itself, so init, initDefault or reset must have run first.
     */
    public static AdSourceIdManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(StringDecoder.decode(""));
        } else {
            return instance;
        }
    }

    /**
     * 使用默认参数初始化
     */
    public static void initDefault() {
        init(null);
    }

    /**
     * 初始化广告配置
     */
    @Deprecated
    public static void init(Context context) {
        if (instance == null) {
            instance = new AdSourceIdManager();
        }
        // Each call swaps in whatever map AdCacheStore returns, so calling init again re-reads the
        // cache. The context argument is never used.
        instance.sourceIdConfigs = AdCacheStore.getSourceIdConfigs();
        String result = StringDecoder.decode("") + instance.sourceIdConfigs.toString();
        LogUtils.logd(logTag, result);
    }

    public static void reset() {
        if (instance != null) {
            instance.sourceIdConfigs.clear();
        }
        initDefault();
    }

    /**
     * 根据广告id获取广告源配置
     */
    public AdSourceIDConfig getConfig(String adId) {
        if (sourceIdConfigs == null) {
            return null;
        }
        if (!sourceIdConfigs.containsKey(adId)) {
            return null;
        }
        return sourceIdConfigs.get(adId);
    }

    public Map<String, AdSourceIDConfig> getConfigs() {
        if (sourceIdConfigs == null) {
            return new HashMap<>();
        }

        return sourceIdConfigs;
    }

}
