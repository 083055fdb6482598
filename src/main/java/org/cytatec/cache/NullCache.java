/*
 * Null-object Cache that stores nothing: every put and putMulti reports failure (false or 0), and
 * every lookup returns null. Every bulk read returns an immutable empty list, set or map, and
 * clear, destroy and removeKeyStartWith do nothing. Callers can tell it apart through getType, and
 * its name is its only state. Under ObjectCacheDao, put returns null and containsKey is false.
 * getOrCreate makes a fresh instance on every call because the put is dropped.
 */
package org.cytatec.cache;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 空缓存对象，用于关闭缓存的容器。
 *
 */
public class NullCache implements Cache {

	/**
	 * Set by the constructor or by setName, and only read by getName.
	 */
	String cacheName;

	@Override
	public boolean put(Serializable key, Object value) {
		return false;
	}

	@Override
	public boolean put(Serializable key, Object value, int liveSeconds) {
		return false;
	}

	@Override
	public int putMulti(List<String> keys, List values) {
		return 0;
	}

	@Override
	public Object get(Serializable key) {
		return null;
	}

	@Override
	public Object remove(Serializable key) {
		return null;
	}

	@Override
	public int getDefaultMaxLiveSeconds() {
		return 0;
	}

	public NullCache(String cacheName){
		this.cacheName = cacheName;
	}

	public void setName(String cacheName){
		this.cacheName = cacheName;
	}


	@Override
	public CacheType getType() {
		return CacheType.NULL_CACHE;
	}

	@Override
	public String getName() {
		return this.cacheName;
	}

	@Override
	public boolean put(String key, Object value) {
		return false;
	}

	@Override
	public boolean put(String key, Object value, int liveSeconds) {
		return false;
	}

	@Override
	public Object get(String key) {
		return null;
	}

	@Override
	public Object remove(String key) {
		return null;
	}

	@Override
	public void removeKeyStartWith(String keyPrefix) {

	}

	@Override
	public boolean clear() {
		// Reports false, the same answer as a failed clear, even though there is nothing to clear.
		return false;
	}

	@Override
	public int size() {
		return 0;
	}

	@Override
	public Set<String> keySet() {
		// Collections.EMPTY_SET and emptySet are immutable, so a caller that adds to the returned
		// set gets UnsupportedOperationException.
		return Collections.EMPTY_SET;
	}

	@Override
	public Collection<Object> values() {
		return Collections.emptySet();
	}

	@Override
	public boolean containsKey(String key) {
		return false;
	}

	@Override
	public void destroy() {

	}

	@Override
	public Map getMulti(List<String> key) {
		return Collections.emptyMap();
	}

	@Override
	public <T> List<T> getMultiList(List<String> keys) {
		return Collections.emptyList();
	}

	@Override
	public Object get(Serializable key, boolean update) {
		return null;
	}

	@Override
	public Object get(String key, boolean update) {
		return null;
	}

	@Override
	public Map<String, Object> getMulti(List<String> keys, boolean update) {
		return Collections.emptyMap();
	}

	@Override
	public <T> List<T> getMultiList(List<String> keys, boolean update) {
		return Collections.emptyList();
	}

	@Override
	public Map<String, Object> findAll() {
		return Collections.emptyMap();
	}

	@Override
	public <T> List<T> findAllList() {
		return Collections.emptyList();
	}

	@Override
	public Map<String, Object> findAll(boolean update) {
		return Collections.emptyMap();
	}


	@Override
	public <T> List<T> findAllList(boolean update) {
		return Collections.emptyList();
	}

	@Override
	public List<Object> removeMulti(Collection<String> keys) {
		// An empty list means removesByIds in ObjectCacheDao counts zero removals for any input.
		return Collections.emptyList();
	}

	@Override
	public int putMulti(List<String> keys, List values, int liveSeconds) {
		return 0;
	}

	@Override
	public int putMulti(List<String> keys, List values, List<Integer> liveSeconds) {
		return 0;
	}

}
