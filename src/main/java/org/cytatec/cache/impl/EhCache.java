/*
 * Cache backed by an in-memory Ehcache cache, with LRU eviction and no disk use when this class
 * builds that cache itself. Each put gives its entry its own time-to-live and time-to-idle, both
 * equal to the lifetime passed in. The wrapped cache must be registered with a CacheManager before
 * use: the constructors that build it do this, and destroy removes it from the same manager by
 * name. Backend exceptions in put, get, clear, size and keySet are logged and turned into false,
 * null, 0 or an empty set.
 */
package org.cytatec.cache.impl;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.store.MemoryStoreEvictionPolicy;

import org.cytatec.cache.Cache;
import org.cytatec.cache.CacheType;

public class EhCache extends AbstractCache implements Cache  {


    protected net.sf.ehcache.Cache ehCache;
    protected CacheManager cacheManager;

    /**
     * Leaves ehCache and cacheManager null, so both must be set through the setters before use.
     */
    public EhCache() {
    }

    public EhCache(net.sf.ehcache.Cache ehCache, CacheManager cacheManager, String name) {
        this.ehCache = ehCache;
        this.cacheManager = cacheManager;
        this.name = name;
    }

    public EhCache(String name, int maxSize, int maxLiveSecond) {
        this.name = name;
        // Time-to-live and time-to-idle both get maxLiveSecond, and the disk options are off, so
        // entries live only in memory.
        this.ehCache = new net.sf.ehcache.Cache(
                name,//name
                maxSize,//maxElementsInMemory
                MemoryStoreEvictionPolicy.LRU,//memoryStoreEvictionPolicy
                false,//overflowToDisk
                null,//diskStorePath
                false,//eternal
                maxLiveSecond,//timeToLiveSeconds
                maxLiveSecond,//timeToIdleSeconds
                false,//diskPersistent
                0, //diskExpiryThreadIntervalSeconds
                null//RegisteredEventListeners
        );
        // Ehcache只能在CacheManager中初始化，未给出时用单例
        this.cacheManager = CacheManager.create();
        this.cacheManager.addCache(ehCache);
        // Copies the settings into the base fields, which toString and update refreshes read.
        this.maxSize = maxSize;
        this.maxLiveSecond = maxLiveSecond;
    }

    /**
     * Same as the previous constructor, but registers the cache with the given manager instead of
     * the singleton.
     */
    public EhCache(String name, CacheManager cacheManager, int maxSize, int maxLiveSecond) {
        this.name = name;
        this.cacheManager = cacheManager;
        this.ehCache = new net.sf.ehcache.Cache(
                name,//name
                maxSize,//maxElementsInMemory
                MemoryStoreEvictionPolicy.LRU,//memoryStoreEvictionPolicy
                false,//overflowToDisk
                null,//diskStorePath
                false,//eternal
                maxLiveSecond,//timeToLiveSeconds
                maxLiveSecond,//timeToIdleSeconds
                false,//diskPersistent
                0, //diskExpiryThreadIntervalSeconds
                null//RegisteredEventListeners
        );
        cacheManager.addCache(ehCache);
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
            // Each element carries its own TTL and TTI equal to liveSeconds, overriding the
            // cache's defaults, and eternal is false so it can expire.
            this.ehCache.put(new Element(key, value, false, liveSeconds, liveSeconds));
            return true;
        } catch (net.sf.ehcache.CacheException e) {
            logger.error("", e);
            return false;
        }
    }

    @Override
    public Object get(String key, boolean update) {
        try {
            Element el = ehCache.get(key);

            if (el == null) {
                return null;
            } else {
                // update puts the value again with the default lifetime, which replaces the
                // element and restarts its timers.
                if (update) {
                    this.put(key, el.getValue(), this.maxLiveSecond);
                }
                return el.getValue();
            }

        } catch (net.sf.ehcache.CacheException e) {
            logger.error("", e);
            return null;
        }
    }


    @Override
    public Object remove(String key) {

        // Ehcache's remove returns a boolean telling whether the key was present, so callers get
        // that flag and not the removed value.
        return ehCache.remove(key);
    }

    @Override
    public boolean clear() {

        try {
            this.ehCache.removeAll();
            return true;
        } catch (net.sf.ehcache.CacheException e) {
            logger.error("", e);
            return false;
        }
    }

    @Override
    public int size() {

        try {
            return this.ehCache.getSize();
        } catch (net.sf.ehcache.CacheException e) {
            logger.error("", e);
            return 0;
        }
    }

    @Override
    public Set<String> keySet() {

        try {
            // Keys are copied into a new set as strings, and on a backend error an immutable empty
            // set is returned.
            List c = this.ehCache.getKeys();
            Set<String> ret = new HashSet<String>();
            for (Object o : c) {
                ret.add(String.valueOf(o));
            }
            return ret;
        } catch (net.sf.ehcache.CacheException e) {
            logger.error("", e);
            return Collections.emptySet();
        }

    }

    @Override
    public Collection<Object> values() {
        // Always throws, so values can only be listed through keySet and getMulti, as findAll
        // does.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean containsKey(String key) {
        return this.ehCache.isKeyInCache(key);
    }


    @Override
    public void destroy() {
        // Removes the cache registered under name from cacheManager.
        this.cacheManager.removeCache(name);
    }

    public net.sf.ehcache.Cache getEhCache() {
        return ehCache;
    }

    public void setEhCache(net.sf.ehcache.Cache ehCache) {
        this.ehCache = ehCache;
    }

    public CacheManager getCacheManager() {
        return cacheManager;
    }

    public void setCacheManager(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }
}
