package org.cytatec.cache;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.cytatec.exception.SmthDataAccessException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * 仅缓存对象Cache,不保存数据库
 * 
 * @param <KEY> 主键类
 * @param <MODEL> 可序列化的模型对象类
 */
public class KeyObjectOnlyCacheService<KEY extends Serializable, MODEL extends Serializable> {

	protected static Logger log = LoggerFactory.getLogger(KeyObjectOnlyCacheService.class);

	protected CacheService cacheService;

	protected int entityCacheMaxSize = 1000;

	protected int entityCacheMaxLiveSeconds = 60 * 60;

	protected Class<MODEL> entityClass;

	protected Class<KEY> keyClass;

	protected ObjectCacheDao<KEY, MODEL> entityCacheDao;

	/**
	 * 获取缓存时，是否更新缓存生存时间
	 */
	protected boolean getAndUpdate = false;

	protected Cache entityCache;

	/**
	 * entityClass is instantiated reflectively by getOrCreate, so it needs an accessible
	 * no-argument constructor.
	 */
	public KeyObjectOnlyCacheService(Class<MODEL> entityClass, Class<KEY> keyClass) {

		this.entityClass = entityClass;
		this.keyClass = keyClass;
	}

	/**
	 * Runs after injection. It requires cacheService, builds the region, then hands it to the DAO
	 * together with both classes and the current getAndUpdate flag. A later setGetAndUpdate does
	 * not reach the DAO.
	 */
	@PostConstruct
	public void init() {
		Assert.notNull(cacheService, "cacheService must be set!");
		getEntityCache();
		this.entityCacheDao = new ObjectCacheDao<KEY, MODEL>(entityClass, keyClass, entityCache);
		this.entityCacheDao.setGetAndUpdate(getAndUpdate);

	}

	protected Cache getEntityCache() {
		if (this.entityCache == null) {
			createNewEntityCache();
		}

		return this.entityCache;
	}

	/**
	 * 创建一个新的数据缓存
	 * 
	 * @return 全新的缓存区
	 */
	protected Cache createNewEntityCache() {
		// Setters can run before cacheService is injected. Nothing is created then, and init
		// builds the region later.
		if (cacheService == null) {
			return null;
		}
		if (this.entityCache != null) {
			// 替换已有的缓存区，新的容量与生存时间才能生效
			this.entityCache.destroy();
			// The region is keyed by the runtime class name, so each subclass has its own region
			// name.
			cacheService.removeCache(this.getClass().getName());
		}
		this.entityCache = cacheService.addCache(this.getClass().getName(),
				this.entityCacheMaxSize, this.entityCacheMaxLiveSeconds);
		// After init the DAO must be repointed, or it would keep reading the destroyed region.
		if (this.entityCacheDao != null) {
			this.entityCacheDao.entityCache = this.entityCache;
		}
		return this.entityCache;
	}

	/**
	 * 获取缓存对象
	 * 
	 * @param id  对象ID
	 * @return 对象
	 */
	public MODEL get(KEY id) {
		return entityCacheDao.get(id);
	}

	/**
	 * 获取一个缓存对象，存在时重新设置缓存以更新生存时间
	 * 
	 * @param id 对象ID
	 * @return 对象
	 */
	public MODEL getAndUpdate(KEY id) {
		return getAndUpdate(id, this.entityCacheMaxLiveSeconds);
	}

	/**
	 * 获取一个缓存对象，存在时重新设置缓存以更新生存时间
	 * 
	 * @param id 对象ID
	 * @param maxLiveSeconds 生存时间
	 * @return 对象
	 */
	public MODEL getAndUpdate(KEY id, int maxLiveSeconds) {
		// Re-puts the same object only to restart its live time. An absent id is not created here.
		MODEL model = entityCacheDao.get(id);
		if (model != null) {
			entityCacheDao.put(id, model, maxLiveSeconds);
		}
		return model;
	}

	/**
	 * 获取一个缓存的对象，如果为空，则新创一个
	 * 
	 * @param id 对象ID
	 * @param maxLiveSeconds 生存时间
	 * @return 对象
	 */
	public MODEL getOrCreate(KEY id, int maxLiveSeconds) {
		// A new instance is created and cached only when the id is absent. Reflection failures
		// surface as RuntimeException.
		return entityCacheDao.getOrCreate(id, maxLiveSeconds);
	}

	/**
	 * 批量获取对象
	 * 
	 * @param ids 对象ID
	 * @return 对象列表
	 */
	public List<MODEL> getMultiList(List<KEY> ids) {
		return entityCacheDao.getMultiList(ids);
	}

	/**
	 * 获得所有缓存的对象数据
	 * 
	 * @return 对象列表
	 */
	public List<MODEL> findAllList() {
		return entityCacheDao.findAllList();
	}

	/**
	 * 设置一个缓存对象
	 * 
	 * @param id 对象ID
	 * @param entity 需要缓存的对象
	 * @return 设置成功返回对象,否则返回空
	 */
	public MODEL put(KEY id, MODEL entity) {
		return put(id, entity, this.entityCacheMaxLiveSeconds);
	}

	/**
	 * 设置一个缓存对象
	 * 
	 * @param id 对象ID
	 * @param entity 需要缓存的对象
	 * @param maxLiveSeconds 生存时间
	 * @return 设置成功返回对象,否则返回空
	 */
	public MODEL put(KEY id, MODEL entity, int maxLiveSeconds) {
		return entityCacheDao.put(id, entity, maxLiveSeconds);
	}
	
	/**
	 * 设置多个缓存对象
	 * 
	 * @param entities 需要缓存的对象
	 * @return 被设置的对象数量
	 */
	public int putMulti(Map<KEY, MODEL> entities) {
		return putMulti(entities, this.entityCacheMaxLiveSeconds);
	}

	/**
	 * 设置多个缓存对象
	 * 
	 * @param entities 需要缓存的对象
	 * @param maxLiveSeconds 生存时间
	 * @return 被设置的对象数量
	 */
	public int putMulti(Map<KEY, MODEL> entities, int maxLiveSeconds) {
		return entityCacheDao.putMulti(entities, maxLiveSeconds);
	}

	/**
	 * 检查数据存不存在
	 * @param id 对象ID
	 * @return 存在返回true,否则返回false
	 */
	public boolean containsKey(KEY id) {
		return entityCacheDao.containsKey(id);
	}

	/**
	 * 移除缓存
	 * 
	 * @param id 对象ID
	 * @return 成功移除返回true,否则返回false
	 */
	public boolean remove(KEY id) {
		return entityCacheDao.remove(id);
	}

	/**
	 * 批量删除缓存对象
	 * 
	 * @param ids
	 *            主键ID集合
	 * @return 被移除的数量
	 * @throws SmthDataAccessException
	 *             持久化操作异常
	 */
	public int removesByIds(Collection<? extends KEY> ids)
			throws SmthDataAccessException {
		return this.entityCacheDao.removesByIds(ids);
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

	/**
	 * Rebuilds the region so the new size applies. Existing entries are lost.
	 */
	public void setEntityCacheMaxSize(int entityCacheMaxSize) {
		this.entityCacheMaxSize = entityCacheMaxSize;
		createNewEntityCache();
	}

	public int getEntityCacheMaxLiveSeconds() {
		return entityCacheMaxLiveSeconds;
	}

	public void setEntityCacheMaxLiveSeconds(int entityCacheMaxLiveSeconds) {
		// Rebuilds the region so the new default live time applies. Existing entries are lost.
		this.entityCacheMaxLiveSeconds = entityCacheMaxLiveSeconds;
		createNewEntityCache();
	}

	public boolean isGetAndUpdate() {
		return getAndUpdate;
	}

	public void setGetAndUpdate(boolean getAndUpdate) {
		this.getAndUpdate = getAndUpdate;
	}

}
