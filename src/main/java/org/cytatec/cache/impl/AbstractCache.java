/*
 * Base for cache backends that reduces the wide Cache API to a few single-key calls a subclass
 * supplies, mainly get(String, boolean), put(String, Object, int), remove(String) and keySet().
 * Serializable keys are turned into strings with String.valueOf. Bulk reads are split into chunks
 * of bulkGetSize and answered key by key through doGetMulti, and bulk writes and removals loop
 * over the single-key calls. The update flag goes down to each read so the backend can refresh an
 * entry's lifetime. The defaults are a 300-second lifetime, 10000 entries and chunks of 30 keys.
 */
package org.cytatec.cache.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.cytatec.cache.Cache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractCache implements Cache {


    /**
     * Null, blank strings (whitespace only counts as blank), empty collections and empty object
     * arrays carry no meaning. Any other value counts, including zero, an empty map or an empty
     * primitive array, since int[] is not an Object[].
     */
    public static boolean meanLessObject(Object o) {
        if (o == null)
            return true;
        if (o instanceof String && StringUtils.isBlank((String) o)) {
            return true;
        } else if (o instanceof Collection && ((Collection) o).size() == 0) {
            return true;
        } else if (o instanceof Object[] && ((Object[]) o).length == 0) {
            return true;
        }

        return false;
    }

    /**
     * ETERNAL and ZERO mark lifetimes, and the others are durations in milliseconds: ONE_HOUR is
     * 60 * 60000 = 3600000.
     */
    public static long ETERNAL = -1;
    public static long ZERO = 0;

    public static long ONE_MINUTE = 60 * 1000;
    public static long FIVE_MINUTES = 5 * ONE_MINUTE;
    public static long TEN_MINUTES = 10 * ONE_MINUTE;
    public static long TWENTY_MINUTES = 20 * ONE_MINUTE;
    public static long THIRTY_MINUTES = 30 * ONE_MINUTE;
    public static long ONE_HOUR = 60 * ONE_MINUTE;
    public static long ONE_DAY = 24 * ONE_HOUR;
    protected Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Default lifetime in seconds, derived from milliseconds: 300000 / 1000 = 300. Puts with no
     * explicit lifetime and update refreshes use it.
     */
    protected int maxLiveSecond = (int) (FIVE_MINUTES / 1000);
    protected long maxSize = 10000;
    protected String name;
    protected boolean isInit = false;

    /**
     * getMulti splits any key list of this size or larger into chunks of this size.
     */
    protected int bulkGetSize = 30;


    public int getDefaultMaxLiveSeconds() {
        return maxLiveSecond;
    }

    /**
     * Keys become strings through String.valueOf, so the integer 42 and the string "42" address
     * the same entry, and a null key becomes "null".
     */
    public Object get(Serializable key) {
        return this.get(String.valueOf(key), false);
    }

    public Object get(Serializable key, boolean update) {
        return this.get(String.valueOf(key), update);
    }

    public Object get(String key) {
        return this.get(key, false);
    }

    public Map<String, Object> getMulti(List<String> keys) {
        return this.getMulti(keys, false);
    }

    public Map<String, Object> findAll() {
        return this.findAll(false);
    }

    @Override
    public <T> List<T> findAllList() {
        return this.findAllList(false);
    }

    /**
     * Copies the key set into a list and reads it all through getMulti, so a large cache is
     * fetched in chunks. A key that vanishes between keySet and the read still appears, mapped to
     * null.
     */
    public Map<String, Object> findAll(boolean update) {
        Set<String> keySets = keySet();
        List<String> keys = new LinkedList<String>();
        for (String key : keySets) {
            keys.add(key);
        }
        return getMulti(keys, update);
    }

    /**
     * The cast to T is unchecked, so a wrong T fails only where the caller uses an element. The
     * order follows the HashMap, and nulls for missing entries are kept.
     */
    public <T> List<T> findAllList(boolean update) {
        List<T> list = new LinkedList<T>();
        Map<String, Object> map = this.findAll(update);
        for (Object o : map.values()) {
            list.add((T) o);
        }
        return list;
    }


    public <T> List<T> getMultiList(List<String> keys) {
        return this.getMultiList(keys, false);
    }

    /**
     * Duplicate keys give one element each, because the map holds one entry per key. Elements come
     * in HashMap order, not in key order.
     */
    public <T> List<T> getMultiList(List<String> keys, boolean update) {
        List<T> list = new LinkedList<T>();
        Map<String, Object> map = this.getMulti(keys, update);
        for (Object o : map.values()) {
            list.add((T) o);
        }
        return list;
    }


    /**
     * A null or empty key list returns an immutable empty map without reaching the backend.
     */
    public Map<String, Object> getMulti(List<String> keys, boolean update) {
        if (CollectionUtils.isEmpty(keys)) {
            return Collections.emptyMap();
        }
        if (update) {
            logger.debug(String.format("GET AND UPDATE MULTI OBJECT FROM CACHE[%s] for keys[%s]", this, keys));
        } else {
            logger.debug(String.format("GET MULTI OBJECT FROM CACHE[%s] for key[%s]", this, keys));
        }
        // Lists shorter than bulkGetSize go in one call: 29 keys with the default 30 make a single
        // doGetMulti call, and exactly 30 keys take the chunked path as one chunk.
        if (keys.size() < this.getBulkGetSize()) {
            return doGetMulti(keys, update);
        } else {
            // fetch in chunks of bulkGetSize keys
            Map<String, Object> ret = new HashMap<String, Object>();
            int start = 0, end = 0;
            // Example with 65 keys and a chunk size of 30: the chunks are [0,30), [30,60) and
            // [60,65), and the loop stops when start reaches 65.
            do {
                end = Math.min(start + this.getBulkGetSize(), keys.size());
                // subList is a view of the caller's list, so that list must not change
                // structurally while the fetch runs.
                List<String> subkey = keys.subList(start, end);
                ret.putAll(doGetMulti(subkey, update));
                start = end;
            } while (start < keys.size());
            return ret;
        }

    }

    /**
     * Calls the single-key get once per key and skips null keys. Every other key is mapped to its
     * value, or to null when nothing is stored.
     */
    protected Map<String, Object> doGetMulti(List<String> keys, boolean update) {
        if (CollectionUtils.isEmpty(keys)) {
            return Collections.emptyMap();
        }

        if (update) {
            logger.debug(String.format("GET AND UPDATE MULTI OBJECT FROM CACHE[%s] for keys[%s]", this, keys));
        } else {
            logger.debug(String.format("GET MULTI OBJECT FROM CACHE[%s] for key[%s]", this, keys));
        }
        Map<String, Object> ret = new HashMap<String, Object>();
        for (String s : keys) {
            if (s != null) {
                Object value = this.get(s, update);
                ret.put(s, value);
                // With update, a found value is also written back with the default lifetime
                // maxLiveSecond, whatever lifetime it was stored with.
                if (update && value != null) {
                    put(s, value, maxLiveSecond);
                }

            }
        }
        return ret;
    }



    public boolean put(Serializable key, Object value) {

        return put(String.valueOf(key), value);
    }

    public boolean put(Serializable key, Object value, int liveSeconds) {
        return put(String.valueOf(key), value, liveSeconds);
    }


    /**
     * Uses the cache's default lifetime maxLiveSecond.
     */
    public boolean put(String key, Object value) {

        return put(key, value, maxLiveSecond);
    }


    public int putMulti(List<String> keys, List values) {
        return putMulti(keys, values, getDefaultMaxLiveSeconds());
    }

    /**
     * Repeats the one lifetime once per key, so the three-list overload's size check passes
     * whenever values has the same length as keys.
     */
    public int putMulti(List<String> keys, List values, int liveSeconds) {
        List<Integer> integers = new ArrayList<Integer>(keys.size());
        for (String s : keys) {
            integers.add(liveSeconds);
        }
        return putMulti(keys, values, integers);
    }

    public int putMulti(List<String> keys, List values, List<Integer> liveSeconds) {

        // Validate.isTrue throws IllegalArgumentException unless all three lists have the same
        // length.
        Validate.isTrue(keys.size() == values.size() && keys.size() == liveSeconds.size());
        int ret = 0;
        for (int i = 0; i < keys.size(); i++) {
            // Entries with a null key, value or lifetime are skipped without error, and only puts
            // that returned true are counted. Example: three keys, one null value and one failed
            // put return 1.
            if (keys.get(i) != null && values.get(i) != null && liveSeconds.get(i) != null) {
                boolean flag = this.put(keys.get(i), values.get(i), liveSeconds.get(i));
                if (flag) {
                    ret++;
                }
            }
        }
        return ret;
    }


    public Object remove(Serializable key) {
        return remove(String.valueOf(key));
    }

    /**
     * Collects the removed values in the iteration order of keys, with null wherever remove
     * returned null.
     */
    public List<Object> removeMulti(Collection<String> keys) {
        List<Object> ret = new ArrayList<Object>();
        for (String key : keys) {
            ret.add(remove(key));
        }
        return ret;
    }

    @Override
    public void removeKeyStartWith(String keyPrefix) {
        // A blank prefix returns at once, because an empty prefix would match every key and empty
        // the cache.
        if (StringUtils.isBlank(keyPrefix))
            return;

        Set<String> keys = keySet();
        List<String> toremove = new ArrayList<String>();
        for (String key : keys) {
            // Matching is a case-sensitive startsWith over the whole key set, so prefix "user_"
            // removes "user_1" but not "User_1".
            if (key != null && key.length() > 0 && key.startsWith(keyPrefix)) {
                toremove.add(key);
            }
        }
        this.removeMulti(toremove);
    }

    public String getName() {
        return name;
    }

    public void setName(String cacheName) {
        this.name = cacheName;
    }

    public long getMaxLiveSecond() {
        return maxLiveSecond;
    }

    public void setMaxLiveSecond(int maxLiveSecond) {
        this.maxLiveSecond = maxLiveSecond;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    public int getBulkGetSize() {
        return bulkGetSize;
    }

    public void setBulkGetSize(int bulkGetSize) {
        this.bulkGetSize = bulkGetSize;
    }

    /**
     * Every debug log line prints the cache through this, showing its class, name, maxSize and
     * maxLiveSecond.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append("{name='").append(name).append('\'');
        sb.append(", maxSize=").append(maxSize);
        sb.append(", maxLiveSecond=").append(maxLiveSecond);
        sb.append('}');
        return sb.toString();
    }
}
