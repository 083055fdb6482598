/*
 * Hands out a NullCache for each requested name and records it in the inherited caches map. The
 * size and lifetime arguments are ignored.
 */
package org.cytatec.cache.impl;

import org.cytatec.cache.Cache;
import org.cytatec.cache.CacheService;
import org.cytatec.cache.NullCache;

public class NullCacheService extends CacheService {

    @Override
    public void init() {
        super.init();
    }

    @Override
    public Cache doAddCache(String name, int maxSize, int maxLiveSecond) {
        Cache ret = new NullCache(name);
        caches.put(name, ret);
        return ret;
    }
}
