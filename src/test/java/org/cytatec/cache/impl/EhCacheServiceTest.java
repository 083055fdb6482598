/*
 * Checks the Ehcache-backed services against real CacheManager instances. These are the default
 * manager, one built from a classpath config, two JGroups-replicated managers in one JVM, and a
 * clustered manager. Every test shuts its managers down in finally so none outlives its test. The
 * JGroups and Terracotta tests need their network peers, and the Terracotta one expects a server
 * at localhost:9510.
 */
package org.cytatec.cache.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.ConfigurationFactory;
import net.sf.ehcache.config.TerracottaClientConfiguration;

import org.cytatec.cache.Cache;
import org.cytatec.test.TestServers;
import org.junit.Test;

/**
 * Ehcache：EhCacheService、JGroupEhCacheService、TerracottaEhCache
 */
public class EhCacheServiceTest {

    @Test
    public void ehCacheServiceWithTheDefaultManager() {
        EhCacheService service = new EhCacheService();
        service.init();
        try {
            assertPutGetRemoveKeySetClear(service.addCache("plain"));
        } finally {
            service.getEhcacheManager().shutdown();
        }
    }

    @Test
    public void ehCacheServiceWithAClasspathConfig() {
        EhCacheService service = new EhCacheService();
        service.setEhCacheConfig("ehcache-test.xml");
        service.init();
        try {
            // The manager takes its name from the loaded config file.
            assertEquals("test-config", service.getEhcacheManager().getName());
            assertPutGetRemoveKeySetClear(service.addCache("configured"));
        } finally {
            service.getEhcacheManager().shutdown();
        }
    }

    private void assertPutGetRemoveKeySetClear(Cache cache) {
        assertTrue(cache.put("k1", "v1"));
        cache.put("k2", "v2");
        assertEquals("v1", cache.get("k1"));
        // keySet holds exactly the stored keys; comparing as sets makes order irrelevant.
        assertEquals(new HashSet<>(Arrays.asList("k1", "k2")), cache.keySet());
        cache.remove("k1");
        assertNull(cache.get("k1"));
        assertTrue(cache.clear());
        assertEquals(0, cache.size());
    }

    @Test
    public void jGroupEhCacheServiceReplicatesBetweenTwoNodes() throws Exception {
        JGroupEhCacheService node1 = new JGroupEhCacheService();
        node1.setEhCacheConfig("ehcache-jgroups.xml");
        node1.init();
        // The second node reads the same config under another manager name, since Ehcache does not
        // allow two managers with one name in one JVM.
        Configuration conf = ConfigurationFactory.parseConfiguration(
                getClass().getClassLoader().getResource("ehcache-jgroups.xml")).name("jgroups-node2");
        JGroupEhCacheService node2 = new JGroupEhCacheService();
        node2.setEhcacheManager(new CacheManager(conf));
        node2.init();
        try {
            Cache one = node1.addCache("shared");
            Cache two = node2.addCache("shared");
            // Each attempt puts on node one and reads on node two; the test passes once
            // replication makes the value visible within the 30000 limit given to waitFor.
            assertTrue(TestServers.waitFor(() -> {
                one.put("k", "v");
                return "v".equals(two.get("k"));
            }, 30000));
        } finally {
            node1.getEhcacheManager().shutdown();
            node2.getEhcacheManager().shutdown();
        }
    }

    @Test
    public void terracottaEhCacheOnAClusteredManager() {
        Configuration conf = new Configuration().name("terracotta").updateCheck(false)
                .terracotta(new TerracottaClientConfiguration().url("localhost:9510"));
        CacheManager manager = new CacheManager(conf);
        try {
            TerracottaEhCache cache = new TerracottaEhCache("clustered", manager, 100, 60);
            assertTrue(cache.put("k", "v"));
            assertEquals("v", cache.get("k"));
            // size counts the single stored entry and falls back to 0 after remove.
            assertEquals(1, cache.size());
            cache.remove("k");
            assertNull(cache.get("k"));
            assertEquals(0, cache.size());
        } finally {
            manager.shutdown();
        }
    }
}
