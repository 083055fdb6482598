/*
 * Checks RedisCacheService against a redis-server that is started once per class on a free
 * loopback port. One service instance is initialised in the class setup and shared by every test.
 * Each test takes caches under its own names, so data left by one test does not reach another; the
 * flush test is the exception, because it uses the default cache.
 */
package org.cytatec.cache.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.cytatec.cache.Cache;
import org.cytatec.cache.aopcache.CacheHelper;
import org.cytatec.cache.aopcache.annotation.Flushable;
import org.cytatec.test.TestServers;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * RedisCacheService，在127.0.0.1上真实的redis-server
 */
public class RedisCacheServiceTest {

    static Process redis;
    static RedisCacheService service;

    @BeforeClass
    public static void startRedis() throws Exception {
        int port = TestServers.freePort();
        redis = TestServers.redis(port);
        service = new RedisCacheService();
        service.setHost("127.0.0.1");
        service.setPort(port);
        service.init();
    }

    @AfterClass
    public static void stopRedis() {
        redis.destroy();
    }

    @Test
    public void putGetRemoveAndGetMulti() {
        Cache cache = service.addCache("redis");
        assertTrue(cache.put("k1", "v1"));
        cache.put("k2", Arrays.asList(1, 2));
        assertEquals("v1", cache.get("k1"));
        assertTrue(cache.containsKey("k1"));

        // getMulti returns a map keyed by the requested keys, holding a String and a List, so
        // values of different types come back in one call.
        Map<String, Object> multi = cache.getMulti(Arrays.asList("k1", "k2"));
        assertEquals("v1", multi.get("k1"));
        assertEquals(Arrays.asList(1, 2), multi.get("k2"));

        cache.remove("k1");
        assertNull(cache.get("k1"));
        assertFalse(cache.containsKey("k1"));
    }

    @Test
    public void keySetSizeAndClearStayWithinOneCache() {
        Cache one = service.addCache("one");
        // The name one_two starts with one, so these assertions check that keySet, size and clear
        // on one do not take in the keys of one_two.
        Cache two = service.addCache("one_two");
        one.put("a", "1");
        one.put("b", "2");
        two.put("c", "3");
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), one.keySet());
        assertEquals(Collections.singleton("c"), two.keySet());
        assertEquals(2, one.size());

        assertTrue(one.clear());
        assertEquals(0, one.size());
        assertEquals("3", two.get("c"));
    }

    @Test
    public void entryExpiresAfterItsSeconds() throws Exception {
        Cache cache = service.addCache("expiry");
        // The third argument is the lifetime in seconds. The entry is read back at once, then
        // polled for up to 3 s until it is gone.
        cache.put("short", "v", 1);
        assertEquals("v", cache.get("short"));
        assertTrue(TestServers.waitFor(() -> cache.get("short") == null, 3000));
    }

    public static class Greetings {
        /**
         * flushFullCache marks that calling flushAll should drop every entry stored under the name
         * greet.
         */
        @Flushable(name = "greet", flushFullCache = true)
        public void flushAll() {
        }
    }

    @Test
    public void flushFullCacheOnARemoteCacheRemovesOnlyThatNamesKeys() {
        Cache cache = service.getDefaultCache();
        cache.put("greet_a", "1");
        cache.put("other_b", "2");
        // flushObject reads the annotation on Greetings.flushAll, which is called here with no
        // arguments. On the default cache, greet_a goes while other_b stays.
        assertTrue(CacheHelper.flushObject(service, new Object[0], Greetings.class, "flushAll"));
        assertNull(cache.get("greet_a"));
        assertEquals("2", cache.get("other_b"));
    }
}
