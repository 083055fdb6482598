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
        DangaMemCache mem_cache = new DangaMemCache();
        mem_cache.setName(name);
        mem_cache.setMaxLiveSecond(maxLiveSecond);
        mem_cache.setServers(memcachedServers);
        mem_cache.setInitConnection(initConnection);
        mem_cache.setMaxConnection(maxConnection);
        mem_cache.setMinConnection(minConnection);
        mem_cache.init();
        Cache ret = mem_cache;
        caches.put(name, ret);
        return ret;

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
