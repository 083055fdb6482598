/*
 * Creates Ehcache-backed caches whose settings are copied from a template cache named
 * "_default_cache_". init first gets the CacheManager and looks up the template. The manager comes
 * from the classpath file named by ehCacheConfig, or from CacheManager.create(). doAddCache clones
 * the template's configuration for each new cache, so init must run first.
 */
package org.cytatec.cache.impl;

import java.io.IOException;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.CacheConfiguration;

import org.springframework.core.io.ClassPathResource;

/**
 * 集群的EHCACHE服务
 * 新建的cache复制内部cache "_default_cache_" 的配置
 */
public class JGroupEhCacheService extends EhCacheService {

    /**
     * 所有EHCACHE共享的内部cache，禁止更改
     */
    Cache defaultEhCache;

    @Override
    public void init() {
        if (ehcacheManager == null) {
            if (ehCacheConfig != null) {
                ClassPathResource resource = new ClassPathResource(ehCacheConfig);
                try {
                    ehcacheManager = new CacheManager(resource.getURL());
                } catch (IOException e) {
                    // A configuration file that is missing or cannot be read aborts init with an
                    // unchecked exception.
                    throw new RuntimeException(e);
                }
            } else {
                ehcacheManager = CacheManager.create();
            }
        }
        defaultEhCache = ehcacheManager.getCache("_default_cache_");
        super.init();
    }

    @Override
    public org.cytatec.cache.Cache doAddCache(String name, int maxSize, int maxLiveSecond) {
        // Cloning leaves the shared template unchanged. Only the name, the heap entry limit and
        // the time to live are overridden; every other setting comes from the template.
        CacheConfiguration conf = defaultEhCache.getCacheConfiguration().clone();
        conf.setName(name);
        conf.setMaxEntriesLocalHeap(maxSize);
        conf.setTimeToLiveSeconds(maxLiveSecond);
        org.cytatec.cache.Cache ret = new JGroupEhCache(name, ehcacheManager, conf, maxSize, maxLiveSecond);
        caches.put(name, ret);
        return ret;
    }
}
