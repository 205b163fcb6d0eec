/*
 * Declares a LoaderPool that holds loaders keyed by ad code id, with a shared STORE_ID and a
 * matches check between a calling and a current code.
 */
package com.obraren.sceneadsdk.adcore.ad.loader.cache;

import textcodec.runtime.core.StringDecoder;

import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;

/**
 * 缓存Loader（已加载成功的Worker所在的Loader）
 */
public interface LoaderCache extends LoaderPool {
    String STORE_ID = StringDecoder.decode("");

    AdLoader getLoader(String adCodeId);

    void putLoader(String adCodeId, AdLoader cacheLoader);

    AdLoader removeLoader(String adCodeId);

    boolean containsLoader(String adCodeId);

    boolean matches(String callingCode, String currentCode);
}
