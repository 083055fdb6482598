/*
 * Creates MapCache instances, passing only the useConcurrentHashMap flag, and records each one
 * under its name. The size and lifetime arguments are not used.
 */
package org.cytatec.cache.impl;

import org.cytatec.cache.Cache;
import org.cytatec.cache.CacheService;

/**
 * 基于Map的本地缓存服务
 */
public class MapCacheService extends CacheService {

    /**
     * The flag is read when each cache is created, so changing it later affects only caches added
     * afterwards.
     */
    protected boolean useConcurrentHashMap = false;

    @Override
    protected Cache doAddCache(String name, int maxSize, int maxLiveSecond) {
        Cache ret = new MapCache(useConcurrentHashMap);
        caches.put(name, ret);
        return ret;
    }

    public boolean isUseConcurrentHashMap() {
        return useConcurrentHashMap;
    }

    public void setUseConcurrentHashMap(boolean useConcurrentHashMap) {
        this.useConcurrentHashMap = useConcurrentHashMap;
    }
}
