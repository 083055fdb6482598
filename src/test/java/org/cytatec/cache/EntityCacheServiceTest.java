/*
 * Exercises the entity-level cache services on top of a fresh MapCacheService per test; each
 * service gets its backing service through setCacheService and is init'd before use. The tests
 * check that stored objects keep their identity, the counts the multi operations return, and which
 * size bound applies when it is set both before and after init. They also check name separation in
 * the multi-key service, the miss values of the id-key services, the switched-off cache services,
 * and how CacheException builds its message.
 */
package org.cytatec.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.cytatec.cache.impl.CytatecMemCacheService;
import org.cytatec.cache.impl.IdKeyIntModelCacheService;
import org.cytatec.cache.impl.IdKeyStringModelCacheService;
import org.cytatec.cache.impl.MapCacheService;
import org.cytatec.domain.Identifier;
import org.junit.Before;
import org.junit.Test;

/**
 * 实体缓存服务，建在MapCacheService上
 */
public class EntityCacheServiceTest {

    /**
     * Test entity whose identifier is the Integer id; besides the two-argument constructor the
     * tests call, it has a public no-argument one.
     */
    public static class User implements Identifier<Integer> {
        Integer id;
        String name;

        public User() {
        }

        User(Integer id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public Integer getIdentifier() {
            return id;
        }

        @Override
        public void setIdentifier(Integer id) {
            this.id = id;
        }
    }

    MapCacheService cacheService;

    @Before
    public void setUp() {
        // A new, initialised service per test keeps entries from leaking between tests.
        cacheService = new MapCacheService();
        cacheService.init();
    }

    @Test
    public void entityOnlyCacheService() throws Exception {
        EntityOnlyCacheService<Integer, User> service = new EntityOnlyCacheService<Integer, User>(User.class);
        service.setCacheService(cacheService);
        service.init();

        User tom = new User(1, "tom");
        // Compares identity, not equality: the service hands back the very object that was put.
        assertTrue(service.put(tom) == tom);
        assertEquals("tom", service.get(1).name);

        // A miss creates a User carrying the requested id 2 and stores it, so the following get
        // returns the same instance.
        User created = service.getOrCreate(2, 60);
        assertEquals(Integer.valueOf(2), created.getIdentifier());
        assertTrue(service.get(2) == created);

        assertEquals(2, service.putMulti(Arrays.asList(new User(3, "a"), new User(4, "b"))));
        // putMulti accepts any collection, here with an explicit lifetime in seconds, and returns
        // the number of entities stored.
        assertEquals(2, service.putMulti(new LinkedHashSet<User>(Arrays.asList(new User(5, "c"), new User(6, "d"))), 60));
        assertEquals("d", service.get(6).name);
        List<User> users = service.getMultiList(Arrays.asList(3, 5));
        assertEquals(2, users.size());

        assertTrue(service.remove(1));
        // A second remove of the same id reports false, since nothing is left to remove.
        assertFalse(service.remove(1));
        assertNull(service.get(1));
        // removesByIds returns how many of the given ids were removed; 5 and 6 stay cached.
        assertEquals(2, service.removesByIds(Arrays.asList(3, 4)));
        assertFalse(service.containsKey(3));
        assertTrue(service.containsKey(5));
    }

    @Test
    public void keyIdAndKeyObjectOnlyCacheServices() {
        KeyIdCacheService<Integer, User> keyId = new KeyIdCacheService<Integer, User>();
        keyId.setCacheService(cacheService);
        keyId.init();
        keyId.put(7, new User(7, "x"));
        assertEquals("x", keyId.get(7).name);
        assertTrue(keyId.remove(7));
        assertNull(keyId.get(7));

        // Unlike KeyIdCacheService, this one is given the key type String.class as well as the
        // entity class.
        KeyObjectOnlyCacheService<String, User> keyObject = new KeyObjectOnlyCacheService<String, User>(User.class, String.class);
        keyObject.setCacheService(cacheService);
        keyObject.init();
        User created = keyObject.getOrCreate("new", 60);
        assertNotNull(created);
        assertTrue(keyObject.get("new") == created);
        Map<String, User> users = new HashMap<String, User>();
        users.put("u1", new User(1, "one"));
        users.put("u2", new User(2, "two"));
        // putMulti over a map stores each value under its map key and returns the count, 2 here.
        assertEquals(2, keyObject.putMulti(users));
        assertEquals("two", keyObject.get("u2").name);
    }

    @Test
    public void entityCacheSizeSetBeforeTheServiceOrAfterInitIsTheOneInUse() {
        CytatecMemCacheService memService = new CytatecMemCacheService();
        // CytatecMemCacheService bounds each cache's size, which is what makes the limit visible
        // in this test.
        memService.init();

        EntityOnlyCacheService<Integer, User> entities = new EntityOnlyCacheService<Integer, User>(User.class);
        entities.setEntityCacheMaxSize(5);
        entities.setCacheService(memService);
        entities.init();
        // The size set after init is the one in use: with the limit at 2, the three puts below
        // leave two entries in each service.
        entities.setEntityCacheMaxSize(2);

        KeyIdCacheService<Integer, User> keyIds = new KeyIdCacheService<Integer, User>();
        keyIds.setEntityCacheMaxSize(5);
        keyIds.setCacheService(memService);
        keyIds.init();
        keyIds.setEntityCacheMaxSize(2);

        KeyObjectOnlyCacheService<Integer, User> keyObjects = new KeyObjectOnlyCacheService<Integer, User>(User.class, Integer.class);
        keyObjects.setEntityCacheMaxSize(5);
        keyObjects.setCacheService(memService);
        keyObjects.init();
        keyObjects.setEntityCacheMaxSize(2);

        for (int i = 1; i <= 3; i++) {
            entities.put(new User(i, "u"));
            keyIds.put(i, new User(i, "u"));
            keyObjects.put(i, new User(i, "u"));
        }
        assertEquals(2, entities.findAllList().size());
        assertEquals(2, keyIds.findAllList().size());
        assertEquals(2, keyObjects.findAllList().size());
        // Entity 3, the latest put, is one of the two kept.
        assertEquals("u", entities.get(3).name);
    }

    @Test
    public void mutiKeyIdCacheServiceKeepsCacheNamesApart() {
        MutiKeyIdCacheService service = new MutiKeyIdCacheService();
        service.setCacheService(cacheService);
        service.init();
        // The same id 1 under names "a" and "b" makes two separate entries, so removing it from
        // "a" leaves "b" untouched.
        service.put("a", 1, "in a");
        service.put("b", 1, "in b");
        assertEquals("in a", service.get("a", 1));
        assertEquals("in b", service.get("b", 1));
        service.remove("a", 1);
        assertFalse(service.containsKey("a", 1));
        assertTrue(service.containsKey("b", 1));
    }

    @Test
    public void idKeyModelCacheServices() {
        IdKeyIntModelCacheService ints = new IdKeyIntModelCacheService();
        ints.setCacheService(cacheService);
        ints.init();
        ints.put("user", "tom@example", 42);
        assertEquals(Integer.valueOf(42), ints.getId("user", "tom@example"));
        // A miss yields -1 from the int-id service rather than null.
        assertEquals(Integer.valueOf(-1), ints.getId("user", "nobody"));

        IdKeyStringModelCacheService strings = new IdKeyStringModelCacheService();
        strings.setCacheService(cacheService);
        strings.init();
        strings.put(User.class, "tom", "u-1");
        assertEquals("u-1", strings.getId(User.class, "tom"));
        // A miss in the string-id service yields an empty string rather than null.
        assertEquals("", strings.getId(User.class, "nobody"));
    }

    @Test
    public void switchedOffCachingKeepsNothing() {
        org.cytatec.cache.impl.NullCacheService nullService = new org.cytatec.cache.impl.NullCacheService();
        nullService.init();
        Cache cache = nullService.addCache("c");
        // NullCacheService keeps nothing: put reports false and every read misses.
        assertFalse(cache.put("k", "v"));
        assertNull(cache.get("k"));
        assertTrue(cache.getMultiList(Arrays.asList("k"), true).isEmpty());

        org.cytatec.cache.aopcache.mock.NullCacheService mockService = new org.cytatec.cache.aopcache.mock.NullCacheService();
        mockService.init();
        mockService.getCache("c").put("k", "v");
        assertNull(mockService.getCache("c").get("k"));
        assertNull(mockService.getDefaultCache().get("k"));
        assertTrue(mockService.getCache("c").getMultiList(Arrays.asList("k"), true).isEmpty());

        MapCacheService nullMode = new MapCacheService();
        // Null mode is set before init; after that even addCache hands out a NullCache.
        nullMode.setNullMode(true);
        nullMode.init();
        nullMode.getDefaultCache().put("k", "v");
        assertNull(nullMode.getDefaultCache().get("k"));
        assertTrue(nullMode.addCache("c") instanceof NullCache);
    }

    @Test
    public void cacheExceptionMessageComesFromExceptionDesc() {
        assertEquals("缓存服务器错误", new CacheException(CacheException.ServerError).getMessage());
        assertEquals("缓存服务错误", new CacheException().getMessage());
        CacheException withCause = new CacheException(CacheException.ConfigurationError, new IllegalStateException());
        assertEquals("缓存配置错误", withCause.getMessage());
        assertEquals(CacheException.ConfigurationError, withCause.getType());
        // An explicit message replaces the text taken from the type's description.
        assertEquals("own", new CacheException(CacheException.ServerError, "own").getMessage());
    }
}
