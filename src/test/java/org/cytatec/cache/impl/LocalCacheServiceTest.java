/*
 * Exercises the in-process caches: MapCacheService and MapCache expiry, CytatecMemCache with its
 * entry bound and least-recently-used eviction, caches built without a service, and
 * LocalFIFOCacheService removing expired entries by itself. Timing tests sleep 1100 ms against a
 * one-second lifetime, so the entry is past its expiry when read.
 */
package org.cytatec.cache.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.cytatec.cache.Cache;
import org.cytatec.test.TestServers;
import org.junit.Test;

/**
 * 本地缓存：MapCacheService、CytatecMemCacheService、LocalFIFOCacheService
 */
public class LocalCacheServiceTest {

    @Test
    public void mapCacheServiceKeepsValuesUntilTheirSecondsPass() throws Exception {
        MapCacheService service = new MapCacheService();
        service.init();
        Cache cache = service.addCache("users");
        assertTrue(cache.put("a1", "x"));
        cache.put("a2", "y");
        cache.put("b1", "z");
        assertEquals("x", cache.get("a1"));

        Map<String, Object> multi = cache.getMulti(Arrays.asList("a1", "b1"));
        assertEquals("x", multi.get("a1"));
        assertEquals("z", multi.get("b1"));

        // Removes every key starting with "a", so a1 and a2 go and b1 stays.
        cache.removeKeyStartWith("a");
        assertNull(cache.get("a1"));
        assertNull(cache.get("a2"));
        assertEquals("z", cache.get("b1"));

        cache.put("short", "v", 1);
        // Still within its one second, so the key is present.
        assertTrue(cache.containsKey("short"));
        Thread.sleep(1100);
        assertNull(cache.get("short"));
        assertFalse(cache.containsKey("short"));
        assertEquals("z", cache.get("b1"));
    }

    @Test
    public void defaultLifetimeIsFiveMinutesInSeconds() {
        CytatecMemCacheService service = new CytatecMemCacheService();
        service.init();
        // Both defaults are 300 seconds, the five minutes in the test name.
        assertEquals(300, service.getDefaultCache().getDefaultMaxLiveSeconds());
        assertEquals(300, new MapCache(false).getDefaultMaxLiveSeconds());
    }

    @Test
    public void cachesBuiltWithoutAManagerWorkAndDestroy() {
        // The same steps run against both cache classes, each constructed directly with no service
        // behind it.
        for (Cache cache : Arrays.<Cache>asList(new CytatecMemCache("alone", 10, 60), new EhCache("alone", 10, 60))) {
            assertTrue(cache.put("k", "v"));
            assertEquals("v", cache.get("k"));
            cache.destroy();
        }
    }

    @Test
    public void mapCacheGetWithUpdateRenewsTheEntry() throws Exception {
        MapCache cache = new MapCache(true);
        cache.setMaxLiveSecond(60);
        // Would live one second; get with update below renews it for maxLiveSecond, 60.
        cache.put("k", "v", 1);
        assertEquals("v", cache.get("k", true));
        Thread.sleep(1100);
        // Read after the original second has passed, which succeeds only because of the renewal.
        assertEquals("v", cache.get("k"));
        assertEquals("v", cache.remove("k"));
        assertEquals(0, cache.size());
    }

    @Test
    public void cytatecMemCacheServicePutGetRemoveClear() throws Exception {
        CytatecMemCacheService service = new CytatecMemCacheService();
        service.init();
        Cache cache = service.addCache("mem", 10, 60);
        cache.put("k1", "v1");
        cache.put("k2", "v2");
        assertEquals("v1", cache.get("k1"));
        assertEquals(2, cache.size());
        cache.remove("k1");
        assertNull(cache.get("k1"));
        assertTrue(cache.keySet().contains("k2"));
        assertTrue(cache.clear());
        assertEquals(0, cache.size());

        cache.put("short", "v", 1);
        Thread.sleep(1100);
        assertNull(cache.get("short"));
    }

    @Test
    public void cytatecMemCacheDropsTheLeastRecentlyUsed() {
        CytatecMemCacheService service = new CytatecMemCacheService();
        service.init();
        // The second argument bounds this cache to two entries.
        Cache cache = service.addCache("lru", 2, 60);
        cache.put("a", "1");
        cache.put("b", "2");
        cache.get("a");
        // Reading a made b the least recently used, so adding c evicts b.
        cache.put("c", "3");
        assertEquals(2, cache.size());
        assertEquals("1", cache.get("a"));
        assertNull(cache.get("b"));
        assertEquals("3", cache.get("c"));
    }

    @Test
    public void localFifoCacheServiceSweepsExpiredEntries() throws Exception {
        LocalFIFOCacheService service = new LocalFIFOCacheService();
        service.init();
        assertNotNull(service.getDefaultCache());
        Cache cache = service.addCache("fifo");
        assertTrue(cache.put("short", "v", 1));
        assertTrue(cache.put("hour", "v", 3600));
        assertEquals("v", cache.get("short"));
        // Overwriting an existing key is a successful put and replaces the value.
        assertTrue(cache.put("hour", "w", 3600));
        assertEquals("w", cache.get("hour"));
        // Waits up to 12000 for the one-second entry to disappear, while the hour-long entry
        // survives.
        assertTrue(TestServers.waitFor(() -> !cache.containsKey("short"), 12000));
        assertEquals("w", cache.get("hour"));
    }
}
