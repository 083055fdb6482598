/*
 * Runs the memcached-backed cache services against a real memcached process, started once per
 * class on a free loopback port, then checks the tolerance rules of SpyMemCache. The static server
 * address set in the class setup is shared by every test, and the process is destroyed after the
 * last one. Caches on one server are told apart by name, so the tests use distinct names. The
 * tolerance tests point SpyMemCache at a port with nothing listening, or wrap its doGet so that it
 * fails on demand.
 */
package org.cytatec.cache.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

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
        // Address in host:port form, handed to each service's server setter.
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
        // A second cache created on the same service after init answers a lookup for k with null.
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
        // keySet is polled for up to 5 s rather than read once, so the keys may appear in the
        // listing some time after put returns.
        assertTrue(TestServers.waitFor(() -> cache.keySet().contains("k1") && cache.keySet().contains("k2"), 5000));
        // remove on this cache returns the value it removed, here v1.
        assertEquals("v1", cache.remove("k1"));
        assertNull(cache.get("k1"));
        assertFalse(cache.containsKey("k1"));

        // 同一服务的缓存互不相混，名称互为前缀时也一样；clear只清自己的键
        Cache other = service.addCache("danga_b");
        cache.put("k3", "v3");
        other.put("k3", "in danga_b");
        other.put("x", "only in danga_b");
        assertTrue(TestServers.waitFor(() -> cache.keySet().contains("k3") && other.keySet().contains("x"), 5000));
        // The name danga is a prefix of danga_b, so a listing that matched on the name prefix
        // alone could show the key x of danga_b as b_x; this assertion rules that out.
        assertFalse(cache.keySet().contains("b_x"));
        assertTrue(cache.clear());
        assertNull(cache.get("k3"));
        assertEquals("in danga_b", other.get("k3"));
    }

    @Test
    public void membaseCacheServiceWorksOverTheMemcachedProtocol() {
        MembaseCacheService service = new MembaseCacheService();
        service.setServerURLs(server);
        service.init();
        Cache cache = service.getDefaultCache();
        assertTrue(cache.put("k", 42));
        // The cache returns an Object and the expected value is autoboxed, so the Integer 42 must
        // come back equal to Integer 42, with its type intact.
        assertEquals(42, cache.get("k"));
    }

    @Test
    public void toleranceCacheAnswersEmptyAndStopsCallingAFailedServer() throws Exception {
        // freePort closes its socket before returning, so nothing listens at this address and
        // every server call fails.
        SpyMemCache cache = new SpyMemCache("down", "127.0.0.1:" + TestServers.freePort(), 300, 300, 300);
        cache.init();
        // Shortens the period during which a failed server is skipped to 1500 ms, so the sleep
        // below can outlast it.
        cache.failedTimeDelta = 1500;
        // Each of the first failedLimit gets fails on the server but returns null instead of
        // throwing, and each raises failedAmount by one, so it ends at failedLimit.
        for (int i = 0; i < cache.failedLimit; i++) {
            assertNull(cache.get("k"));
        }
        assertEquals(cache.failedLimit, cache.failedAmount.get());

        // With the limit reached, get and put return null and false at once without waiting on the
        // server, which the 250 ms bound checks; the count stays at the limit.
        long start = System.currentTimeMillis();
        assertNull(cache.get("k"));
        assertFalse(cache.put("k", "v"));
        assertTrue(System.currentTimeMillis() - start < 250);
        assertEquals(cache.failedLimit, cache.failedAmount.get());

        // 1600 ms is longer than the 1500 ms set above, so the skip period is over.
        Thread.sleep(1600);
        start = System.currentTimeMillis();
        // 恢复后的第一次调用访问服务器，仍失败时照样容错并再次停用
        assertNull(cache.get("k"));
        // Taking at least 250 ms shows that this call waited on the server again.
        assertTrue(System.currentTimeMillis() - start >= 250);
        assertTrue(cache.failedTime != 0);
        cache.destroy();
    }

    @Test(expected = CacheException.class)
    public void cacheWithoutToleranceThrowsServerErrors() throws Exception {
        SpyMemCache cache = new SpyMemCache("strict", "127.0.0.1:" + TestServers.freePort(), 300, 300, 300);
        cache.init();
        // With tolerance off, the server error reaches the caller as the CacheException the test
        // expects, and destroy still runs in the finally block.
        cache.setTolerance(false);
        try {
            cache.get("k");
        } finally {
            cache.destroy();
        }
    }

    @Test
    public void toleranceCacheCountsOnlyFailuresInARow() {
        AtomicBoolean failing = new AtomicBoolean();
        // This subclass's doGet throws a server error while failing is set, and otherwise reads
        // from the real server.
        SpyMemCache cache = new SpyMemCache("flaky", server, 300, 300, 300) {
            @Override
            public Object doGet(String key, boolean update) throws CacheException {
                if (failing.get()) {
                    throw new CacheException(CacheException.ServerError);
                }
                return super.doGet(key, update);
            }
        };
        cache.init();
        // Failures alternate with successful puts failedLimit times, so the total number of
        // failures reaches the limit but never in a row. The final get returns v only if each
        // success resets the count; otherwise it would be short-circuited to null.
        for (int i = 0; i < cache.failedLimit; i++) {
            failing.set(true);
            assertNull(cache.get("k"));
            failing.set(false);
            assertTrue(cache.put("k", "v"));
        }
        assertEquals("v", cache.get("k"));
        cache.destroy();
    }
}
