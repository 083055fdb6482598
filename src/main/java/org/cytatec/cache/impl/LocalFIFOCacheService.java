/*
 * Creates LocalFIFOCache instances and runs one background thread that expires their entries. init
 * starts the thread before the inherited init runs. The thread loops over the caches in this
 * class's own map, removes each item whose age has reached its lifetime, then sleeps five seconds.
 * Only caches added through doAddCache, or placed in the map by setCaches, are swept.
 */
package org.cytatec.cache.impl;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.cytatec.cache.Cache;
import org.cytatec.cache.CacheException;
import org.cytatec.cache.CacheService;

/**
 * 采用方式调度：在init方法中启动一个TIMMER线程，该线程不断运行，根据数据、
 * 数据生命周期及当前的系统日期毫秒数来对值进行淘汰。
 */
public class LocalFIFOCacheService extends CacheService {

    Map<String, LocalFIFOCache> caches = new ConcurrentHashMap<>();

    @Override
    public void init() {
        Thread thread = new CacheThread();
        // As a daemon, the sweeper does not keep the JVM running once the other threads end.
        thread.setDaemon(true);
        thread.start();
        super.init();
    }

    class CacheThread extends Thread {
        @Override
        public void run() {
            try {
                while (true) {
                    for (Map.Entry<String, LocalFIFOCache> entry : caches.entrySet()) {
                        LocalFIFOCache cache = entry.getValue();
                        Map<String, LocalFIFOCache.CacheItem> cacheMap = cache.getCacheMap();
                        // The lock is needed to iterate a synchronized map, and it keeps puts and
                        // gets out while items are removed.
                        synchronized (cacheMap) {
                            Iterator<Map.Entry<String, LocalFIFOCache.CacheItem>> it = cacheMap.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry<String, LocalFIFOCache.CacheItem> cacheItemEntry = it.next();
                                LocalFIFOCache.CacheItem cacheItem = cacheItemEntry.getValue();
                                long start = cacheItem.getStart();
                                long expiry = cacheItem.getExpiry();
                                long current = System.currentTimeMillis();
                                // An item put at time t for 60 seconds stays while fewer than
                                // 60000 ms have passed. It goes on the first sweep at or after
                                // t+60000, which can be up to about five seconds late.
                                if (current - start >= expiry) {
                                    it.remove();
                                }
                            }
                        }
                    }
                    sleep(5000);
                }
            } catch (Exception e) {
                // Any exception, including an interrupt during sleep, ends the loop and the thread
                // for good.
                throw new CacheException(CacheException.Default, "错误：运行 CacheThead 出现异常！", e);
            }
        }
    }

    @Override
    protected Cache doAddCache(String name, int maxSize, int maxLiveSecond) {
        LocalFIFOCache cache = new LocalFIFOCache();
        cache.setName(name);
        cache.setMaxSize(maxSize);
        cache.setMaxLiveSecond(maxLiveSecond);
        caches.put(name, cache);
        return cache;
    }

    public Map<String, LocalFIFOCache> getCaches() {
        return caches;
    }

    public void setCaches(Map<String, LocalFIFOCache> caches) {
        this.caches = caches;
    }
}
