package org.cytatec.cache.impl;

import org.cytatec.cache.Cache;
import org.cytatec.cache.CacheService;

/**
 * SpyMembase implements
 */
public class MembaseCacheService extends CacheService {

    @Override
    protected Cache doAddCache(String name, int maxSize, int maxLiveSecond) {
        return null;
    }
}
