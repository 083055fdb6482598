/*
 * Cache service that creates one DangaMemCache per requested name and registers it in the
 * inherited caches map. Each cache gets the shared server list and pool sizes held here. The
 * setters must be applied before caches are added, because each cache copies the values when it is
 * created.
 */
package org.cytatec.cache.impl;

import org.cytatec.cache.Cache;
import org.cytatec.cache.CacheService;

public class DangaMemCacheService extends CacheService {



    protected String memcachedServers;

    protected int initConnection = 4;
    protected int minConnection = 4;
    protected int maxConnection = 256;



    @Override
    public void init() {
        super.init();
    }

    @Override
    public Cache doAddCache(String name, int maxSize, int maxLiveSecond) {
        // The new cache gets the requested name, the lifetime, and this service's servers and pool
        // sizes.
        DangaMemCache cache = new DangaMemCache();
        cache.setName(name);
        cache.setMaxLiveSecond(maxLiveSecond);
        cache.setServers(memcachedServers);
        cache.setInitConnection(initConnection);
        cache.setMaxConnection(maxConnection);
        cache.setMinConnection(minConnection);
        // init opens the pool before the cache is stored, so a cache found in caches already has
        // its client.
        cache.init();
        caches.put(name, cache);
        return cache;

    }

    public String getMemcachedServers() {
        return memcachedServers;
    }

    public void setMemcachedServers(String memcachedServers) {
        this.memcachedServers = memcachedServers;
    }

    public int getInitConnection() {
        return initConnection;
    }

    public void setInitConnection(int initConnection) {
        this.initConnection = initConnection;
    }

    public int getMinConnection() {
        return minConnection;
    }

    public void setMinConnection(int minConnection) {
        this.minConnection = minConnection;
    }

    public int getMaxConnection() {
        return maxConnection;
    }

    public void setMaxConnection(int maxConnection) {
        this.maxConnection = maxConnection;
    }
}
