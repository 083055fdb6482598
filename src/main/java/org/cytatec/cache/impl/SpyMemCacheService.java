/*
 * Holds memcached server and timeout settings and builds a connected SpyMemCache on each
 * doAddCache call, using the service's current values.
 */
package org.cytatec.cache.impl;

import org.cytatec.cache.Cache;
import org.cytatec.cache.CacheService;

/**
 * SpyMemcached implements
 */
public class SpyMemCacheService extends CacheService {

    String serverURLs;
    /**
     * These 1000 ms defaults replace SpyMemCache's own field defaults, because they are passed to
     * its constructor.
     */
    int putDelayMilliSeconds = 1000;
    int getDelayMilliSeconds = 1000;
    int removeDelayMilliSeconds = 1000;

    @Override
    public void init() {
        super.init();
    }

    @Override
    protected Cache doAddCache(String name, int maxSize, int maxLiveSecond) {
        SpyMemCache cache = new SpyMemCache(name,serverURLs,putDelayMilliSeconds,getDelayMilliSeconds,removeDelayMilliSeconds);
        cache.setMaxLiveSecond(maxLiveSecond);
        cache.setMaxSize(maxSize);
        // init parses serverURLs and opens the client, so a malformed server list fails here with
        // a CacheException. The cache is returned without being stored in the inherited caches
        // map.
        cache.init();
        return cache;
    }

    public String getServerURLs() {
        return serverURLs;
    }

    public void setServerURLs(String serverURLs) {
        this.serverURLs = serverURLs;
    }

    public int getPutDelayMilliSeconds() {
        return putDelayMilliSeconds;
    }

    public void setPutDelayMilliSeconds(int putDelayMilliSeconds) {
        this.putDelayMilliSeconds = putDelayMilliSeconds;
    }

    public int getGetDelayMilliSeconds() {
        return getDelayMilliSeconds;
    }

    public void setGetDelayMilliSeconds(int getDelayMilliSeconds) {
        this.getDelayMilliSeconds = getDelayMilliSeconds;
    }

    public int getRemoveDelayMilliSeconds() {
        return removeDelayMilliSeconds;
    }

    public void setRemoveDelayMilliSeconds(int removeDelayMilliSeconds) {
        this.removeDelayMilliSeconds = removeDelayMilliSeconds;
    }
}
