package org.cytatec.cache.impl;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cytatec.cache.CacheType;

public class DangaMemCache extends AbstractCache {
    protected Log logger = LogFactory.getLog(DangaMemCache.class);

    public synchronized void init() {
    }

    private String servers;
    private int initConnection = 4;
    private int minConnection = 4;
    private int maxConnection = 256;


    private String name = "DEFAULT_CACHE_NAME";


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

    public void close() {


    }


    @Override
    public CacheType getType() {
        return CacheType.MEMCACHED;
    }

    private String genKey(String key) {
        return name + "_" + key;
    }

    public boolean put(String key, Object value, int liveSeconds) {
        if (StringUtils.isBlank(key)
                || liveSeconds < 0) {
            return false;
        }
        boolean ret = false;

        return ret;
    }

    public Object get(String key, boolean update) {
        if (StringUtils.isBlank(key)) {
            return null;
        }
        Object ret = null;

        return ret;
    }

    public Object remove(String key) {

        if (StringUtils.isBlank(key)) {
            return null;
        }
        Object ret = this.get(key);

        return ret;
    }

    public boolean clear() {
        boolean ret = false;

        return ret;
    }


    public int size() {
        return keySet().size();
    }

    public Set<String> keySet() {

        Set<String> allKeys = new HashSet<String>();


        Set<String> tmp = new HashSet<String>();
        return allKeys;
    }

    public Collection<Object> values() {

        return null;
    }

    public boolean containsKey(String key) {
        return false;
    }


    public void destroy() {
        this.clear();
        close();
    }

}
