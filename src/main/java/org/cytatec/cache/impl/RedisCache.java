/*
 * Stores cache values in Redis through a Jedis connection pool, each value Java-serialized under a
 * key made of the cache name's length, the name and the caller's key. init must run before
 * anything else, because it creates the pool that every operation borrows from through call. call
 * also turns runtime failures into CacheException. Whole-cache operations find their keys with a
 * KEYS pattern on the prefix.
 */
package org.cytatec.cache.impl;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.SerializationUtils;
import org.cytatec.cache.CacheException;
import org.cytatec.cache.CacheType;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * Redis，值以Java序列化保存，键为 名称长度:name_key（名称互为前缀的缓存不会混在一起）
 */
public class RedisCache extends AbstractToleranceCache {
    JedisPool pool;
    String host;
    int port;

    int putDelayMilliSeconds = 2000;
    int getDelayMilliSeconds = 1000;
    int removeDelayMilliSeconds = 2000;

    public RedisCache(String name, String host, int port, int putDelayMilliSeconds,
                      int getDelayMilliSeconds, int removeDelayMilliSeconds) {
        this.name = name;
        this.host = host;
        this.port = port;
        this.putDelayMilliSeconds = putDelayMilliSeconds;
        this.getDelayMilliSeconds = getDelayMilliSeconds;
        this.removeDelayMilliSeconds = removeDelayMilliSeconds;
    }

    @PostConstruct
    public void init() {
        // The pool's timeout is the largest of the three delays; for example, 2000, 1000 and 2000
        // ms give 2000.
        int timeout = Math.max(putDelayMilliSeconds, Math.max(getDelayMilliSeconds, removeDelayMilliSeconds));
        pool = new JedisPool(new JedisPoolConfig(), host, port, timeout);
    }

    @Override
    public CacheType getType() {
        return CacheType.MEMCACHED;
    }

    @Override
    protected Object doGet(String key, boolean update) throws CacheException {
        return call(jedis -> {
            byte[] cacheKey = generateKey(key);
            byte[] value = jedis.get(cacheKey);
            if (value == null) {
                return null;
            }
            if (update) {
                // The lifetime is reset only when the key was found; a miss returns null with no
                // further Redis call.
                jedis.expire(cacheKey, maxLiveSecond);
            }
            return SerializationUtils.deserialize(value);
        });
    }

    @Override
    protected boolean doPut(String key, Object value, int liveSeconds) throws CacheException {
        return call(jedis -> {
            // A value that is not Serializable fails this cast, and call wraps the
            // ClassCastException into a CacheException.
            byte[] data = SerializationUtils.serialize((java.io.Serializable) value);
            // Zero or negative seconds store the value with no expiry at all.
            if (liveSeconds > 0) {
                jedis.setex(generateKey(key), liveSeconds, data);
            } else {
                jedis.set(generateKey(key), data);
            }
            return true;
        });
    }

    @Override
    protected Object doRemove(String key) throws CacheException {
        // The result is a Boolean telling whether a key was deleted, not the removed value.
        return call(jedis -> jedis.del(generateKey(key)) > 0);
    }

    @Override
    public boolean clear() {
        return call(jedis -> {
            Set<String> keys = jedis.keys(keyPrefix() + "*");
            if (!keys.isEmpty()) {
                // del is skipped for an empty set, because Redis DEL needs at least one key.
                jedis.del(keys.toArray(new String[keys.size()]));
            }
            return true;
        });
    }

    @Override
    public int size() {
        return keySet().size();
    }

    @Override
    public Set<String> keySet() {
        return call(jedis -> {
            Set<String> ret = new HashSet<>();
            for (String cacheKey : jedis.keys(keyPrefix() + "*")) {
                // Strips the prefix so callers get their own keys back; for example, "4:user_42"
                // becomes "42".
                ret.add(cacheKey.substring(keyPrefix().length()));
            }
            return ret;
        });
    }

    @Override
    public Collection<Object> values() {
        return getMulti(new ArrayList<>(keySet())).values();
    }

    @Override
    public boolean containsKey(String key) {
        return call(jedis -> jedis.exists(generateKey(key)));
    }

    @Override
    public void destroy() {
        pool.close();
    }

    protected byte[] generateKey(String key) {
        return (keyPrefix() + key).getBytes(StandardCharsets.UTF_8);
    }

    protected String keyPrefix() {
        // The length part keeps caches apart when one name extends another. Cache "a" with key
        // "b_x" gives "1:a_b_x", cache "a_b" with key "x" gives "3:a_b_x", and the pattern "1:a_*"
        // matches only the first.
        return name.length() + ":" + name + '_';
    }

    /**
     * 用连接池中的连接执行，Redis的错误转为CacheException
     */
    protected <T> T call(Function<Jedis, T> action) {
        // try-with-resources hands the connection back to the pool after each action, also when
        // the action throws.
        try (Jedis jedis = pool.getResource()) {
            return action.apply(jedis);
        } catch (RuntimeException e) {
            throw new CacheException(CacheException.ServerError, e);
        }
    }
}
