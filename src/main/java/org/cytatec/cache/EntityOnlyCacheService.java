/*
 * Builds an EntityCacheDao around one cache that cacheService registers under this class's name,
 * and forwards the entity operations to it. cacheService must be set before init runs. init
 * creates the cache if needed, builds the dao and copies getAndUpdate into it. Changing the size
 * or the lifetime rebuilds the cache: the old one is destroyed and unregistered, a new one is
 * added, and the dao is pointed at it. Methods without a lifetime argument use
 * entityCacheMaxLiveSeconds.
 */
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

public class EntityOnlyCacheService<KEY extends Serializable,MODEL extends Identifier<KEY>> implements IEntityOnlyCacheService<KEY,MODEL>{
	protected static Logger log = LoggerFactory.getLogger(EntityOnlyCacheService.class);
	
	protected CacheService cacheService;

	/**
	 * Defaults: 1000 entries and 60 * 60 = 3600 seconds.
	 */
	protected int entityCacheMaxSize = 1000;
	protected int entityCacheMaxLiveSeconds = 60 * 60;

	protected Class<MODEL> entityClass ;
	protected EntityCacheDao<KEY,MODEL> entityCacheDao;
	
	/**该模式下每次获取数据会更新缓存*/
	protected boolean getAndUpdate=false;
	
	protected Cache entityCache;

	public EntityOnlyCacheService(Class<MODEL> entityClass) {
		this.entityClass = entityClass;
	}

	@PostConstruct
	public void init() {
		// Spring's Assert throws IllegalArgumentException here, so a missing cacheService stops
		// startup.
		Assert.notNull(cacheService,"cacheService must be set!");
		getEntityCache();
		entityCacheDao = new EntityCacheDao<KEY, MODEL>(entityClass, entityCache);
		entityCacheDao.setGetAndUpdate(getAndUpdate);
	}
	
	protected Cache getEntityCache() {
		if (entityCache == null) {
			createNewEntityCache();
		}
		return entityCache;
	}

	protected Cache createNewEntityCache() {
		// Returns null when no cacheService is set yet, as happens when a size or lifetime setter
		// runs before setCacheService.
		if (cacheService == null) {
			return null;
		}
		if (this.entityCache != null) {
			// 替换已有的缓存区，新的容量与生存时间才能生效
			this.entityCache.destroy();
			// Unregistering is needed because addCache returns the already registered cache for a
			// known name, ignoring the new size and lifetime.
			cacheService.removeCache(getClass().getName());
		}
		this.entityCache = cacheService.addCache(getClass().getName(),
				entityCacheMaxSize, entityCacheMaxLiveSeconds);
		// The dao is still null during the first call from init, which builds it afterwards.
		// Later, the dao must be repointed or it keeps using the destroyed cache.
		if (this.entityCacheDao != null) {
			this.entityCacheDao.entityCache = this.entityCache;
		}
		return this.entityCache;
	}

	@Override
	public MODEL get(KEY id) {
		return entityCacheDao.get(id);
	}

	@Override
	public MODEL getAndUpdate(KEY id) {
		return getAndUpdate(id, entityCacheMaxLiveSeconds);
	}

	@Override
	public MODEL getAndUpdate(KEY id, int maxLiveSeconds) {
		// A hit is put back with the given lifetime, so its expiry starts again; a miss returns
		// null without writing.
		MODEL model = entityCacheDao.get(id);
		if(model!=null){
			entityCacheDao.put(model, maxLiveSeconds);
		}
		return model;
	}

	@Override
	public MODEL getOrCreate(KEY id,int maxLiveSeconds) {
		return entityCacheDao.getOrCreate(id,maxLiveSeconds);
	}

	@Override
	public List<MODEL> getMultiList(List<KEY> ids) {
		return entityCacheDao.getMultiList(ids);
	}
	
	@Override
	public List<MODEL> findAllList() {
		return entityCacheDao.findAllList();
	}

	@Override
	public MODEL put(MODEL entity) {
		return put(entity, entityCacheMaxLiveSeconds);
	}

	@Override
	public MODEL put(MODEL entity,int maxLiveSeconds){
		return entityCacheDao.put(entity, maxLiveSeconds);
	}
	
	@Override
	public int putMulti(List<MODEL> entities) {
		return putMulti(entities, entityCacheMaxLiveSeconds);
	}

	@Override
	public int putMulti(Collection<MODEL> entities, int maxLiveSeconds) {
		return entityCacheDao.putMulti(entities, maxLiveSeconds);
	}

	@Override
	public int putMulti(List<MODEL> entities,int maxLiveSeconds){
		return entityCacheDao.putMulti(entities,maxLiveSeconds);
	}
	
	@Override
	public boolean containsKey(KEY id){
		return entityCacheDao.containsKey(id);
	}
	
	@Override
	public boolean containsKey(MODEL entity){
		return entityCacheDao.containsKey(entity);
	}
	
	@Override
	public boolean remove(MODEL entity){
		return entityCacheDao.remove(entity);
	}
	
	@Override
	public boolean remove(KEY id){
		return entityCacheDao.remove(id);		
	}
	
	@Override
	public int removes(Collection<MODEL> entities){
		return entityCacheDao.removes(entities);
	}
	
	@Override
	public int removesByIds(Collection<? extends KEY> ids) throws SmthDataAccessException{
		return entityCacheDao.removesByIds(ids);
	}

	@Override
	public CacheService getCacheService() {
		return cacheService;
	}

	@Override
	public void setCacheService(CacheService cacheService) {
		this.cacheService = cacheService;
	}

	@Override
	public int getEntityCacheMaxSize() {
		return entityCacheMaxSize;
	}

	@Override
	public void setEntityCacheMaxSize(int entityCacheMaxSize) {
		// With a cacheService set, each call rebuilds the cache and drops its contents. Setting
		// both size and lifetime rebuilds it twice.
		this.entityCacheMaxSize = entityCacheMaxSize;
		createNewEntityCache();
	}

	@Override
	public int getEntityCacheMaxLiveSeconds() {
		return entityCacheMaxLiveSeconds;
	}

	@Override
	public void setEntityCacheMaxLiveSeconds(int entityCacheMaxLiveSeconds) {
		this.entityCacheMaxLiveSeconds = entityCacheMaxLiveSeconds;
		createNewEntityCache();
	}

	@Override
	public boolean isGetAndUpdate() {
		return getAndUpdate;
	}

	/**
	 * The dao keeps its own copy of this flag, taken in init, so a change made after init does not
	 * reach it.
	 */
	@Override
	public void setGetAndUpdate(boolean getAndUpdate) {
		this.getAndUpdate = getAndUpdate;
	}
	
}
