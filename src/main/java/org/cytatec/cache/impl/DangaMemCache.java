/*
 * Cache backed by memcached through the Whalin client, where each cache owns a socket pool
 * registered under its name. genKey namespaces every key, so several caches can share the same
 * servers. keySet finds the slabs through stats items, dumps each one with stats cachedump,
 * URL-decodes the keys and keeps those with this cache's prefix. clear, size and values all build
 * on keySet. init must run after the setters and before any read or write, because it creates the
 * client.
 */
package org.cytatec.cache.impl;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cytatec.cache.CacheService;
import org.cytatec.cache.CacheType;

import com.whalin.MemCached.MemCachedClient;
import com.whalin.MemCached.SockIOPool;

public class DangaMemCache extends AbstractCache {
    protected Log logger = LogFactory.getLog(DangaMemCache.class);

    protected MemCachedClient client;

    /**
     * servers is split on semicolons, so "hostA:11211;hostB:11211" gives two servers, and a null
     * servers value throws NullPointerException here.
     */
    public synchronized void init() {
        // The pool is looked up by cache name and the client is bound to the same name, which ties
        // each named cache to its own pool.
        SockIOPool pool = SockIOPool.getInstance(getName());
        pool.setServers(servers.split(";"));
        pool.setInitConn(initConnection);
        pool.setMinConn(minConnection);
        pool.setMaxConn(maxConnection);
        pool.initialize();
        client = new MemCachedClient(getName());
    }

    private String servers;
    private int initConnection = 4;
    private int minConnection = 4;
    private int maxConnection = 256;


    public DangaMemCache() {
        name = CacheService.DEFAULT_CACHE_NAME;
    }


    public void setInitConnection(int initConnection) {
        this.initConnection = initConnection;
    }

    public void setMinConnection(int minConnection) {
        this.minConnection = minConnection;
    }

    public void setMaxConnection(int maxConnection) {
        this.maxConnection = maxConnection;
    }

    public void setServers(String servers) {
        this.servers = servers;
    }


    public String getServers() {
        return servers;
    }

    /**
     * Shuts down only the pool registered under this cache's name.
     */
    public void close() {
        SockIOPool.getInstance(getName()).shutDown();
    }


    @Override
    public CacheType getType() {
        return CacheType.MEMCACHED;
    }

    /**
     * The name is prefixed with its own length. Name "user" and key "7" give "4:user_7", and the
     * length keeps name "a_b" with key "c" apart from name "a" with key "b_c".
     */
    private String genKey(String key) {
        return name.length() + ":" + name + "_" + key;
    }

    public boolean put(String key, Object value, int liveSeconds) {
        // Blank keys and negative lifetimes are refused with false before the client is touched.
        if (StringUtils.isBlank(key)
                || liveSeconds < 0) {
            return false;
        }
        // Seconds are turned into milliseconds for the Date, so 300 becomes 300000. The long
        // literal keeps large lifetimes from overflowing int.
        return client.set(genKey(key), value, new Date(liveSeconds * 1000L));
    }

    public Object get(String key, boolean update) {
        if (StringUtils.isBlank(key)) {
            return null;
        }
        Object ret = client.get(genKey(key));
        // On a hit with update, the value is written again with the default maxLiveSecond, not the
        // lifetime it was first stored with.
        if (ret != null && update) {
            client.set(genKey(key), ret, new Date(maxLiveSecond * 1000L));
        }
        return ret;
    }

    public Object remove(String key) {

        if (StringUtils.isBlank(key)) {
            return null;
        }
        // The value is read first so it can be returned, then deleted. For an absent key the
        // delete still runs and null is returned.
        Object ret = this.get(key);
        client.delete(genKey(key));
        return ret;
    }

    /**
     * 只删除本缓存的键(由stats cachedump列出)，同一服务器上的其他缓存不受影响
     */
    public boolean clear() {
        for (String key : keySet()) {
            client.delete(genKey(key));
        }
        return true;
    }


    /**
     * Counts through the full slab dump, so each call costs as much as keySet.
     */
    public int size() {
        return keySet().size();
    }

    public Set<String> keySet() {

        Set<String> allKeys = new HashSet<String>();


        Set<String> dumpedKeys = new HashSet<String>();
        // 各slab的key: items:<slab>:number
        for (Map<String, String> items : client.statsItems().values()) {
            // One map of item stats per server, whose keys are scanned for the slab entries.
            for (String item : items.keySet()) {
                String[] parts = item.split(":");
                // Only stats of the form items:<slab>:number are used, and their middle part is
                // the slab id passed to cachedump.
                if (parts.length == 3 && "number".equals(parts[2])) {
                    for (Map<String, String> dump : client.statsCacheDump(Integer.parseInt(parts[1]), 0).values()) {
                        dumpedKeys.addAll(dump.keySet());
                    }
                }
            }
        }
        // genKey("") gives the bare prefix, for example "4:user_", which is stripped from each
        // match to recover the caller's key.
        String prefix = genKey("");
        for (String cacheKey : dumpedKeys) {
            // Dumped keys are URL-decoded as UTF-8 before they are matched against the prefix.
            cacheKey = URLDecoder.decode(cacheKey, StandardCharsets.UTF_8);
            if (cacheKey.startsWith(prefix)) {
                allKeys.add(cacheKey.substring(prefix.length()));
            }
        }
        return allKeys;
    }

    /**
     * A key that expires between keySet and get adds a null to the result.
     */
    public Collection<Object> values() {
        Collection<Object> ret = new ArrayList<Object>();
        for (String key : keySet()) {
            ret.add(this.get(key));
        }
        return ret;
    }

    public boolean containsKey(String key) {
        return client.keyExists(genKey(key));
    }


    /**
     * Clears this cache's keys before shutting down its pool, because the deletes need the pool.
     */
    public void destroy() {
        this.clear();
        close();
    }

}
