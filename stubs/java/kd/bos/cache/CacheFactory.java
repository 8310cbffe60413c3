/*
 * Stands in for the platform's cache factory: one distributed sessionless cache per region and one
 * temp file cache, all in memory.
 */
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    private final Map<String, DistributeSessionlessCache> caches = new HashMap<>(4);

    private final TempFileCache tempFileCache = new TempFileCache();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public synchronized DistributeSessionlessCache getDistributeSessionlessCache(String region) {
        return caches.computeIfAbsent(region, DistributeSessionlessCache::new);
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }
}
