package org.cytatec.cache.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.cytatec.cache.Cache;
import org.cytatec.cache.CacheException;
import org.cytatec.test.TestServers;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * memcached上的缓存：SpyMemCacheService、DangaMemCacheService、MembaseCacheService，及容错规则
 */
public class MemcachedCacheServiceTest {

    static Process memcached;
    static String server;

    @BeforeClass
    public static void startMemcached() throws Exception {
        int port = TestServers.freePort();
        memcached = TestServers.memcached(port);
        server = "127.0.0.1:" + port;
    }

    @AfterClass
    public static void stopMemcached() {
        memcached.destroy();
    }

    @Test
    public void spyMemCacheServicePutGetRemove() {
        SpyMemCacheService service = new SpyMemCacheService();
        service.setServerURLs(server);
        service.init();
        Cache cache = service.addCache("spy");
        assertTrue(cache.put("k", "v"));
        assertEquals("v", cache.get("k"));
        assertTrue(cache.containsKey("k"));
        cache.remove("k");
        assertNull(cache.get("k"));
        assertNull(service.addCache("other").get("k"));
    }

    @Test
    public void dangaMemCacheServicePutGetRemoveAndKeySet() throws Exception {
        DangaMemCacheService service = new DangaMemCacheService();
        service.setMemcachedServers(server);
        service.init();
        Cache cache = service.addCache("danga");
        assertTrue(cache.put("k1", "v1"));
        assertTrue(cache.put("k2", "v2"));
        assertEquals("v1", cache.get("k1"));
        assertTrue(cache.containsKey("k2"));
        assertTrue(TestServers.waitFor(() -> cache.keySet().contains("k1") && cache.keySet().contains("k2"), 5000));
        assertEquals("v1", cache.remove("k1"));
        assertNull(cache.get("k1"));
        assertFalse(cache.containsKey("k1"));
    }

    @Test
    public void membaseCacheServiceWorksOverTheMemcachedProtocol() {
        MembaseCacheService service = new MembaseCacheService();
        service.setServerURLs(server);
        service.init();
        Cache cache = service.getDefaultCache();
        assertTrue(cache.put("k", 42));
        assertEquals(42, cache.get("k"));
    }

    @Test
    public void toleranceCacheAnswersEmptyAndStopsCallingAFailedServer() throws Exception {
        SpyMemCache cache = new SpyMemCache("down", "127.0.0.1:" + TestServers.freePort(), 300, 300, 300);
        cache.init();
        cache.failedTimeDelta = 1500;
        for (int i = 0; i < cache.failedLimit; i++) {
            assertNull(cache.get("k"));
        }
        assertEquals(cache.failedLimit, cache.failedAmount.get());

        long start = System.currentTimeMillis();
        assertNull(cache.get("k"));
        assertFalse(cache.put("k", "v"));
        assertTrue(System.currentTimeMillis() - start < 250);
        assertEquals(cache.failedLimit, cache.failedAmount.get());

        Thread.sleep(1600);
        start = System.currentTimeMillis();
        try {
            cache.get("k");
        } catch (CacheException e) {
            // 恢复后的第一次调用直接访问服务器
        }
        assertTrue(System.currentTimeMillis() - start >= 250);
        cache.destroy();
    }
}
