/*
 * Stores entities in one Cache keyed by the string form of their identifier, so every read, write
 * and removal first turns a KEY into a string. getAndUpdate is passed as the updateNow flag on
 * each read. put and getOrCreate depend on whether the cache accepted the write, and the bulk
 * methods return counts taken from the cache. entityCache is read on every call, so assigning a
 * new cache redirects all later operations.
 */
package org.cytatec.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.cytatec.domain.Identifier;
import org.cytatec.exception.SmthDataAccessException;
import org.cytatec.util.IdentifierKeyHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntityCacheDao<KEY extends Serializable,MODEL extends Identifier<KEY>> {
	protected static Logger log = LoggerFactory.getLogger(EntityCacheDao.class);

	protected Class<MODEL> entityClass ;
	protected Cache entityCache;
	
	/**该模式下每次获取数据会更新缓存*/
	protected boolean getAndUpdate=false;
	
	public EntityCacheDao(Class<MODEL> entityClass, Cache entityCache) {
		this.entityClass = entityClass;
		this.entityCache = entityCache;
	}

	@SuppressWarnings("unchecked")
	public MODEL get(KEY id) {
		// Uses String.valueOf directly rather than getKey, so a subclass that overrides getKey
		// does not change lookups here or in containsKey.
		String strid = String.valueOf(id);
		Object o = entityCache.get(strid,getAndUpdate);
		if(o==null){
			return null;
		}
		// The cast to a type variable is unchecked, so a value of another type is not caught here
		// but where the caller uses it.
		return (MODEL) o;
	}
	
	 /**
	  * On a miss, builds an entity through the no-arg constructor, sets its id and caches it. Any
	  * exception from that is wrapped in RuntimeException. The new entity is returned even when
	  * the cache declined to store it.
	  */
	 public MODEL getOrCreate(KEY id,int maxLiveSeconds){
		MODEL model = get(id);
		if (model == null) {
			try {
				model = entityClass.newInstance();
				model.setIdentifier(id);
				put(model, maxLiveSeconds);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return model;
	 }
	
	@SuppressWarnings("unchecked")
	public List<MODEL> getMultiList(List<KEY> ids){
		List<String> keys = convertKeys(ids);
		return entityCache.getMultiList(keys,getAndUpdate);
	}
	
	@SuppressWarnings("unchecked")
	public List<MODEL> findAllList(){
		return entityCache.findAllList(getAndUpdate);
	}


	public MODEL put(MODEL entity,int maxLiveSeconds){
		String key=getKey(entity);
		boolean put = entityCache.put(key, entity, maxLiveSeconds);
		// Returns the entity only when the cache accepted it, otherwise null.
		if(put){
			return entity;
		}
		return null;
	}
	
	/**
	 * 保存一系列
	 * @param entities
	 * @param maxLiveSeconds
	 * @return
	 */
	public int putMulti(Collection<MODEL> entities, int maxLiveSeconds) {
		// Copies into a list so that keys and values line up index by index. The keys come from
		// IdentifierKeyHelper, not getKey, so getKey overrides are not applied here.
		List<MODEL> addCacheModels = new ArrayList<MODEL>(entities);
		List<String> addCacheModelIds = IdentifierKeyHelper
				.getStringIdentifiers(addCacheModels);
		return entityCache.putMulti(addCacheModelIds, addCacheModels, maxLiveSeconds);
	}
	
	/**
	 * Chosen over the Collection overload when the argument's static type is List; getKey builds
	 * the keys in the same order as entities.
	 */
	public int putMulti(List<MODEL> entities, int maxLiveSeconds){
		List<String> keys = getKeys(entities);
		return entityCache.putMulti(keys, entities, maxLiveSeconds);
	}
	
	public boolean containsKey(KEY id){
		String key = String.valueOf(id);
		return entityCache.containsKey(key);
	}
	
	public boolean containsKey(MODEL entity){
		return containsKey(entity.getIdentifier());
	}
	
	public boolean remove(MODEL entity){
		return remove(entity.getIdentifier());
	}
	
	public boolean remove(KEY id){
		String key=getKey(id);
		// Checks presence first so the result tells whether an entry existed; the value returned
		// by the cache's remove is ignored.
		if(!containsKey(id)){
			return false;
		}
		entityCache.remove(key);
		return true;
	}
	
	/**
	 * 移除一系列实体
	 * @param entities
	 * @return
	 */
	public int removes(Collection<MODEL> entities){
		List<String> keys = getKeys(entities);
		List<Object> removeMulti = entityCache.removeMulti(keys);
		// The count is the size of the list that removeMulti returns, so its meaning rests on the
		// cache implementation.
		return removeMulti.size();
	}
	
	public int removesByIds(Collection<? extends KEY> ids) throws SmthDataAccessException{
		List<String> keys = convertKeys(ids);
		List<Object> removeMulti = entityCache.removeMulti(keys);
		return removeMulti.size();
	}
	
	/**
	 * A null id becomes the string "null" through String.valueOf.
	 */
	protected String getKey(KEY id){
		String key = String.valueOf(id);
		return key;
	}
	
	protected String getKey(MODEL entity){
		return getKey(entity.getIdentifier());
	}
	
	protected List<String> getKeys(Collection<? extends MODEL> entities){
		// A LinkedList keeps the input order, which putMulti relies on to pair each key with its
		// entity.
		List<String> keys=new LinkedList<String>();
		for(MODEL entity:entities){
			keys.add(getKey(entity));
		}
		return keys;
	}
	
	protected List<String> getKeys(List<? extends MODEL> entities){
		List<String> keys=new LinkedList<String>();
		for(MODEL entity:entities){
			keys.add(getKey(entity));
		}
		return keys;
	}
	
	protected List<String> convertKeys(Collection<? extends KEY> ids){
		List<String> keys=new LinkedList<String>();
		for(KEY id:ids){
			keys.add(getKey(id));
		}
		return keys;
	}
	
	protected List<KEY> getEntityKeys(Collection<MODEL> entities){
		// Collects the raw identifiers in the iteration order of the input.
		List<KEY> keys=new LinkedList<KEY>();
		for(MODEL entity:entities){
			keys.add(entity.getIdentifier());
		}
		return keys;
	}
	
	protected List<KEY> getEntityKeys(List<MODEL> entities){
		List<KEY> keys=new LinkedList<KEY>();
		for(MODEL entity:entities){
			keys.add(entity.getIdentifier());
		}
		return keys;
	}

	public boolean isGetAndUpdate() {
		return getAndUpdate;
	}

	public void setGetAndUpdate(boolean getAndUpdate) {
		this.getAndUpdate = getAndUpdate;
	}
}
