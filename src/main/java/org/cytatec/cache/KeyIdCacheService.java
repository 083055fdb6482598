package org.cytatec.cache;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import javax.annotation.PostConstruct;

import org.cytatec.domain.Identifier;
import org.cytatec.exception.SmthDataAccessException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * 仅缓存对象Cache,不保存到数据库
 * 
 * @param <KEY>  主键类
 * @param <MODEL> 模型对象类--必须继承Identifier,用于获取对象ID
 */
@SuppressWarnings("unchecked")
public class KeyIdCacheService<KEY extends Serializable, MODEL extends Identifier<KEY>> {

	protected static Logger log = LoggerFactory.getLogger(KeyIdCacheService.class);

	/**
	 * 缓存服务
	 */
	protected CacheService cacheService;
	
	/**
	 * 缓存区最大容量
	 */
	protected int entityCacheMaxSize = 1000;

	/**
	 * 存放在缓存中的过期时间,单位为秒
	 */
	protected int entityCacheMaxLiveSeconds = 60 * 60;

	/**
	 * 缓存Dao
	 */
	protected KeyIdCacheDao<KEY, MODEL> entityCacheDao;

	/**
	 * 获取缓存时，是否更新缓存生存时间
	 */
	protected boolean getAndUpdate = false;

	protected Cache entityCache;

	/**
	 * Runs after injection. It requires cacheService, builds the region, then wraps it in the DAO
	 * with the current getAndUpdate flag. Calling setGetAndUpdate later changes only this field,
	 * not the DAO.
	 */
	@PostConstruct
	public void init() {
		Assert.notNull(cacheService, "cacheService must be set!");
		getEntityCache();
		this.entityCacheDao = new KeyIdCacheDao<KEY, MODEL>(entityCache);
		this.entityCacheDao.setGetAndUpdate(getAndUpdate);
	}

	/**
	 * Creates the region on first use. It returns null while cacheService is still unset.
	 */
	protected Cache getEntityCache() {
		if (this.entityCache == null) {
			createNewEntityCache();
		}

		return this.entityCache;
	}

	// 创建一个新的缓存
	protected Cache createNewEntityCache() {
		// Setters can run before cacheService is injected. Nothing is built then, and init creates
		// the region later.
		if (cacheService == null) {
			return null;
		}
		if (this.entityCache != null) {
			// 替换已有的缓存区，新的容量与生存时间才能生效
			this.entityCache.destroy();
			// The region name is the runtime class name, so every subclass gets its own name and
			// all instances of one class use the same name.
			cacheService.removeCache(this.getClass().getName());
		}
		this.entityCache = cacheService.addCache(this.getClass().getName(),
				this.entityCacheMaxSize, this.entityCacheMaxLiveSeconds);
		// Before init there is no DAO yet. After init it must be pointed at the new region, or it
		// would keep using the destroyed one.
		if (this.entityCacheDao != null) {
			this.entityCacheDao.entityCache = this.entityCache;
		}
		return this.entityCache;
	}

	/**
	 * 获取一个缓存对象
	 * 
	 * @param id 对象ID
	 * @return 对象
	 */
	public MODEL get(KEY id) {
		return entityCacheDao.get(id);
	}

	/**
	 * 获取一个缓存对象，存在时用defValue重新设置缓存
	 * 
	 * @param id 对象ID
	 * @param defValue 获取后重置缓存用的对象
	 * @return 对象
	 */
	public MODEL getAndUpdate(KEY id, MODEL defValue) {
		return getAndUpdate(id, defValue, this.entityCacheMaxLiveSeconds);
	}

	/**
	 * 获取一个缓存对象，存在时用defValue重新设置缓存
	 * 
	 * @param id 对象ID
	 * @param defValue 获取后重置缓存用的对象
	 * @param maxLiveSeconds 生存时间
	 * @return 对象
	 */
	public MODEL getAndUpdate(KEY id, MODEL defValue, int maxLiveSeconds) {
		// The entry is rewritten only when present, and with defValue rather than the value read.
		// The old value is returned, and an absent id stays absent.
		MODEL model = entityCacheDao.get(id);
		if (model != null) {
			entityCacheDao.put(id, defValue, maxLiveSeconds);
		}

		return model;
	}

	/**
	 * 获取多个对象
	 * 
	 * @param ids 对象ID
	 * @return 对象列表
	 */
	public List<MODEL> getMultiList(List<KEY> ids) {
		return entityCacheDao.getMultiList(ids);
	}

	/**
	 * 获取当前缓存的所有对象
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
	 * @return 对象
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
	 * @return 对象
	 */
	public MODEL put(KEY id, MODEL entity, int maxLiveSeconds) {
		return entityCacheDao.put(id, entity, maxLiveSeconds);
	}

	/**
	 * 检查缓存对象是否存在
	 * 
	 * @param id 对象ID
	 * @return 存在返回true,否则返回false 
	 */
	public boolean containsKey(KEY id) {
		return entityCacheDao.containsKey(id);
	}

	/**
	 * 移除缓存
	 * 
	 * @param id 主键ID
	 * @return 成功移除返回true,否则返回false
	 */
	public boolean remove(KEY id) {
		return entityCacheDao.remove(id);
	}

	/**
	 * 批量删除缓存对象
	 * 
	 * @param ids 主键ID集合
	 * @return 被移除的数量
	 * @throws SmthDataAccessException 持久化操作异常
	 */
	public int removesByIds(Collection<? extends KEY> ids) throws SmthDataAccessException {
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
	 * Rebuilds the region so the new size takes effect. Entries already cached are lost.
	 */
	public void setEntityCacheMaxSize(int entityCacheMaxSize) {
		this.entityCacheMaxSize = entityCacheMaxSize;
		createNewEntityCache();
	}

	public int getEntityCacheMaxLiveSeconds() {
		return entityCacheMaxLiveSeconds;
	}

	public void setEntityCacheMaxLiveSeconds(int entityCacheMaxLiveSeconds) {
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
