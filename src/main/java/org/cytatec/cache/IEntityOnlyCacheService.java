package org.cytatec.cache;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import org.cytatec.domain.Identifier;
import org.cytatec.exception.SmthDataAccessException;

/**
 * Entity cache keyed by identifier. EntityOnlyCacheService turns each id into a key with
 * String.valueOf.
 */
public interface IEntityOnlyCacheService<KEY extends Serializable, MODEL extends Identifier<KEY>> {
	/**
	 * 根据主键获取缓存中的实体
	 * 
	 * @param id
	 * @return
	 */
	public MODEL get(KEY id);

	/**
	 * 根据主键获取缓存，并且更新缓存的生命时长
	 * 
	 * @param id
	 * @return
	 */
	public MODEL getAndUpdate(KEY id);

	/**
	 * Puts a found entity again with this lifetime. A miss returns null.
	 */
	public MODEL getAndUpdate(KEY id, int maxLiveSeconds);

	/**
	 * On a miss, creates an entity holding only the id, caches it and returns it.
	 */
	public MODEL getOrCreate(KEY id, int maxLiveSeconds);
	
	public List<MODEL> getMultiList(List<KEY> ids);
	
	public List<MODEL> findAllList();
	
	/**
	 * 保存实体到缓存中
	 * 
	 * @param entity
	 * @return
	 */
	public MODEL put(MODEL entity);

	/**
	 * 保存实体到缓存中 ，并且设置缓存的有效时长
	 * 
	 * @param entity
	 * @param maxLiveSeconds
	 * @return
	 */
	public MODEL put(MODEL entity, int maxLiveSeconds);

	/**
	 * 保存一系列
	 * 
	 * @param entities
	 */
	public int putMulti(List<MODEL> entities);

	/**
	 * 保存一系列
	 * 
	 * @param entities
	 * @param maxLiveSeconds
	 * @return
	 */
	public int putMulti(Collection<MODEL> entities, int maxLiveSeconds);

	/**
	 * 保存一系列
	 * 
	 * @param entities
	 * @param maxLiveSeconds
	 * @return
	 */
	public int putMulti(List<MODEL> entities, int maxLiveSeconds);

	public boolean containsKey(KEY id);

	public boolean containsKey(MODEL entity);

	/**
	 * 从缓存中移除制定的实体
	 * 
	 * @param entity
	 * @return
	 */
	public boolean remove(MODEL entity);

	/**
	 * 从缓存中移除制定的实体
	 * 
	 * @param id
	 * @return
	 */
	public boolean remove(KEY id);

	/**
	 * 移除一系列实体
	 * 
	 * @param entities
	 * @return
	 */
	public int removes(Collection<MODEL> entities);

	/**
	 * 从缓存中移除制定的实体
	 * 
	 * @param ids
	 * @return
	 */
	public int removesByIds(Collection<? extends KEY> ids)
			throws SmthDataAccessException;

	public CacheService getCacheService();

	public void setCacheService(CacheService cacheService);

	public int getEntityCacheMaxSize();

	/**
	 * In EntityOnlyCacheService, setting the size or lifetime replaces the underlying cache with a
	 * new one.
	 */
	public void setEntityCacheMaxSize(int entityCacheMaxSize);

	public int getEntityCacheMaxLiveSeconds();

	public void setEntityCacheMaxLiveSeconds(int entityCacheMaxLiveSeconds);

	/**
	 * EntityOnlyCacheService reads this only during init.
	 */
	public boolean isGetAndUpdate();

	public void setGetAndUpdate(boolean getAndUpdate);
}
