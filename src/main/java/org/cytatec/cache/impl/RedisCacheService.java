/*
 * Holds connection settings and per-operation timeouts, and builds a new RedisCache from them on
 * each doAddCache call. Each cache gets the service's current host, port and delays, then its own
 * size and lifetime limits. It is initialised before it is returned and is not stored in the
 * inherited caches map.
 */
package org.cytatec.cache.impl;

import org.cytatec.cache.Cache;
import org.cytatec.cache.CacheService;

/**
 * 容忍REDIS CACHE错误
 */
public class RedisCacheService extends CacheService {

    String host;
    /**
     * The default is 6379, the standard Redis port.
     */
    int port = 6379;
    /**
     * Timeouts are in milliseconds. They are copied into each cache when it is created, so later
     * changes reach only new caches.
     */
    int putDelayMilliSeconds = 1000;
    int getDelayMilliSeconds = 1000;
    int removeDelayMilliSeconds = 1000;

    @Override
    public void init() {
        super.init();
    }

    @Override
    public Cache doAddCache(String name, int maxSize, int maxLiveSecond) {
        RedisCache cache = new RedisCache(name, host, port, putDelayMilliSeconds, getDelayMilliSeconds, removeDelayMilliSeconds);
        cache.setMaxLiveSecond(maxLiveSecond);
        cache.setMaxSize(maxSize);
        cache.init();
        return cache;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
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
