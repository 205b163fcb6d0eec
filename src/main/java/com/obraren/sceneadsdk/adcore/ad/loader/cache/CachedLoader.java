/*
 * Wraps an AdLoader with the elapsed-realtime moment it was cached, giving cache pools an ordering
 * and an expiry check. The private constructor makes of() the only way to build one, and it stamps
 * the same time onto the loader through setCacheTime. compareTo puts the preferred loader first:
 * higher eCPM within the share or high-eCPM pools, otherwise lower priority and then lower weight,
 * falling back to eCPM whenever either priority is zero. isExpired compares elapsed realtime
 * against the loader's expire time in minutes.
 */
package com.obraren.sceneadsdk.adcore.ad.loader.cache;

import textcodec.runtime.core.StringDecoder;

import android.os.SystemClock;

import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;

public class CachedLoader implements Comparable<CachedLoader> {
    public final AdLoader loader;
    /**
     * Taken from SystemClock.elapsedRealtime, so changing the device clock does not shift expiry.
     */
    private final long cacheTimeMillis;

    private CachedLoader(AdLoader loader, long cacheTimeMillis) {
        this.loader = loader;
        this.cacheTimeMillis = cacheTimeMillis;
        loader.setCacheTime(cacheTimeMillis);
    }

    @Override
    public String toString() {
        return StringDecoder.decode("") +
                loader.getPriorityS() +
                StringDecoder.decode("") + loader.getWeightL() +
                StringDecoder.decode("") + loader.getPositionId() +
                StringDecoder.decode("") + loader.getSource().getSourceType() +
                StringDecoder.decode("") + loader.getEcpm() +
                '}' +
                StringDecoder.decode("") + (loader.getTargetWorker() == null ? "" : loader.getTargetWorker().getNormalCacheKey()) +
                StringDecoder.decode("");
    }

    /**
     * A null loader does not count as having priority zero.
     */
    private boolean isPriorityZero(AdLoader loader) {
        return loader != null && loader.getPriorityS() == 0;
    }

    public static CachedLoader of(AdLoader loader) {
        return new CachedLoader(loader, SystemClock.elapsedRealtime());
    }

    @Override
    public int compareTo(CachedLoader o) {
        AdLoader loader = this.loader;
        AdLoader loader1 = o.loader;
        if (loader == loader1) {
            return 0;
        }
        int less = -1;
        int greater = 1;

        // 如果都是共享缓存池广告，比较eCPM
        if (loader.isAdCodeSharePoolCache() && loader1.isAdCodeSharePoolCache()) {
            if (loader.getEcpm() > loader1.getEcpm()) {
                return less;
            } else if (loader.getEcpm() < loader1.getEcpm()) {
                return greater;
            }
        }

        // 如果都是高eCPM缓存池广告，比较eCPM
        if (loader.isHighEcpmPoolCache() && loader1.isHighEcpmPoolCache()) {
            if (loader.getEcpm() > loader1.getEcpm()) {
                return less;
            } else if (loader.getEcpm() < loader1.getEcpm()) {
                return greater;
            }
        }

        // 都存在优选权重的，比较优选权重
        int result = isPriorityZero(loader) || isPriorityZero(loader1) ?
                // 存在权重为0的，比较ecpm
                (loader.getEcpm() > loader1.getEcpm() ? less : loader.getEcpm() < loader1.getEcpm() ? greater :
                        Integer.compare(loader.hashCode(), loader1.hashCode())) :
                // 比较优选权重
                (
                        // A小
                        loader.getPriorityS() < loader1.getPriorityS() ? less :
                                // B小
                                (loader.getPriorityS() > loader1.getPriorityS() ? greater :
                                        // 比较时间权重
                                        loader.getWeightL() < loader1.getWeightL() ? less :
                                                // B小
                                                (loader.getWeightL() > loader1.getWeightL() ? greater :
                                                        // 比較哈希值
                                                        Integer.compare(loader.hashCode(), loader1.hashCode())
                                                )
                                )
                );

        return result;
    }

    /**
     * 缓存的广告是否已经过期
     */
    public boolean isExpired() {
        // 过期时间以分钟为单位
        return (SystemClock.elapsedRealtime() - cacheTimeMillis) >= loader.getCacheExpireTime() * 60L * 1000L;
    }
}
