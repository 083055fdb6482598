package org.cytatec.cache;

import java.io.Serializable;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * 多ID缓存服务类
 */
public class MutiKeyIdCacheService {

	protected static Logger log = LoggerFactory.getLogger(MutiKeyIdCacheService.class);

	protected CacheService cacheService;

	protected int entityCacheMaxSize = 1000;

	protected int entityCacheMaxLiveSeconds = 60 * 60;
	
	/**
	 * 获取缓存时，是否更新缓存生存时间
	 */
	protected boolean getAndUpdate = false;

	@PostConstruct
	public void init() {
		// Only checks the service. Regions are created lazily, one per name.
		Assert.notNull(cacheService,"cacheService must be set!");
	}

	// 按名称获取缓存区，不存在时创建
	protected Cache getEntityCache(String cacheName){
		// Size and live time are read only when a region is first created. Changing them later
		// affects only regions not yet created.
		Cache cache = this.cacheService.getCache(cacheName);
		if(cache==null) {
			cache = this.cacheService.addCache(cacheName, entityCacheMaxSize, entityCacheMaxLiveSeconds);
		}
		return cache;
	}

	/**
	 * 获取一个缓存对象
	 * 
	 * @param cacheName 缓存区
	 * @param id 对象ID
	 * @return 对象
	 */
	public Object get( String cacheName, Serializable id) {
		// The getAndUpdate flag decides whether a read also restarts the entry's live time.
		return getEntityCache(cacheName).get(id, getAndUpdate);
	}

	/**
	 * 获取一个缓存对象，存在时用defValue重新设置缓存
	 * 
	 * @param cacheName 缓存区
	 * @param id 对象ID
	 * @param defValue 默认
	 * @return 对象
	 */
	public Object getAndUpdate(String cacheName, Serializable id, Object defValue){
		return getAndUpdate( cacheName,id, defValue, entityCacheMaxLiveSeconds);
	}

	/**
	 * 获取一个缓存对象，存在时用defValue重新设置缓存
	 * 
	 * @param cacheName 缓存区
	 * @param id  对象ID
	 * @param defValue 默认
	 * @param maxLiveSeconds 生存时间
	 * @return 对象
	 */
	public Object getAndUpdate(String cacheName, Serializable id, Object defValue,int maxLiveSeconds){
		// A plain read that never refreshes. When present, the entry is replaced with defValue and
		// the old value is returned.
		Object model = getEntityCache(cacheName).get(id);
		if (model != null) {
			getEntityCache(cacheName).put(id, defValue, maxLiveSeconds);
		}

		return model;
	}



	/**
	 * 设置一个缓存对象
	 * 
	 * @param cacheName 缓存区
	 * @param id  对象ID
	 * @param entity 需要缓存的对象
	 * @return 设置成功返回true,否则返回false
	 */
	public boolean put(String cacheName, Serializable id, Object entity) {
		return put(cacheName, id, entity, entityCacheMaxLiveSeconds);
	}

	/**
	 * 设置一个缓存对象
	 * 
	 * @param cacheName 缓存区
	 * @param id 对象ID
	 * @param entity 需要缓存的对象
	 * @param maxLiveSeconds 生存时间
	 * @return 设置成功返回true,否则返回false
	 */
	public boolean put(String cacheName, Serializable id, Object entity, int maxLiveSeconds) {

		return getEntityCache(cacheName).put(id, entity, maxLiveSeconds);

	}

	/**
	 * 检查缓存数据存在不存在
	 * 
	 * @param cacheName 缓存区
	 * @param id KEY
	 * @return 存在返回true,不存在返回false
	 */
	public boolean containsKey(String cacheName, Serializable id){
		// Looks up by String.valueOf(id), so the id 5 and the string "5" give the same key.
		String key = keyToCacheKey(id);
		return getEntityCache(cacheName).containsKey(key);
	}

	/**
	 * 移除缓存
	 * 
	 * @param cacheName 缓存区
	 * @param id 对象ID
	 * @return 缓存区移除操作的返回值
	 */
	public Object remove(String cacheName,Serializable id){
		String key = keyToCacheKey(id);
		return getEntityCache(cacheName).remove(key);
	}
	
	/**
	 * A null id becomes the string "null".
	 */
	String keyToCacheKey (Serializable id){
		String strid = String.valueOf(id);
		return strid;
	}

	

	public CacheService getCacheService() {
		return cacheService;
	}

	public void setCacheService(CacheService cacheService) {
		this.cacheService = cacheService;
	}

	public int getEntityCacheMaxSize() {
		return entityCacheMaxSize;
	}

	public void setEntityCacheMaxSize(int entityCacheMaxSize) {
		this.entityCacheMaxSize = entityCacheMaxSize;
	}

	public int getEntityCacheMaxLiveSeconds() {
		return entityCacheMaxLiveSeconds;
	}

	public void setEntityCacheMaxLiveSeconds(int entityCacheMaxLiveSeconds) {
		this.entityCacheMaxLiveSeconds = entityCacheMaxLiveSeconds;
	}

	public boolean isGetAndUpdate() {
		return getAndUpdate;
	}

	public void setGetAndUpdate(boolean getAndUpdate) {
		this.getAndUpdate = getAndUpdate;
	}
}
