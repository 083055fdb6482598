package org.cytatec.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.cytatec.exception.SmthDataAccessException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cache Dao,MODEL是可序列化对象,KEY是主键 不支持自动加载缓存操作
 * 
 * @param <KEY>  主键
 * @param <MODEL> 模型对象,继承 Serializable的可序列化类
 */
@SuppressWarnings("unchecked")
public class ObjectCacheDao<KEY extends Serializable, MODEL extends Serializable> {

	protected static Logger log = LoggerFactory.getLogger(ObjectCacheDao.class);

	/**
	 * 实体类型
	 */
	protected Class<MODEL> entityClass;

	Class<KEY> keyClass;

	/**
	 * 缓存区
	 */
	protected Cache entityCache;

	/**
	 * 获取缓存时，是否更新缓存生存时间
	 */
	protected boolean getAndUpdate = false;

	/**
	 * The cache is held by reference. Owners replace the entityCache field directly when they
	 * rebuild a region.
	 */
	public ObjectCacheDao(Class<MODEL> entityClass, Class<KEY> keyClass, Cache entityCache) {
		this.entityClass = entityClass;
		this.entityCache = entityCache;
		this.keyClass = keyClass;
	}

	/**
	 * 获取Cache
	 * 
	 * @param id
	 *            ID
	 * @return Cache
	 */
	public MODEL get(KEY id) {

		// Keys are String.valueOf(id), the same as getKey, so a null id becomes "null".
		String strid = String.valueOf(id);

		// 获取缓存
		Object cached = this.entityCache.get(strid, getAndUpdate);
		if (cached == null) {
			return null;
		}
		// Unchecked cast. Because of erasure, a value of another type stored under the key fails
		// only where the caller uses it.
		return (MODEL) cached;

	}

	/**
	 * 获取Cache,如果为空,创建新对象并放入缓存
	 * @param id
	 *            ID
	 * @param maxLiveSeconds 生存时间
	 * @return Cache
	 */
	public MODEL getOrCreate(KEY id, int maxLiveSeconds) {

		MODEL model = get(id);
		if (model == null) {
			// A new instance is returned even if put reports failure. With NullCache a fresh
			// object comes back on every call.
			try {
				// Needs an accessible no-argument constructor. Checked reflection errors are
				// wrapped in RuntimeException.
				model = entityClass.newInstance();
				put(id, model, maxLiveSeconds);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return model;
	}

	/**
	 * 批量获取Cache
	 * @param ids ID列表
	 * 
	 * @return 对象列表
	 */
	public List<MODEL> getMultiList(List<KEY> ids) {
		List<String> keys = convertKeys(ids);
		List<MODEL> models = this.entityCache.getMultiList(keys, getAndUpdate);
		return models;
	}

	/**
	 * 获取所有缓存的值
	 * 
	 * @return 对象列表
	 */
	public List<MODEL> findAllList() {
		return this.entityCache.findAllList(getAndUpdate);
	}

	/**
	 * 设置缓存
	 * @param id  ID
	 * @param entity  实体
	 * @param maxLiveSeconds 生存时间
	 * 
	 * @return 保存成功返回实体,否则返回null
	 */
	public MODEL put(KEY id, MODEL entity, int maxLiveSeconds) {

		String key = getKey(id);
		// Returns null when the cache refuses the write.
		boolean put = this.entityCache.put(key, entity, maxLiveSeconds);
		if (put)
			return entity;
		return null;
	}

	/**
	 * 批量设置缓存
	 * @param entities 待保存的Map(ID,实体)
	 * @param maxLiveSeconds 生存时间
	 * 
	 * @return 成功保存的数量
	 */
	public int putMulti(Map<KEY, MODEL> entities, int maxLiveSeconds) {

		List<String> ids = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		// The two lists are filled in step, so index i of the keys matches index i of the values.
		for (Map.Entry<KEY, MODEL> entry : entities.entrySet()) {
			ids.add(this.getKey(entry.getKey()));
			values.add(entry.getValue());
		}
		return this.entityCache.putMulti(ids, values, maxLiveSeconds);
	}

	/**
	 * 判断KEY是否存在
	 * @param id  ID
	 *            
	 * @return 存在返回true,否则false
	 */
	public boolean containsKey(KEY id) {
		String key = String.valueOf(id);
		return this.entityCache.containsKey(key);
	}

	/**
	 * 删除缓存
	 * 
	 * @param id
	 *            KEY
	 * @return 成功删除返回true,否则返回false
	 */

	public boolean remove(KEY id) {
		String key = getKey(id);
		// Checking first makes the result reflect presence. The cache's own remove result is not
		// used.
		if (!containsKey(id)) {
			return false;
		}
		this.entityCache.remove(key);
		return true;
	}

	/**
	 * 从缓存中删除一组KEY
	 * 
	 * @param ids List
	 * @return 被删除的数量
	 */
	public int removesByIds(Collection<? extends KEY> ids) throws SmthDataAccessException {

		List<String> keys = convertKeys(ids);
		List<Object> removeMulti = this.entityCache.removeMulti(keys);
		// This is the size of what removeMulti returns. NullCache always gives 0.
		return removeMulti.size();
	}

	protected String getKey(KEY id) {
		String key = String.valueOf(id);
		return key;
	}

	/**
	 * 转换KEY
	 * 
	 * @param ids ID
	 
	 * @return 转换后的KEY
	 */
	protected List<String> convertKeys(Collection<? extends KEY> ids) {
		// Keeps the order of ids, and duplicates are kept too.
		List<String> keys = new LinkedList<String>();
		for (KEY id : ids) {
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
