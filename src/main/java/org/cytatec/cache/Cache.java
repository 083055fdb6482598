package org.cytatec.cache;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 本地缓存接口
 */
public interface Cache {
	/**
	 * 获取当前缓存的默认有效时长，单位为秒。
	 * 
	 * @return
	 */
	public int getDefaultMaxLiveSeconds();

	/**
	 * 获取当前缓存的类型
	 * 
	 * @return
	 */
	public CacheType getType();

	/**
	 * 获取缓存名
	 * 
	 * @return
	 */
	public String getName();

	/**
	 * Overloads are picked by the key's static type: a String argument goes to the String version,
	 * and any other Serializable comes here. KeyIdCacheDao.put passes its generic key unconverted,
	 * so it always lands here, even when the key is a String at runtime. EntityCacheDao turns ids
	 * into strings first and uses the String versions. Lifetimes given to put and putMulti are in
	 * seconds. EntityCacheDao and KeyIdCacheDao read the boolean as whether the entry was stored.
	 */
	public boolean put(final Serializable key, Object content);

	/**
	 * 保存数据到缓存中
	 * 
	 * @param key
	 *            键
	 * @param content
	 *            对象
	 */
	public boolean put(final String key, Object content);

	/**
	 * 保存数据到缓存中,并且设置缓存的有效时长，单位为秒。
	 * 
	 * @param key
	 * @param content
	 * @param maxLiveSeconds
	 */
	public boolean put(final Serializable key, Object content, int maxLiveSeconds);

	/**
	 * 保存数据到缓存中,并且设置缓存的有效时长，单位为秒。
	 * 
	 * @param key
	 * @param content
	 * @param maxLiveSeconds
	 */
	public boolean put(final String key, Object content, int maxLiveSeconds);

	/**
	 * 批量 保存数据到缓存中
	 * 
	 * @param keys
	 *            键
	 * @param contents
	 *            对象
	 */
	public int putMulti(List<String> keys, List contents);

	/**
	 * 批量 保存数据到缓存中,并且设置缓存的有效时长，单位为秒。
	 * 
	 * @param keys
	 * @param contents
	 * @param maxLiveSeconds
	 */
	public int putMulti(List<String> keys, List contents, int maxLiveSeconds);

	/**
	 * 批量 保存数据到缓存中,并且设置缓存的有效时长，单位为秒。
	 * 
	 * @param keys
	 * @param contents
	 * @param maxLiveSeconds
	 */
	public int putMulti(List<String> keys, List contents,
			List<Integer> maxLiveSeconds);

	/**
	 * 从缓存中取得数据
	 * 
	 * @param key
	 *            键
	 * @return 对象
	 */
	public Object get(Serializable key);

	/**
	 * 从缓存中取得数据
	 * 
	 * @param key
	 *            键
	 * @return 对象
	 */
	public Object get(String key);

	/**
	 * 从缓存中批量取得数据
	 * 
	 * @param keys
	 *            键
	 * @return 对象
	 */
	public Map<String,Object> getMulti(List<String> keys);

	/**
	 * 从缓存中批量取得数据
	 * 
	 * @param keys
	 *            键
	 * @return 对象
	 */
	public <T extends Object> List<T> getMultiList(List<String> keys);

	/**
	 * 从缓存中取得数据，并且设置是否立即刷新
	 * 
	 * @param key
	 *            键
	 * @param updateNow
	 * @return 对象
	 */
	public Object get(Serializable key, boolean updateNow);

	/**
	 * 从缓存中取得数据，并且设置是否立即刷新
	 * 
	 * @param key
	 *            键
	 * @param updateNow
	 * @return 对象
	 */
	public Object get(String key, boolean updateNow);

	/**
	 * 从缓存中批量 取得数据，并且设置是否立即刷新
	 * 
	 * @param keys
	 *            键
	 * @param updateNow
	 * @return 对象
	 */
	public Map<String,Object> getMulti(List<String> keys, boolean updateNow);

	/**
	 * 从缓存中 批量取得数据，并且设置是否立即刷新
	 * 
	 * @param keys
	 *            键
	 * @param updateNow
	 * @return 对象
	 */
	public <T extends Object> List<T> getMultiList(List<String> keys,
			boolean updateNow);

	/**
	 * 查找所有缓存
	 * @return
	 */
	public Map<String,Object> findAll();
	
	/**
	 *  查找所有缓存
	 * @return
	 */
	public <T extends Object> List<T> findAllList();
	
	/**
	 *  查找所有缓存
	 * @param updateNow
	 * @return
	 */
	public Map<String,Object> findAll(boolean updateNow);
	
	/**
	 * 查找所有缓存
	 * @param updateNow
	 * @return
	 */
	public <T extends Object> List<T> findAllList(boolean updateNow);
	
	/**
	 * 根据指定的键值从缓存中移除数据
	 * 
	 * @param key
	 *            键
	 */
	public Object remove(Serializable key);

	/**
	 * 根据指定的键值从缓存中移除数据
	 * 
	 * @param key
	 *            键
	 */
	public Object remove(String key);
	
	/**
	 * 根据指定的一系列键值从缓存中移除数据
	 * 
	 * @param keys
	 *            键
	 */
	public List<Object> removeMulti(Collection<String> keys);

	/**
	 * 从缓存中移除指定前缀key开头的数据
	 * 
	 * @param key
	 *            键
	 */
	public void removeKeyStartWith(String key);
	
	/**
	 * 清空缓存中的数据
	 */
	public boolean clear();

	/**
	 * 缓存中的数据量
	 * 
	 * @return
	 */
	public int size();

	/**
	 * 返回键值集合
	 * 
	 * @return
	 */
	public Set<String> keySet();

	/**
	 * 返回值集合
	 * 
	 * @return
	 */
	public Collection<Object> values();

	/**
	 * 是否有以改键值的缓存
	 * 
	 * @param key
	 * @return
	 */
	public boolean containsKey(String key);

	/**
	 * 销毁缓存池，一般由容器调用
	 */
	public void destroy();
}
