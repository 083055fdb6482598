/*
 * Stores values in memcached through a spymemcached MemcachedClient, under keys prefixed with the
 * cache name, so caches with different names do not collide on shared servers. init parses
 * serverURLs and connects. After that, each get, bulk get, put and remove sends an asynchronous
 * request, waits at most the matching delay, and cancels the request on error or timeout. Failed
 * single operations become CacheException, while a failed bulk get calls onError and falls back to
 * the superclass's doGetMulti. clear, size and values are not supported, and keySet is always
 * empty.
 */
package org.cytatec.cache.impl;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import net.spy.memcached.MemcachedClient;

import org.apache.commons.collections.CollectionUtils;
import org.cytatec.cache.CacheException;
import org.cytatec.cache.CacheType;

/**
 * SpyMemcached
 */
public class SpyMemCache extends AbstractToleranceCache {
    /**
     * Created by init; every operation uses it, so init must run before the cache is used.
     */
    MemcachedClient client;
    String serverURLs;

    /**
     * The only constructor overwrites these defaults.
     */
    int putDelayMilliSeconds = 2000;
    int getDelayMilliSeconds = 1000;
    int removeDelayMilliSeconds = 2000;

    List<InetSocketAddress> servers;

    public SpyMemCache(String name, String serverURLs, int putDelayMilliSeconds,
                       int getDelayMilliSeconds, int removeDelayMilliSeconds) {
        this.name = name;
        this.serverURLs = serverURLs;
        this.putDelayMilliSeconds = putDelayMilliSeconds;
        this.getDelayMilliSeconds = getDelayMilliSeconds;
        this.removeDelayMilliSeconds = removeDelayMilliSeconds;
    }

    @PostConstruct
    public void init() {
        try {
            // serverURLs is a semicolon-separated list of host:port pairs; "a:11211;b:11212" gives
            // two addresses. A null value, a missing port or a non-numeric port ends in a
            // ConfigurationError.
            String[] urls = serverURLs.split(";");
            servers = new ArrayList<>(urls.length);
            for (String url : urls) {
                String[] hostAndPort = url.split(":");
                servers.add(new InetSocketAddress(hostAndPort[0], Integer.parseInt(hostAndPort[1])));
            }
        } catch (Exception e) {
            throw new CacheException(CacheException.ConfigurationError, e);
        }

        try {
            // A failure while setting up the client is reported separately, as a ServerError.
            client = new MemcachedClient(servers);
        } catch (IOException e) {
            throw new CacheException(CacheException.ServerError, e);
        }
    }

    @Override
    public CacheType getType() {
        return CacheType.MEMCACHED;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    protected Map<String, Object> doGetMulti(List<String> keys, boolean update) {
        if (CollectionUtils.isEmpty(keys)) {
            return Collections.emptyMap();
        }

        List<String> cacheKeys = new ArrayList<>(keys.size());
        for (String key : keys) {
            cacheKeys.add(generateKey(key));
        }

        // One bulk request covers all the prefixed keys. The returned map holds only the keys the
        // servers found.
        Future<Map<String, Object>> future = client.asyncGetBulk(cacheKeys);
        try {
            Map<String, Object> found = future.get(getDelayMilliSeconds, TimeUnit.MILLISECONDS);
            onSuccess();
            Map<String, Object> ret = new HashMap<>(found.size());
            for (Map.Entry<String, Object> entry : found.entrySet()) {
                // Keys come back with their prefix, so parseKey strips each one before it goes
                // into the result.
                ret.put(parseKey(entry.getKey()), entry.getValue());
                if (entry.getValue() != null && update) {
                    // With update set, each found value is written again with maxLiveSecond, one
                    // blocking put per key, which restarts its lifetime on the server.
                    doPut(parseKey(entry.getKey()), entry.getValue(), maxLiveSecond);
                }
            }
            return ret;
        } catch (Exception e) {
            onError();
            logger.info("", e);
            future.cancel(false);
            return super.doGetMulti(keys, update);
        }
    }

    @Override
    public Object doGet(String key, boolean update) throws CacheException {
        Future<Object> future = client.asyncGet(generateKey(key));
        try {
            Object ret = future.get(getDelayMilliSeconds, TimeUnit.MILLISECONDS);
            // A successful read lowers the inherited failure count by one when the count is
            // positive.
            if (failedAmount.get() > 0) {
                failedAmount.decrementAndGet();
            }
            if (ret != null && update) {
                logger.debug(String.format("UPDATE OBJECT FROM CACHE[%s] for key[%s]",this,key));
                doPut(key, ret, maxLiveSecond);
            }
            return ret;
        } catch (Exception e) {
            future.cancel(false);
            throw new CacheException(CacheException.ServerError, e);
        }
    }

    @Override
    public boolean doPut(String key, Object value, int liveSeconds) throws CacheException {
        // A null value is rejected with false before any request is sent.
        if (value == null) {
            return false;
        }
        // liveSeconds becomes the memcached expiration of the entry.
        Future<Boolean> future = client.set(generateKey(key), liveSeconds, value);
        try {
            // Returns true once the request completes within putDelayMilliSeconds; the Boolean
            // that set yields is not read.
            future.get(putDelayMilliSeconds, TimeUnit.MILLISECONDS);
            return true;
        } catch (Exception e) {
            future.cancel(false);
            throw new CacheException(CacheException.ServerError, e);
        }
    }

    @Override
    public Object doRemove(String key) throws CacheException {
        Future<Boolean> f = client.delete(generateKey(key));
        try {
            // Returns the Boolean from delete, not the value that was removed.
            return f.get(removeDelayMilliSeconds, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            f.cancel(false);
            throw new CacheException(CacheException.ServerError, e);
        }
    }

    @Override
    public boolean clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int size() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Set<String> keySet() {
        return Collections.emptySet();
    }

    @Override
    public Collection<Object> values() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean containsKey(String key) {
        // Uses a blocking get that is not bounded by getDelayMilliSeconds. Any stored value counts
        // as present.
        return client.get(generateKey(key)) != null;
    }

    @Override
    public void destroy() {
        client.shutdown();
    }

    protected String generateKey(String key) {
        // The name "users" and the key "42" give "users_42".
        return name + '_' + key;
    }

    protected String parseKey(String cacheKey) {
        // Drops the name and the underscore, so "users_42" gives "42". This depends on every key
        // having been built by generateKey.
        return cacheKey.substring(name.length() + 1);
    }

    @Override
    protected void finalize() throws Throwable {
        client.shutdown();
        super.finalize();
    }

    public boolean isTolerance() {
        return tolerance;
    }

    public void setTolerance(boolean tolerance) {
        this.tolerance = tolerance;
    }

    public String getServerURLs() {
        return serverURLs;
    }

    public void setServerURLs(String serverURLs) {
        this.serverURLs = serverURLs;
    }

    public int getPutDelayMilliSeconds() {
        return putDelayMilliSeconds;
    }

    public void setPutDelayMilliSeconds(int putDelayMilliSeconds) {
        this.putDelayMilliSeconds = putDelayMilliSeconds;
    }

    public int getGetDelayMilliSeconds() {
        return getDelayMilliSeconds;
    }

    public void setGetDelayMilliSeconds(int getDelayMilliSeconds) {
        this.getDelayMilliSeconds = getDelayMilliSeconds;
    }

    public int getRemoveDelayMilliSeconds() {
        return removeDelayMilliSeconds;
    }

    public void setRemoveDelayMilliSeconds(int removeDelayMilliSeconds) {
        this.removeDelayMilliSeconds = removeDelayMilliSeconds;
    }

    /**
     * Prints "haha", showing parseKey's substring arithmetic on a name that contains dots.
     */
    public static void main(String[] args) {
        String name = "xxx.aaa.y";
        String s = name + '_' + "haha";
        System.out.println(s.substring(name.length() + 1));
    }

}
