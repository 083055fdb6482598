/*
 * A cache that stores nothing: every write reports false or zero, every read returns null or an
 * empty collection from Collections, and removals and clears have no effect. It reports type
 * LOCAL_MAP, name NULL and a default live time of 0. NullCacheService uses it as its shared cache,
 * so a caller that treats a null get as a miss sees a miss every time.
 */
package org.cytatec.cache.aopcache.mock;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cytatec.cache.Cache;
import org.cytatec.cache.CacheType;

/**
 * A mock for Nothing!!!(No hits, no missed, nothing)
 */
public class MockCache implements Cache {

	/**
	 * Returns false to signal that the value was not stored; every put overload behaves the same
	 * way.
	 */
	@Override
	public boolean put(String key, Object value) {
		return false;
	}

	@Override
	public boolean put(String key, Object value, int liveSeconds) {
		return false;
	}

	/**
	 * Zero values were stored, whatever the list sizes.
	 */
	@Override
	public int putMulti(List<String> keys, List values) {
		return 0;
	}

	/**
	 * Always null, which CacheAspect treats as a miss.
	 */
	@Override
	public Object get(Serializable key) {
		return null;
	}

	@Override
	public Object remove(Serializable key) {
		return null;
	}

	/**
	 * Zero live seconds, since no entry is ever kept.
	 */
	@Override
	public int getDefaultMaxLiveSeconds() {
		return 0;
	}

	@Override
	public CacheType getType() {
		return CacheType.LOCAL_MAP;
	}

	@Override
	public String getName() {
		return "NULL";
	}

    @Override
    public boolean put(Serializable key, Object value) {
        return false;
    }

    @Override
    public boolean put(Serializable key, Object value, int liveSeconds) {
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

	/**
	 * No-op, because there are no keys to match the prefix.
	 */
	@Override
	public void removeKeyStartWith(String keyPrefix) {
	}

	/**
	 * Returns false because nothing was cleared.
	 */
	@Override
	public boolean clear() {
		return false;
	}

	@Override
	public int size() {
		return 0;
	}

	/**
	 * Collections.emptySet is immutable, so callers cannot add keys through it.
	 */
	@Override
	public Set<String> keySet() {
		return Collections.emptySet();
	}

	@Override
	public Collection<Object> values() {
		return Collections.emptyList();
	}

	@Override
	public boolean containsKey(String key) {
		return false;
	}

	@Override
	public void destroy() {
	}

	@Override
	public int putMulti(List<String> keys, List values, int liveSeconds) {
		return 0;
	}

	@Override
	public int putMulti(List<String> keys, List values, List<Integer> liveSeconds) {
		return 0;
	}

	/**
	 * An empty map whatever keys are requested, so no key is ever present.
	 */
	@Override
	public Map getMulti(List<String> keys) {
		return Collections.emptyMap();
	}

	@Override
	public <T> List<T> getMultiList(List<String> keys) {
		return Collections.emptyList();
	}

	/**
	 * The update flag is ignored because there is no live time to refresh.
	 */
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
	public List<Object> removeMulti(Collection<String> keys) {
		return Collections.emptyList();
	}

    @Override
    public <T> List<T> getMultiList(List<String> keys, boolean update) {
        return Collections.emptyList();
    }

    /**
     * The findAll variants never list any entries.
     */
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

}
