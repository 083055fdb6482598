/*
 * Builds a clustered Ehcache for Terracotta from a name, an entry limit and a time to live, and
 * registers it with the given CacheManager during construction.
 */
package org.cytatec.cache.impl;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.TerracottaConfiguration;

public class TerracottaEhCache extends EhCache {

    public TerracottaEhCache(String name, CacheManager cacheManager, int maxSize, int maxLiveSecond) {
        this.name = name;
        this.cacheManager = cacheManager;
        this.maxSize = maxSize;
        this.maxLiveSecond = maxLiveSecond;
        CacheConfiguration conf = new CacheConfiguration(name, (int) this.maxSize);
        conf.overflowToDisk(false);
        conf.setTimeToLiveSeconds(this.maxLiveSecond);
        // Entries are not eternal, so the time to live applies, and nothing overflows to disk.
        conf.setEternal(false);
        conf.setOverflowToDisk(false);
        conf.terracotta(new TerracottaConfiguration().clustered(true));
        ehCache = new Cache(conf);
        this.cacheManager.addCache(ehCache);
    }


}
