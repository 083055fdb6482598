/*
 * Registry of named caches: look up a cache by name or get the default, add a built or a new
 * cache, and unregister one by name.
 */
package org.cytatec.cache;

public interface ICacheService {
	
	
	/**
	 * 获取默认的缓存
	 * @return
	 */
	public Cache getDefaultCache();

	/**
	 * 根据cacheName获取缓存，当为找到将返回null。
	 * @param cacheName
	 * @return
	 */
	public Cache getCache(String cacheName);

	public void addCache(Cache cache);
	
	public Cache addCache(String cacheName);
	
	public Cache addCache(String cacheName,int maxSize,int maxLiveSecond);

	public void removeCache(String cacheName);
}
