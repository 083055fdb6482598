/*
 * Creates CytatecMemCache instances that share one library CacheManager. The manager is injected,
 * or else taken from CacheManager.getInstance(). Each new cache is registered in that manager and
 * also in the inherited caches map under its name.
 */
package org.cytatec.cache.impl;

import org.cytatec.cache.Cache;
import org.cytatec.cache.CacheService;
import org.cytatec.jsmthmemcache.CacheManager;

/**
 * 单机模式的EHCACHE
 */
public class CytatecMemCacheService extends CacheService {

    protected CacheManager ehcacheManager;

    protected String ehCacheConfig;

    @Override
    public void init() {
        if (ehcacheManager == null) {
            ehcacheManager = CacheManager.getInstance();
        }
        super.init();
    }

    @Override
    public Cache doAddCache(String name, int maxSize, int maxLiveSecond) {
        // Repeats the fallback from init, so a cache can be added even if init has not run.
        if (ehcacheManager == null) {
            ehcacheManager = CacheManager.getInstance();
        }
        Cache ret = new CytatecMemCache(name, ehcacheManager, maxSize, maxLiveSecond);
        caches.put(name, ret);
        return ret;
    }

    public CacheManager getEhcacheManager() {
        return ehcacheManager;
    }

    public void setEhcacheManager(CacheManager ehcacheManager) {
        this.ehcacheManager = ehcacheManager;
    }

    public String getEhCacheConfig() {
        return ehCacheConfig;
    }

    public void setEhCacheConfig(String ehCacheConfig) {
        this.ehCacheConfig = ehCacheConfig;
    }
}
