/*
 * Keeps elements in an access-ordered LinkedHashMap, with every method guarded by the instance
 * lock. Each get drops an expired entry when it finds one and refreshes the access time of a live
 * one. A put beyond maxElementsInMemory evicts the least recently accessed entry.
 */
package org.cytatec.jsmthmemcache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 内存缓存，元素数超过maxElementsInMemory时淘汰最近最少使用的元素
 */
public class Cache {

    final CacheConfiguration configuration;
    final LinkedHashMap<Object, Element> elements;

    public Cache(CacheConfiguration configuration) {
        this.configuration = configuration;
        // The true flag orders entries by access, so each get moves its entry to the end and
        // removeEldestEntry drops the head.
        this.elements = new LinkedHashMap<Object, Element>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Object, Element> eldest) {
                // This is checked after each put. With a limit of 2, a third distinct put removes
                // the least recently used entry. With a limit of 0, the entry just added is
                // removed, so nothing is kept.
                return size() > Cache.this.configuration.maxElementsInMemory;
            }
        };
    }

    public synchronized void put(Element element) {
        elements.put(element.key, element);
    }

    /**
     * 取得未过期的元素，过期时返回null
     */
    public synchronized Element get(Object key) {
        Element element = elements.get(key);
        if (element == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        if (element.isExpired(now)) {
            elements.remove(key);
            return null;
        }
        // Updating accessTime restarts the idle timer that Element.isExpired checks.
        element.accessTime = now;
        return element;
    }

    public synchronized boolean remove(Object key) {
        return elements.remove(key) != null;
    }

    public synchronized void removeAll() {
        elements.clear();
    }

    public synchronized int size() {
        return elements.size();
    }

    public synchronized List getKeys() {
        // Returns a copy, so callers may iterate while other threads change the map.
        return new ArrayList<Object>(elements.keySet());
    }

    public synchronized boolean isKeyInCache(Object key) {
        return elements.containsKey(key);
    }
}
