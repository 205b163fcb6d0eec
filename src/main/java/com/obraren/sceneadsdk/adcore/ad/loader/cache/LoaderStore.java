/*
 * Declares a LoaderPool keyed by ad unit id, with put, get, has, take and replace operations and
 * its own STORE_ID constant.
 */
package com.obraren.sceneadsdk.adcore.ad.loader.cache;

import textcodec.runtime.core.StringDecoder;

import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;

public interface LoaderStore extends LoaderPool {
    String STORE_ID = StringDecoder.decode("");

    void put(String adUnitId, AdLoader loader);

    AdLoader get(String adUnitId);

    boolean has(String adUnitId);

    AdLoader take(String adUnitId);

    void replace(String adUnitId, AdLoader cacheAd);
}
