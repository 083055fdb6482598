/*
 * Stand-in for Terracotta's clustered Ehcache: its client jars (ehcache-terracotta) and its server are
 * not to be had here. ehcache-core loads this class by name for a CacheManager whose configuration has a
 * terracottaConfig. It clusters nothing: each clustered cache keeps its entries in a local MemoryStore,
 * and the clustered size is the local size.
 */
package net.sf.ehcache.terracotta;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.UUID;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.cluster.CacheCluster;
import net.sf.ehcache.cluster.NoopCacheCluster;
import net.sf.ehcache.config.TerracottaClientConfiguration;
import net.sf.ehcache.event.CacheEventListener;
import net.sf.ehcache.event.CacheEventListenerAdapter;
import net.sf.ehcache.pool.impl.UnboundedPool;
import net.sf.ehcache.store.MemoryStore;
import net.sf.ehcache.store.Store;
import net.sf.ehcache.store.TerracottaStore;
import net.sf.ehcache.transaction.SoftLockManager;
import net.sf.ehcache.transaction.TransactionIDFactory;
import net.sf.ehcache.writer.writebehind.WriteBehind;

public class StandaloneTerracottaClusteredInstanceFactory implements ClusteredInstanceFactory {

    private final String uuid = UUID.randomUUID().toString();

    /**
     * The configuration is ignored in this stub, so no server is contacted, unlike the real
     * factory, which joins the Terracotta cluster the configuration names.
     */
    public StandaloneTerracottaClusteredInstanceFactory(TerracottaClientConfiguration configuration) {
    }

    @Override
    public Store createStore(final Ehcache cache) {
        final MemoryStore store = MemoryStore.create(cache, new UnboundedPool());
        return (Store) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {TerracottaStore.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getTerracottaClusteredSize":
                            return store.getSize();
                        case "unsafeGet":
                        case "unlockedGet":
                            return store.get(args[0]);
                        case "unsafeGetQuiet":
                        case "unlockedGetQuiet":
                            return store.getQuiet(args[0]);
                        case "getLocalKeys":
                            return new HashSet<Object>(store.getKeys());
                        case "getTransactionalMode":
                            return cache.getCacheConfiguration().getTransactionalMode();
                        default:
                            try {
                                return method.invoke(store, args);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                    }
                });
    }

    @Override
    public CacheCluster getTopology() {
        return NoopCacheCluster.INSTANCE;
    }

    @Override
    public String getUUID() {
        return uuid;
    }

    @Override
    public void shutdown() {
    }

    @Override
    public WriteBehind createWriteBehind(Ehcache cache) {
        // Always throws in this stub, whereas the real factory returns a clustered write-behind
        // queue.
        throw new UnsupportedOperationException();
    }

    @Override
    public CacheEventListener createEventReplicator(Ehcache cache) {
        // one node: nothing to replicate to
        return new CacheEventListenerAdapter();
    }

    @Override
    public TransactionIDFactory createTransactionIDFactory(String uuid, String cacheManagerName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SoftLockManager getOrCreateSoftLockManager(Ehcache cache) {
        throw new UnsupportedOperationException();
    }
}
