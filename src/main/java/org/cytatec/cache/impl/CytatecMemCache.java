/*
 * Adapts a jsmthmemcache library cache to the project's Cache interface and reports its type as
 * EHCACHE. Each method makes one call on the wrapped ehCache. put, get, clear, size and keySet log
 * failures and return false, null, zero or an empty set. The other calls let exceptions through,
 * and values is not supported. The optional CacheManager is used only to register the cache in one
 * constructor and to drop it by name in destroy.
 */
package org.cytatec.cache.impl;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.cytatec.cache.Cache;
import org.cytatec.cache.CacheType;
import org.cytatec.jsmthmemcache.CacheConfiguration;
import org.cytatec.jsmthmemcache.CacheManager;

/**
 * 单机模式的EHCACHE
 */
public class CytatecMemCache extends AbstractCache implements Cache {

    /**
     * Every operation reads this field, so a constructor or setEhCache must set it before use.
     */
    protected org.cytatec.jsmthmemcache.Cache ehCache;
    protected CacheManager cacheManager;

    public CytatecMemCache() {
    }

    /**
     * Wraps a cache built elsewhere. maxSize and maxLiveSecond keep their inherited values, and
     * get uses maxLiveSecond when update is true.
     */
    public CytatecMemCache(org.cytatec.jsmthmemcache.Cache ehCache, CacheManager cacheManager, String name) {
        this.ehCache = ehCache;
        this.cacheManager = cacheManager;
        this.name = name;
    }

    /**
     * Builds a standalone cache from the size and lifetime limits. No manager is set, so destroy
     * leaves this cache in place.
     */
    public CytatecMemCache(String name, int maxSize, int maxLiveSecond) {
        this.name = name;
        CacheConfiguration config = new CacheConfiguration();
        config.setCacheName(name);
        config.setTimeToLiveSeconds(maxLiveSecond);
        config.setMaxElementsInMemory(maxSize);
        ehCache = new org.cytatec.jsmthmemcache.Cache(config);
        this.maxSize = maxSize;
        this.maxLiveSecond = maxLiveSecond;
    }

    public CytatecMemCache(String name, CacheManager cacheManager, int maxSize, int maxLiveSecond) {
        this.name = name;
        this.cacheManager = cacheManager;
        CacheConfiguration config = new CacheConfiguration();
        config.setCacheName(name);
        config.setTimeToLiveSeconds(maxLiveSecond);
        config.setMaxElementsInMemory(maxSize);
        ehCache = new org.cytatec.jsmthmemcache.Cache(config);
        // Registering with the manager is what lets destroy later remove this cache by name.
        cacheManager.putCache(ehCache);
        this.maxSize = maxSize;
        this.maxLiveSecond = maxLiveSecond;
    }

    @Override
    public CacheType getType() {
        return CacheType.EHCACHE;
    }

    @Override
    public boolean put(String key, Object value, int liveSeconds) {
        try {

            ehCache.put(new org.cytatec.jsmthmemcache.Element(key, value,
                    false, liveSeconds, liveSeconds));
            return true;
        } catch (Exception e) {
            // A failed store is logged and reported as false instead of throwing.
            logger.error("", e);
            return false;
        }
    }

    @Override
    public Object get(String key, boolean update) {
        try {
            org.cytatec.jsmthmemcache.Element el = ehCache.get(key);
            if (el == null) {
                return null;
            }
            // On a hit with update set, the value is stored again with maxLiveSecond. The element
            // is replaced, and the caller's original lifetime is not kept.
            if (update) {
                put(key,el.getValue(),maxLiveSecond);
            }
            return el.getValue();
        } catch (Exception e) {
            logger.error("", e);
            return null;
        }
    }

    @Override
    public Object remove(String key) {
        // There is no try block here, so library exceptions reach the caller.
        return ehCache.remove(key);
    }

    @Override
    public boolean clear() {
        try {
            ehCache.removeAll();
            return true;
        } catch (Exception e) {
            logger.error("", e);
            return false;
        }
    }

    @Override
    public int size() {
        try {
            return ehCache.size();
        } catch (Exception e) {
            logger.error("", e);
            return 0;
        }
    }

    @Override
    public Set<String> keySet() {
        try {
            List c = ehCache.getKeys();
            Set<String> ret = new HashSet<>();
            for (Object o : c) {
                // String.valueOf turns each library key into a string. Keys stored through put are
                // already strings, so they come back as they were.
                ret.add(String.valueOf(o));
            }
            return ret;
        } catch (Exception e) {
            logger.error("", e);
            return Collections.emptySet();
        }
    }

    @Override
    public Collection<Object> values() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean containsKey(String key) {
        return ehCache.isKeyInCache(key);
    }

    @Override
    public void destroy() {
        // Caches built by the three-argument constructor have no manager, so nothing is removed
        // for them.
        if (cacheManager != null) {
            cacheManager.remove(name);
        }
    }

    public org.cytatec.jsmthmemcache.Cache getEhCache() {
        return ehCache;
    }

    public void setEhCache(org.cytatec.jsmthmemcache.Cache ehCache) {
        this.ehCache = ehCache;
    }

    public CacheManager getCacheManager() {
        return cacheManager;
    }

    public void setCacheManager(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }
}
