/*
 * Keeps a registry of named caches in a ConcurrentHashMap and builds missing ones through the
 * subclass hook doAddCache. init runs as @PostConstruct and registers the default cache under
 * defaultCacheName with maxSize and maxLiveSecond, so those setters change it only if called
 * before init. With nullMode on, addCache hands back a fresh NullCache that is not registered.
 * clear empties each registered cache and counts the ones that report success.
 */
package org.cytatec.cache;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

public abstract class CacheService implements ICacheService{
	public static final String DEFAULT_CACHE_NAME = "DEFAULT_CACHE_NAME";
	public static final String DEFAULT_EXTENSION = "DEFAULT_EXTENSION";

	/**最大缓存时间*/
	protected int maxLiveSecond=5*60;
	protected int maxSize=1000000;
	
	/**是否开启空缓存模式，缓存将无效*/
	protected boolean nullMode=false;
	
	/**默认cache*/
	protected Cache defaultCache;
	protected String defaultCacheName;
	
	protected ConcurrentHashMap<String, Cache> caches;
	
	public CacheService() {
		// The default name is the runtime class name, so each subclass gets its own default cache
		// unless setDefaultCacheName runs before init.
		defaultCacheName=getClass().getName();
		caches=new ConcurrentHashMap<String, Cache>();
	}
	
	@PostConstruct
	public void init(){
		defaultCache = addCache(defaultCacheName,maxSize,maxLiveSecond);
	}

	/**
	 * 获取默认的缓存
	 * @return
	 */
	@Override
	public Cache getDefaultCache() {
		return defaultCache;
	}

	/**
	 * 根据cacheName获取缓存，当为找到将返回null。
	 * @param cacheName
	 * @return
	 */
	@Override
	public Cache getCache(String cacheName) {
		return caches.get(cacheName);
	}

	@Override
	public void addCache(Cache cache) {
		// A cache whose name is already registered stays; the new one is ignored.
		if(!caches.containsKey(cache.getName())){
			caches.put(cache.getName(), cache);
		}
	}
	
	@Override
	public Cache addCache(String cacheName) {
		return addCache(cacheName, maxSize, maxLiveSecond);
	}
	
	@Override
	public synchronized Cache addCache(String cacheName,int maxSize,int maxLiveSecond) {
		if(nullMode){
			// Not put into caches, so getCache will not find it under this name.
			return new NullCache(cacheName);
		}
		
		Cache ret =caches.get(cacheName);
		if(ret==null){
			ret=doAddCache(cacheName, maxSize, maxLiveSecond);
			caches.put(cacheName, ret);
		}
		return ret;
	}

	protected abstract Cache doAddCache(String cacheName,int maxSize,int maxLiveSecond);
	
	@Override
	public void removeCache(String cacheName) {
		caches.remove(cacheName);
	}
	
	public Set<String> getCacheNameSet(){
		return caches.keySet();
	}
	
	public Set<Cache> getAllCaches(){
		// A copy, so callers can iterate while caches are added or removed.
		return new HashSet<Cache>(caches.values());
	}
	
	public int getMaxLiveSecond() {
		return maxLiveSecond;
	}

	public void setMaxLiveSecond(int maxLiveSecond) {
		this.maxLiveSecond = maxLiveSecond;
	}
	
	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public boolean isNullMode() {
		return nullMode;
	}

	public void setNullMode(boolean nullMode) {
		this.nullMode = nullMode;
	}
	
	public String getDefaultCacheName() {
		return defaultCacheName;
	}

	public void setDefaultCacheName(String defaultCacheName) {
		this.defaultCacheName = defaultCacheName;
	}
	
	/**
	 * Counts only caches whose clear returned true; for example, three caches with one failing
	 * give 2.
	 */
	public int clear(){
		int ret=0;
		Set<Cache> allCaches = getAllCaches();
		for(Cache cach:allCaches){
			if( cach.clear() ){
				ret++;
			}
		}
		return ret;
	}
}
