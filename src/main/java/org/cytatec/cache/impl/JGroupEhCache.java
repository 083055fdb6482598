/*
 * EhCache variant whose wrapped cache is built from a supplied CacheConfiguration and registered
 * with the given manager.
 */
package org.cytatec.cache.impl;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.CacheConfiguration;

public class JGroupEhCache extends EhCache {




    public JGroupEhCache(String name, CacheManager cacheManager, CacheConfiguration conf, int maxSize, int maxLiveSecond) {
        this.name = name;
        this.cacheManager = cacheManager;
        this.maxSize = maxSize;
        this.maxLiveSecond = maxLiveSecond;
        // Limits and expiry come only from conf, while the maxSize and maxLiveSecond passed in
        // just fill the base fields used by toString and update refreshes.
        this.ehCache = new net.sf.ehcache.Cache(conf);
        this.cacheManager.addCache(this.ehCache);

    }
}
