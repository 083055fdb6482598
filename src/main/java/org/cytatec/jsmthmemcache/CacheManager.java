/*
 * Process-wide singleton registry that maps cache names to Cache instances in a ConcurrentHashMap.
 */
package org.cytatec.jsmthmemcache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 按名称管理内存缓存，每个JVM一个
 */
public class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    final ConcurrentHashMap<String, Cache> caches = new ConcurrentHashMap<String, Cache>();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public void putCache(Cache cache) {
        // A second cache with the same name replaces the first, and a null name makes
        // ConcurrentHashMap throw NullPointerException.
        caches.put(cache.configuration.cacheName, cache);
    }

    public void remove(String name) {
        caches.remove(name);
    }
}
