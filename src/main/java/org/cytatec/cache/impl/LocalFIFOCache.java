/*
 * Keeps values in memory in a synchronized, insertion-ordered map that drops its oldest entry once
 * it holds more than maxSize entries. Each value is wrapped in a CacheItem that records its start
 * time and its lifetime in milliseconds. No method here checks expiry; expired items go only when
 * an outside sweeper walks getCacheMap() under the map's lock. entrySet, keySet and values copy
 * under that same lock, so they never see a change made partway through.
 */
package org.cytatec.cache.impl;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.cytatec.cache.Cache;
import org.cytatec.cache.CacheType;

/**
 * 先进先出的本地缓存
 */
public class LocalFIFOCache extends AbstractCache implements Cache {

    // 清理线程与调用方共用，遍历时须锁住cacheMap；超出maxSize时淘汰最先放入的项
    Map<String, CacheItem> cacheMap = Collections.synchronizedMap(new LinkedHashMap<String, CacheItem>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
            // maxSize is read on every insertion, so it must be set before the first put. With
            // maxSize 3, putting a fourth distinct key evicts the first key put.
            return size() > maxSize;
        }
    });

    public Set<Map.Entry<String, Object>> entrySet() {
        Set<Map.Entry<String, Object>> entries = new LinkedHashSet<>();
        synchronized (cacheMap) {
            for (Map.Entry<String, CacheItem> entry : cacheMap.entrySet()) {
                entries.add(new AbstractMap.SimpleEntry<String, Object>(entry.getKey(), entry.getValue().getValue()));
            }
        }
        return entries;
    }

    @Override
    public CacheType getType() {
        return CacheType.LOCAL_FIFO;
    }

    @Override
    public boolean put(String key, Object value, int liveSeconds) {
        // The lifetime is converted to milliseconds to match the sweeper's clock: 60 seconds
        // becomes 60000.
        cacheMap.put(key, new CacheItem(value, liveSeconds * 1000L));
        return true;
    }

    @Override
    public Object get(String key, boolean update) {
        CacheItem item = cacheMap.get(key);
        if (item != null && update) {
            // Putting an existing key keeps its place in insertion order. A refresh therefore
            // restarts the item's lifetime with maxLiveSecond but leaves its eviction rank
            // unchanged.
            put(key, item.getValue(), maxLiveSecond);
        }
        // A hit returns the stored value even after its lifetime has passed, as long as the
        // sweeper has not yet removed it.
        return item != null ? item.getValue() : null;
    }

    @Override
    public Object remove(String key) {
        CacheItem item = cacheMap.remove(key);
        return item != null ? item.getValue() : null;
    }

    @Override
    public boolean clear() {
        cacheMap.clear();
        return true;
    }

    @Override
    public int size() {
        return cacheMap.size();
    }

    @Override
    public Set<String> keySet() {
        synchronized (cacheMap) {
            return new LinkedHashSet<String>(cacheMap.keySet());
        }
    }

    @Override
    public Collection<Object> values() {
        Collection<Object> entries = new LinkedList<Object>();
        synchronized (cacheMap) {
            for (Map.Entry<String, CacheItem> entry : cacheMap.entrySet()) {
                entries.add(entry.getValue().getValue());
            }
        }
        return entries;
    }

    @Override
    public boolean containsKey(String key) {
        return cacheMap.containsKey(key);
    }

    public Map<String, CacheItem> getCacheMap() {
        return cacheMap;
    }

    @Override
    public void destroy() {
        cacheMap.clear();
    }

    /**
     * start comes from the clock at construction unless it is given. expiry is a duration in
     * milliseconds counted from start, not an absolute time.
     */
    public class CacheItem {

        private long start;
        private long expiry;

        Object value = null;

        public CacheItem(Object value) {
            this(value, ETERNAL);
        }

        public CacheItem(Object value, long expiry) {
            this(value, new Date().getTime(), expiry);
        }

        public CacheItem(Object value, long start, long expiry) {
            this.value = value;
            this.start = start;
            this.expiry = expiry;
        }

        public long getStart() {
            return start;
        }

        public void setStart(long start) {
            this.start = start;
        }

        public long getExpiry() {
            return expiry;
        }

        public void setExpiry(long expiry) {
            this.expiry = expiry;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }
    }

}
