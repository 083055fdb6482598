/*
 * Cache service that creates EhCache instances on one shared CacheManager. init keeps an injected
 * manager if there is one. Otherwise it builds the manager from the classpath resource named by
 * ehCacheConfig, or from Ehcache's default setup when no resource is named, and then runs the base
 * init. Each added cache is registered with that manager and in the inherited caches map.
 */
package org.cytatec.cache.impl;

import java.io.IOException;
import java.io.InputStream;

import net.sf.ehcache.CacheManager;

import org.cytatec.cache.Cache;
import org.cytatec.cache.CacheService;
import org.springframework.core.io.ClassPathResource;

public class EhCacheService extends CacheService {
    protected CacheManager ehcacheManager;
    protected String ehCacheConfig;

    @Override
    public void init() {
        if (ehcacheManager == null) {
            if (ehCacheConfig != null) {
                ClassPathResource resource = new ClassPathResource(ehCacheConfig);
                // try-with-resources closes the stream after the manager has read it, and an
                // IOException stops init as a RuntimeException.
                try (InputStream in = resource.getInputStream()) {
                    ehcacheManager = CacheManager.create(in);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            } else {
                ehcacheManager = CacheManager.create();
            }

        }
        // Runs last, so ehcacheManager is set whatever the base init goes on to do.
        super.init();
    }

    @Override
    public Cache doAddCache(String name, int maxSize, int maxLiveSecond) {
        // maxSize and maxLiveSecond become the in-memory limit and the default TTL and TTI of the
        // new cache on the shared manager.
        Cache ret = new EhCache(name, ehcacheManager, maxSize, maxLiveSecond);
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
