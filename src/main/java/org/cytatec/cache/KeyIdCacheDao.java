/*
 * Caches arbitrary serializable values under caller-given keys. Reads turn a KEY into
 * String.valueOf(key) and pass getAndUpdate as the updateNow flag. put returns the value when the
 * cache accepted it, otherwise null.
 */
package org.cytatec.cache;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.cytatec.exception.SmthDataAccessException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyIdCacheDao<KEY extends Serializable,MODEL extends Serializable> {
	protected static Logger log = LoggerFactory.getLogger(KeyIdCacheDao.class);
	
	protected Cache entityCache;
	
	/**该模式下每次获取数据会更新缓存*/
	protected boolean getAndUpdate=false;
	
	public KeyIdCacheDao(Cache entityCache) {
		this.entityCache = entityCache;
	}

	@SuppressWarnings("unchecked")
	public MODEL get(KEY id) {
		String strid = String.valueOf(id);
		Object o = entityCache.get(strid,getAndUpdate);
		if(o==null){
			return null;
		}
		return (MODEL) o;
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
	
	public MODEL put(KEY key,MODEL entity,int maxLiveSeconds){
		// Passes the key object itself, so for a generic KEY this calls the Serializable overload
		// of put, while reads go through the String overloads. Whether both reach the same entry
		// is decided by the Cache implementation.
		boolean put = entityCache.put(key, entity, maxLiveSeconds);
		if(put){
			return entity;
		}
		return null;
	}
	
	public boolean containsKey(KEY id){
		String key = String.valueOf(id);
		return entityCache.containsKey(key);
	}
	
	public boolean remove(KEY id){
		String key=getKey(id);
		// Returns false when the key is absent and true after removing it; the cache's own remove
		// result is not checked.
		if(!containsKey(id)){
			return false;
		}
		entityCache.remove(key);
		return true;
	}
	
	public int removesByIds(Collection<? extends KEY> ids) throws SmthDataAccessException{
		List<String> keys = convertKeys(ids);
		List<Object> removeMulti = entityCache.removeMulti(keys);
		// The count is the size of the list removeMulti returns.
		return removeMulti.size();
	}
	
	protected String getKey(KEY id){
		String key = String.valueOf(id);
		return key;
	}
	
	protected List<String> convertKeys(Collection<? extends KEY> ids){
		List<String> keys=new LinkedList<String>();
		for(KEY id:ids){
			keys.add(getKey(id));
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
