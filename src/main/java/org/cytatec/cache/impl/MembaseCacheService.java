/*
 * Adds caches exactly as SpyMemCacheService does; the override only delegates to it.
 */
package org.cytatec.cache.impl;

import org.cytatec.cache.Cache;

/**
 * SpyMembase implements
 */
public class MembaseCacheService extends SpyMemCacheService {

    @Override
    protected Cache doAddCache(String name, int maxSize, int maxLiveSecond) {
        return super.doAddCache(name, maxSize, maxLiveSecond);
    }
}
