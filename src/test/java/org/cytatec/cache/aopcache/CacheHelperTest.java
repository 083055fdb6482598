/*
 * Drives CacheHelper by reflection on an Items object without AOP, naming the target methods and
 * their parameter types as strings and classes. Counters in Items show when the real methods run,
 * and a fresh MapCacheService per test keeps state from carrying over. The last test checks that
 * contradictory or unresolved cache declarations fail with a configuration-type CacheException.
 */
package org.cytatec.cache.aopcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cytatec.cache.CacheException;
import org.cytatec.cache.InvokeType;
import org.cytatec.cache.aopcache.annotation.CacheChain;
import org.cytatec.cache.aopcache.annotation.Cacheable;
import org.cytatec.cache.aopcache.annotation.DefineSet;
import org.cytatec.cache.aopcache.annotation.Flushable;
import org.cytatec.cache.impl.MapCacheService;
import org.junit.Before;
import org.junit.Test;

/**
 * CacheHelper：不经AOP手动使用缓存
 */
public class CacheHelperTest {

    @DefineSet(cacheable = {@Cacheable(id = "defined", name = "d", extension = "[0]")})
    public static class Items {
        int singleCalls;
        int multiCalls;

        @Cacheable(name = "item", extension = "[0]")
        public String get(Integer id) {
            singleCalls++;
            return "item" + id;
        }

        // Multi-get used by getForIds for a batch of misses; it has no cache annotation, and its
        // calls are counted apart from get.
        public List<String> getByIds(List<Integer> ids) {
            multiCalls++;
            List<String> ret = new ArrayList<String>();
            for (Integer id : ids) {
                ret.add("item" + id);
            }
            return ret;
        }

        @Flushable(name = "item", extension = "[0]")
        public void evict(Integer id) {
        }

        // Carries both a direct @Cacheable and a @CacheChain, which getCacheablesOnMethod rejects.
        @Cacheable(name = "both")
        @CacheChain(cacheId = {"defined"})
        public void both() {
        }

        // Refers to an id that the class's @DefineSet does not define.
        @CacheChain(cacheId = {"missing"})
        public void missing() {
        }
    }

    public static class Undefined {
        @CacheChain(cacheId = {"defined"})
        public void chained() {
        }
    }

    MapCacheService cacheService;
    Items items;

    @Before
    public void setUp() {
        cacheService = new MapCacheService();
        cacheService.init();
        items = new Items();
    }

    private Object invoke(InvokeType type, int id) {
        // Calls Items.get(Integer) with the single argument id, so the key comes from its
        // @Cacheable name "item" and that id.
        return CacheHelper.invokeWithCache(type, cacheService, items, new Object[]{id}, "get", Integer.class);
    }

    @Test
    public void invokeWithCacheForEachInvokeType() {
        assertNull(invoke(InvokeType.JustGetFromCache, 1));
        assertEquals(0, items.singleCalls);

        assertEquals("item1", invoke(InvokeType.GetAndInvokeIfCacheNotHit, 1));
        assertEquals(1, items.singleCalls);
        // GetAndInvokeIfCacheNotHit ran the method but did not store its result.
        assertNull(invoke(InvokeType.JustGetFromCache, 1));

        // Get_Invoke_Then_Put stores the result, so later reads of either kind hit and the counter
        // stays at 2.
        assertEquals("item1", invoke(InvokeType.Get_Invoke_Then_Put, 1));
        assertEquals(2, items.singleCalls);
        assertEquals("item1", invoke(InvokeType.JustGetFromCache, 1));
        assertEquals("item1", invoke(InvokeType.GetAndInvokeIfCacheNotHit, 1));
        assertEquals(2, items.singleCalls);
    }

    @Test
    public void getForIdsSendsMoreThanThreeMissesToTheMultiGet() {
        List<String> all = CacheHelper.getForIds(cacheService, Arrays.asList(1, 2, 3, 4, 5), Integer.class, items, "get", "getByIds");
        assertEquals(Arrays.asList("item1", "item2", "item3", "item4", "item5"), all);
        // All five misses go to getByIds in one call, and no single get runs.
        assertEquals(1, items.multiCalls);
        assertEquals(0, items.singleCalls);

        List<String> again = CacheHelper.getForIds(cacheService, Arrays.asList(5, 6, 7, 8), Integer.class, items, "get", "getByIds");
        assertEquals(Arrays.asList("item5", "item6", "item7", "item8"), again);
        assertEquals(1, items.multiCalls);
        // Id 5 was cached by the first batch; the other three misses are fetched one by one
        // through get, so multiCalls stays 1 and singleCalls becomes 3.
        assertEquals(3, items.singleCalls);
    }

    @Test
    public void putGetAndFlushObject() {
        Object[] params = {9};
        CacheHelper.putObject("cached", cacheService, params, Items.class, "get", Integer.class);
        assertEquals("cached", CacheHelper.getObject(cacheService, params, Items.class, "get", Integer.class));
        // evict's @Flushable uses the same name and extension as get's @Cacheable, so it removes
        // the entry stored for 9.
        CacheHelper.flushObject(cacheService, params, Items.class, "evict", Integer.class);
        assertNull(CacheHelper.getObject(cacheService, params, Items.class, "get", Integer.class));
    }

    @Test
    public void misdeclaredCacheablesAreCacheExceptions() throws Exception {
        assertCacheException(Items.class, Items.class.getMethod("both"));
        assertCacheException(Items.class, Items.class.getMethod("missing"));
        assertCacheException(Undefined.class, Undefined.class.getMethod("chained"));
    }

    private void assertCacheException(Class<?> clazz, java.lang.reflect.Method method) {
        try {
            CacheHelper.getCacheablesOnMethod(clazz, method);
            fail("CacheException expected for " + method);
        } catch (CacheException e) {
            assertEquals(CacheException.ConfigurationError, e.getType());
        }
    }
}
