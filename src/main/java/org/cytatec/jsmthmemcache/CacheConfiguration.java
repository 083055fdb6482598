/*
 * Mutable settings with package-visible fields: Cache reads the size limit from them and
 * CacheManager reads the registration name.
 */
package org.cytatec.jsmthmemcache;

/**
 * 内存缓存的配置
 */
public class CacheConfiguration {

    String cacheName;
    int timeToLiveSeconds;
    /**
     * Read on every insert, so changing it later affects later evictions.
     */
    int maxElementsInMemory;

    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }

    public void setTimeToLiveSeconds(int timeToLiveSeconds) {
        this.timeToLiveSeconds = timeToLiveSeconds;
    }

    public void setMaxElementsInMemory(int maxElementsInMemory) {
        this.maxElementsInMemory = maxElementsInMemory;
    }
}
