/*
 * Keeps cache entries in memory, each wrapped with an absolute expiry time, and drops expired
 * entries lazily. Single-key reads through liveItem remove an expired entry when they meet it,
 * while keySet, values and size only skip expired entries and leave them in the map. An entry
 * stored with zero or negative seconds never expires. get with update stores the value again for
 * maxLiveSecond, so reading renews its lifetime.
 */
package org.cytatec.cache.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.cytatec.cache.Cache;
import org.cytatec.cache.CacheType;

/**
 * 基于Map的本地缓存，存活时长为0时不过期
 */
public class MapCache extends AbstractCache implements Cache {

    protected Map<String, Item> map;

    /**
     * HashMap is not thread-safe, so that variant suits a single thread; ConcurrentHashMap lets
     * several threads share one instance.
     */
    public MapCache(boolean useConcurrentHashMap) {
        if (useConcurrentHashMap) {
            map = new ConcurrentHashMap<String, Item>();
        } else {
            map = new HashMap<String, Item>();
        }
    }

    @Override
    public CacheType getType() {
        return CacheType.LOCAL_MAP;
    }

    @Override
    public boolean put(String key, Object value, int liveSeconds) {
        map.put(key, new Item(value, liveSeconds));
        return true;
    }

    @Override
    public Object get(String key, boolean update) {
        Item item = liveItem(key);
        if (item == null) {
            return null;
        }
        if (update) {
            // Replaces the entry with a new Item timed from now. For example, an entry put for 1
            // second and read here with maxLiveSecond 60 lives another 60 seconds.
            put(key, item.value, maxLiveSecond);
        }
        return item.value;
    }

    @Override
    public Object remove(String key) {
        Item item = map.remove(key);
        return item == null ? null : item.value;
    }

    @Override
    public boolean clear() {
        map.clear();
        return true;
    }

    @Override
    public int size() {
        // Counts only live keys by building the full key set, so each call walks every stored
        // entry.
        return keySet().size();
    }

    @Override
    public Set<String> keySet() {
        Set<String> ret = new HashSet<String>();
        for (Map.Entry<String, Item> entry : map.entrySet()) {
            if (entry.getValue().isLive()) {
                ret.add(entry.getKey());
            }
        }
        return ret;
    }

    @Override
    public Collection<Object> values() {
        Collection<Object> ret = new ArrayList<Object>(map.size());
        for (Item item : map.values()) {
            if (item.isLive()) {
                ret.add(item.value);
            }
        }
        return ret;
    }

    @Override
    public boolean containsKey(String key) {
        return liveItem(key) != null;
    }

    @Override
    public void destroy() {
        map.clear();
    }

    /**
     * 取得未过期的项，过期的项被移除
     */
    protected Item liveItem(String key) {
        Item item = map.get(key);
        if (item != null && !item.isLive()) {
            // The two-argument remove deletes only if the key still maps to this expired item, so
            // a fresh value another thread put in between is kept.
            map.remove(key, item);
            return null;
        }
        return item;
    }

    protected static class Item {
        final Object value;
        final long expireTime;

        Item(Object value, int liveSeconds) {
            this.value = value;
            // 1000L makes the product a long; in int arithmetic, 3,000,000 seconds times 1000
            // would overflow. Zero marks no expiry.
            this.expireTime = liveSeconds > 0 ? System.currentTimeMillis() + liveSeconds * 1000L : 0;
        }

        boolean isLive() {
            return expireTime == 0 || System.currentTimeMillis() < expireTime;
        }
    }
}
