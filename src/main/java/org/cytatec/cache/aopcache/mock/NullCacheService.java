/*
 * CacheService variant that turns caching off for tests by sending every lookup to one shared
 * MockCache.
 */
package org.cytatec.cache.aopcache.mock;

import java.util.Set;

import org.cytatec.cache.Cache;
import org.cytatec.cache.CacheService;
import org.cytatec.cache.NullCache;

/** 用于测试场景禁用缓存功能 */
public class NullCacheService extends CacheService {
    /**
     * Shared by init, getDefaultCache and getCache, so every name maps to the same no-op cache.
     */
    Cache nullCache = new MockCache();

    /** 不添加业务节点 */
    @Override
    protected Cache doAddCache(String name, int maxSize, int maxLiveSecond) {
        // Caches built through doAddCache are NullCache instances, not the shared mock.
        return new NullCache(name);
    }

    @Override
    public void init() {
        // Calls super.addCache directly because this class's addCache discards its argument.
        super.addCache(nullCache);
        defaultCache = nullCache;
    }

    /**默认缓存总是返回一个nullCache */
    @Override
    public Cache getDefaultCache() {
        return nullCache;
    }

    /**返回的缓存总是一个mock cache */
    @Override
    public Cache getCache(String name) {
        return nullCache;
    }

    /**直接吞掉添加请求 */
    @Override
    public void addCache(Cache cache) {

    }

    @Override
    public void removeCache(String name) {

    }

    /**返回父类的缓存名称集合 */
    @Override
    public Set<String> getCacheNameSet() {
        return super.getCacheNameSet();
    }

    /**总是返回Mock缓存 */
    @Override
    public Set<Cache> getAllCaches() {
        return super.getAllCaches();
    }

    /**
     * The size, live-time and null-mode setters ignore their arguments.
     */
    @Override
    public void setMaxLiveSecond(int maxLiveSecond) {
    }

    @Override
    public void setMaxSize(int maxSize) {
    }

    @Override
    public void setNullMode(boolean nullMode) {
    }
}
