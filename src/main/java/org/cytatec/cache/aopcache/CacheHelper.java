/*
 * Resolves the cache annotations on a method and uses them to read, fill and flush caches around
 * reflective calls. A method carries either one annotation or a chain; a chain lists annotations
 * inline and can also name, by id, entries in the class-level @DefineSet. getCacheAndKey turns
 * each annotation into a cache and a key, building the key by evaluating its extension as an OGNL
 * expression over the argument array. invokeWithCache reads every cache, calls the method only
 * when none holds a value, then writes the result back, all as the InvokeType allows. getForIds
 * applies the same lookup to a list of ids and loads the misses one by one or in a single batch
 * call.
 */
package org.cytatec.cache.aopcache;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ognl.Ognl;
import ognl.OgnlException;

import org.cytatec.cache.Cache;
import org.cytatec.cache.CacheException;
import org.cytatec.cache.CacheService;
import org.cytatec.cache.CacheType;
import org.cytatec.cache.InvokeType;
import org.cytatec.cache.aopcache.annotation.CacheChain;
import org.cytatec.cache.aopcache.annotation.Cacheable;
import org.cytatec.cache.aopcache.annotation.DefineSet;
import org.cytatec.cache.aopcache.annotation.FlushChain;
import org.cytatec.cache.aopcache.annotation.Flushable;
import org.cytatec.cache.aopcache.aop.KeyException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 辅助获取注解
 * @see Cacheable
 * @see Flushable
 */
public abstract class CacheHelper {
  /**
   * Shared by every helper here; cache read and write failures are usually logged through it at
   * info level instead of being rethrown.
   */
  static Logger logger = LoggerFactory.getLogger(CacheHelper.class);

  public static Cacheable[] getCacheablesOnMethod(Class clazz, Method method) throws CacheException {
    Cacheable singleCacheable = method.getAnnotation(Cacheable.class);
    CacheChain cacheChain = method.getAnnotation(CacheChain.class);
    if (cacheChain != null && singleCacheable != null) {
      throw new CacheException(CacheException.ConfigurationError,
          "@Cacheable and @CacheChain can not both apply on method[" + method + "]");
    }
    if (singleCacheable != null) {
      return new Cacheable[]{singleCacheable};
    } else if (cacheChain != null) {
      List<Cacheable> ret = new ArrayList<Cacheable>();
      if (cacheChain.cacheable() != null)
        ret.addAll(Arrays.asList(cacheChain.cacheable()));
      String[] cacheableNames = cacheChain.cacheId();
      if (cacheableNames.length > 0) {
        // @DefineSet is read from the class that was passed in, not from the method's declaring
        // class.
        DefineSet defineSet = (DefineSet) clazz.getAnnotation(DefineSet.class);
        if (defineSet == null)
          throw new CacheException(CacheException.ConfigurationError,
              "DefineSet can not be null for Class[" + clazz + "]");
        Cacheable[] cacheables = defineSet.cacheable();
        for (String name : cacheableNames) {
          boolean found = false;
          for (Cacheable cacheable : cacheables) {
            // The first entry with a matching id wins; if cacheId repeats a name, the same entry
            // is added twice.
            if (name.equals(cacheable.id())) {
              ret.add(cacheable);
              found = true;
              break;
            }
          }
          if (!found) {
            throw new CacheException(CacheException.ConfigurationError,
                "@cacheable name for [" + name + "] not found on method[" + method + "]");
          }

        }
      }

      return ret.toArray(new Cacheable[ret.size()]);
    }
    return new Cacheable[0];
  }

  public static Cacheable[] getCacheablesOnMethod(Class claz, String methodName, Class... paramType) throws CacheException {
    try {
      // getMethod finds only public methods, inherited ones included; a missing method is rethrown
      // as a configuration error.
      Method method = claz.getMethod(methodName, paramType);
      return getCacheablesOnMethod(claz, method);
    } catch (NoSuchMethodException e) {
      throw new CacheException(CacheException.ConfigurationError, e);
    }
  }

  public static Cacheable getSingleCacheableOnMethod(Class claz, String methodName, Class... paramType) throws CacheException {
    Cacheable[] cacheables = getCacheablesOnMethod(claz, methodName, paramType);
    // Returns null when there are no cacheables and also when there is more than one, for example
    // a chain with two entries.
    if (cacheables.length != 1)
      return null;
    return cacheables[0];
  }


  /**
   * Follows the same rules as the Cacheable lookup. It throws CacheException without declaring it,
   * which the compiler allows only because CacheException is unchecked.
   */
  public static Flushable[] getFlushablesOnMethod(Class clazz, Method method) {
    Flushable singleFlushable = method.getAnnotation(Flushable.class);
    FlushChain flushChain = method.getAnnotation(FlushChain.class);

    if (flushChain != null && singleFlushable != null) {
      throw new CacheException(CacheException.ConfigurationError,
          "@Flushable and @FlushChain can not both apply on method[" + method + "]");
    }
    if (singleFlushable != null) {
      return new Flushable[]{singleFlushable};
    } else if (flushChain != null) {
      List<Flushable> ret = new ArrayList<Flushable>(Arrays.asList(flushChain.flushable()));
      String[] flushableNames = flushChain.flushId();
      if (flushableNames.length > 0) {
        DefineSet defineSet = (DefineSet) clazz.getAnnotation(DefineSet.class);
        if (defineSet == null)
          throw new CacheException(CacheException.ConfigurationError,
              "DefineSet can not be null for Class[" + clazz + "]");
        Flushable[] flushables = defineSet.flushable();
        for (String name : flushableNames) {
          boolean found = false;
          for (Flushable flushable : flushables) {
            if (name.equals(flushable.id())) {
              ret.add(flushable);
              found = true;
              break;
            }
          }
          if (!found) {
            throw new CacheException(CacheException.ConfigurationError,
                "@flushable name for [" + name + "] not found on method[" + method + "]");
          }

        }
      }

      return ret.toArray(new Flushable[ret.size()]);
    }
    return new Flushable[0];
  }


  public static Flushable[] getFlushablesOnMethod(Class claz, String methodName, Class... paramType) {
    try {
      Method method = claz.getMethod(methodName, paramType);
      return getFlushablesOnMethod(claz, method);
    } catch (NoSuchMethodException e) {
      throw new CacheException(CacheException.ConfigurationError, e);
    }
  }

  public static Flushable getSingleFlushableOnMethod(Class claz, String methodName, Class... paramType) {
    Flushable[] flushables = getFlushablesOnMethod(claz, methodName, paramType);
    if (flushables.length != 1)
      return null;
    return flushables[0];
  }

  /**
   * Picks the shared default cache, or the named cache, which is created with the annotation's
   * maxSize and maxLiveSecond if it does not exist yet. The result is {cache, key}, and callers
   * cast index 0 to Cache and index 1 to String.
   */
  public static Object[] getCacheAndKey(CacheService cacheService, Object[] args, Cacheable cacheable) throws KeyException, OgnlException {
    Cache cache = null;
    String key = null;
    boolean useDefaultCache = cacheable.useDefaultCache();
    if (useDefaultCache) {
      cache = cacheService.getDefaultCache();
    } else {
      cache = cacheService.getCache(cacheable.name());
      if (cache == null) {
        cache = cacheService.addCache(cacheable.name(), cacheable.maxSize(), cacheable.maxLiveSecond());
      }
    }

    // When the extension is the default value, or there are no arguments, the extension text
    // itself is the key. Otherwise it is evaluated against the args array; for example the
    // extension "[0]" with args {42} gives the key "42".
    if (CacheService.DEFAULT_EXTENSION.equals(cacheable.extension()) || (args == null || args.length == 0)) {
      key = cacheable.extension();
    } else {
      if (CacheService.DEFAULT_EXTENSION.equals(cacheable.extension())) {
        throw new KeyException("extension must be set.");
      }
      // If the expression yields null, toString throws NullPointerException, and the callers below
      // catch and log it.
      key = Ognl.getValue(cacheable.extension(), args).toString();
    }
    // In the shared default cache the key is prefixed with the name, so name "user" and key "42"
    // become "user_42" and do not collide with other names.
    if (useDefaultCache)
      key = cacheable.name() + "_" + key;
    return new Object[]{cache, key};
  }

  /**
   * The method is looked up on the runtime class of invoker, not on a declared interface.
   */
  public static Object invokeWithCache(InvokeType invokeType, CacheService cacheService,
                                       Object invoker, Object[] param, String methodName, Class... paramType) {
    Class clazz = invoker.getClass();
    try {
      Method method = clazz.getMethod(methodName, paramType);
      return invokeWithCache(invokeType, cacheService, invoker, param, method);
    } catch (NoSuchMethodException e) {
      throw new CacheException(CacheException.ConfigurationError, e);
    }
  }

  public static Object invokeWithCache(InvokeType invokeType, CacheService cacheService,
                                       Object invoker, Object[] param, Method method) {
    Object ret = null;

    Cacheable[] cacheables = getCacheablesOnMethod(invoker.getClass(), method);
    Cache[] caches = new Cache[cacheables.length];
    String[] keys = new String[cacheables.length];
    // cachehits[i] marks the caches that already hold a value equal to ret, so that the write-back
    // step skips them.
    boolean[] cachehits = new boolean[cacheables.length];

    for (int i = 0; i < cacheables.length; i++) {
      try {
        Object[] cacheAndKey = getCacheAndKey(cacheService, param, cacheables[i]);
        caches[i] = (Cache) cacheAndKey[0];
        keys[i] = (String) cacheAndKey[1];
        Object cached = caches[i].get(keys[i]);
        // The first non-null value becomes the result. A later cache counts as a hit only if its
        // value is equal to that result. Example: A misses, B holds "x" and C holds "y", giving
        // hits [false, true, false]; after the write-back step A and C both hold "x".
        if (cached == null) {
          cachehits[i] = false;
        } else if (ret == null) {
          ret = cached;
          // These two invoke types stop at the first hit without checking the remaining caches.
          if (invokeType == InvokeType.JustGetFromCache || invokeType == InvokeType.GetAndInvokeIfCacheNotHit)
            return ret;
          cachehits[i] = true;
        } else if (ret.equals(cached)) {
          cachehits[i] = true;
        } else {
          cachehits[i] = false;
        }
      } catch (KeyException e) {
        throw new CacheException(CacheException.ConfigurationError, e);
      } catch (Exception e) {
        if (logger.isInfoEnabled())
          logger.info("Ommited aopcache retrive error before method of [" + method + "] on cacheable[" + cacheables[i] + "]", e);
      }
    }
    // JustGetFromCache never calls the method and returns null when every cache misses.
    if (invokeType == InvokeType.JustGetFromCache)
      return ret;

    if (ret == null) {
      try {
        // Reflection failures, including InvocationTargetException wrapping the method's own
        // exception, are rethrown as CacheException.Default. If the method returns null, ret stays
        // null, so the next call misses again.
        ret = method.invoke(invoker, param);
      } catch (Exception e) {
        throw new CacheException(CacheException.Default, e);
      }
      if (logger.isInfoEnabled())
        logger.info("Method[" + method + "] missed retrive data from all aopcache[" + Arrays.toString(caches) + "] for all keys[" + Arrays.toString(keys) + "]");


    }
    // GetAndInvokeIfCacheNotHit returns the computed value without storing it; any other invoke
    // type reaches the write-back step below.
    if (invokeType == InvokeType.GetAndInvokeIfCacheNotHit)
      return ret;

    for (int i = 0; i < cacheables.length; i++) {
      try {
        if (!cachehits[i]) {
          // The null check skips caches whose key could not be built during the read step.
          if (caches[i] != null)
            caches[i].put(keys[i], ret);
          if (logger.isInfoEnabled()) {
            logger.info("Method[" + method + "] successful store key[" + keys[i] + "] in aopcache[" + caches[i] + "]");
          }
        }
      } catch (Exception e) {
        if (logger.isInfoEnabled())
          logger.info("Ommited aopcache object error after method of [" + method + "] on cacheable[" + cacheables[i] + "]", e);
      }
    }
    return ret;
  }

  /**
   * Flushes one Flushable and returns {cache, key}; key stays null on a full flush.
   */
  public static Object[] flushCache(CacheService cacheService, Object[] args, Flushable flushable) throws KeyException, OgnlException {

    Cache cache = null;
    String key = null;
    boolean useDefaultCache = flushable.useDefaultCache();
    boolean flushFullCaches = flushable.flushFullCache();
    boolean tempCache = false;
    try {
      if (useDefaultCache) {
        cache = cacheService.getDefaultCache();
      } else {
        cache = cacheService.getCache(flushable.name());
        // A missing named cache is created with fixed limits so there is a Cache to call, and the
        // finally block removes it again, so the returned cache may no longer be registered.
        if (cache == null) {
          cache = cacheService.addCache(flushable.name(), 10000, 3600);
          tempCache = true;
        }
      }

      if (flushFullCaches) { //清除分组下的所有缓存
        // For MEMCACHED only keys starting with the name are removed. Other cache types are
        // cleared entirely, which for the default cache drops the entries of every name.
        if (cache.getType() == CacheType.MEMCACHED)
          cache.removeKeyStartWith(flushable.name());
        else
          cache.clear();
      } else {
        // Builds the key exactly as getCacheAndKey does, including the name prefix in the default
        // cache.
        if (CacheService.DEFAULT_EXTENSION.equals(flushable.extension()) || (args == null || args.length == 0)) {
          key = flushable.extension();
        } else {
          if (CacheService.DEFAULT_EXTENSION.equals(flushable.extension())) {
            throw new KeyException("extension must be set.");
          }
          key = Ognl.getValue(flushable.extension(), args).toString();
        }
        if (useDefaultCache)
          key = flushable.name() + "_" + key;
        cache.remove(key);
      }
    } finally {
      if (tempCache)
        cacheService.removeCache(flushable.name());
    }


    return new Object[]{cache, key};
  }

  /**
   * Returns the first non-null value across the cacheables, in order, or null. A failing cacheable
   * is logged and the next one is tried; unlike invokeWithCache, values are not compared and
   * caches that missed are not filled.
   */
  public static Object getObject(CacheService cacheService, Object[] args, Cacheable[] cacheables) {
    for (int i = 0; i < cacheables.length; i++) {
      try {
        Object[] cacheAndKey = getCacheAndKey(cacheService, args, cacheables[i]);
        Cache cache = (Cache) cacheAndKey[0];
        String key = (String) cacheAndKey[1];
        Object cached = cache.get(key);
        if (cached == null)
          continue;
        else {
          if (logger.isDebugEnabled())
            logger.debug("Cacheable [" + cacheables[i].name() + "] invoked, successful retreive data from " +
                "aopcache[" + cache + "] with key[" + key + "]");
          return cached;
        }
      } catch (Exception e) {
        logger.info("", e);
      }
    }
    return null;
  }


  /**
   * Every failure is logged and turned into null, configuration errors included.
   */
  public static Object getObject(CacheService cacheService, Object[] params, Class claz, String methodName, Class... paramType) {
    try {
      Cacheable[] cacheables = getCacheablesOnMethod(claz, methodName, paramType);
      return getObject(cacheService, params, cacheables);
    } catch (Exception e) {
      logger.info("", e);
    }
    return null;
  }

  /**
   * Returns the cache's own put result, or false if building the key or the put throws.
   */
  public static boolean putObject(Object value, CacheService cacheService, Object[] params, Cacheable cacheable) {
    try {
      Object[] cacheAndKey = getCacheAndKey(cacheService, params, cacheable);
      Cache cache = (Cache) cacheAndKey[0];
      String key = (String) cacheAndKey[1];
      return cache.put(key, value);
    } catch (Exception e) {
      logger.info("", e);
    }
    return false;
  }

  /**
   * The individual put results are ignored.
   */
  public static void putObject(Object value, CacheService cacheService, Object[] params, Cacheable[] cacheables){
    for (Cacheable cacheable : cacheables) {
      putObject(value, cacheService, params, cacheable);
    }
  }
  public static void putObject(Object value, CacheService cacheService, Object[] params, Class claz, String methodName, Class... paramType) {
    try {
      Cacheable[] cacheables = getCacheablesOnMethod(claz, methodName, paramType);
      for (Cacheable cacheable : cacheables) {
        putObject(value, cacheService, params, cacheable);
      }
    } catch (Exception e) {
      logger.info("", e);
    }
  }

  /**
   * A failed annotation lookup propagates. A failure in one flushable is logged and makes the
   * result false, but the remaining flushables still run.
   */
  public static boolean flushObject(CacheService cacheService, Object[] params, Class claz, String methodName, Class... paramType) {
    boolean ret = true;
    Flushable[] flushablesOnMethod = getFlushablesOnMethod(claz, methodName, paramType);
    for (Flushable flushable : flushablesOnMethod) {
      try {
        flushCache(cacheService, params, flushable);
      } catch (Exception e) {
        logger.info("", e);
        ret = false;
      }
    }
    return ret;
  }

  public static <T extends Serializable> List getForIds(CacheService cacheService, List<T> ids, Class<T> keyType, Object invocationTarget, String singleGetMethodName, String multiGetMethodName) {
    return getForIds(cacheService, ids, keyType, invocationTarget, singleGetMethodName, multiGetMethodName, false);
  }

  /**
   * singleGetMethodName must take one keyType argument and multiGetMethodName one List; both are
   * resolved before any cache is read. A null or empty ids list returns an empty list.
   */
  public static <T extends Serializable> List getForIds(CacheService cacheService, List<T> ids, Class<T> keyType, Object invocationTarget, String singleGetMethodName, String multiGetMethodName, boolean checkSize) {
    if (CollectionUtils.isEmpty(ids))
      return Collections.EMPTY_LIST;
    Method singleGet = null;
    Method multiGetMethod = null;
    Class targetClass = invocationTarget.getClass();
    try {
      singleGet = targetClass.getMethod(singleGetMethodName, keyType);
    } catch (NoSuchMethodException e) {
      throw new CacheException(CacheException.ConfigurationError, "方法不存在", e);
    }

    try {
      multiGetMethod = targetClass.getMethod(multiGetMethodName, List.class);
    } catch (NoSuchMethodException e) {
      throw new CacheException(CacheException.ConfigurationError, "方法不存在", e);
    }

    // ret is index-aligned with ids. Each miss records its id and position, and the LinkedHashMap
    // keeps the misses in first-seen order.
    Object[] ret = new Object[ids.size()];
    Map<T, Integer> nullidWithIdx = new LinkedHashMap<T, Integer>();
    // The single-get method's cacheables are used with args {id}, so cached entries match what a
    // proxied single get would store.
    Cacheable[] cacheables = getCacheablesOnMethod(targetClass, singleGet);
    for (int i = 0; i < ids.size(); i++) {
      Object o = getObject(cacheService, new Object[]{ids.get(i)}, cacheables);
      if (o == null)
        nullidWithIdx.put(ids.get(i), i);
      else
        ret[i] = o;
    }
    try {
      // More than three misses trigger one batch call, whose results are matched to the misses by
      // position and stored in the caches. Example: ids [1, 2, 3, 4, 5] with only 1 cached calls
      // the batch method with [2, 3, 4, 5], and byIds[0] goes to ret[1].
      if (nullidWithIdx.size() > 3) {
        List byIds = (List) multiGetMethod.invoke(invocationTarget, new ArrayList<T>(nullidWithIdx.keySet()));
        int idx = 0;
        for (Map.Entry<T, Integer> entry : nullidWithIdx.entrySet()) {
          Object o = byIds.get(idx);
          ret[entry.getValue()] = o;
          idx++;
          putObject(o, cacheService, new Object[]{entry.getKey()}, cacheables);
        }
      } else {
        // Three or fewer misses are fetched one at a time, and this helper does not store those
        // results.
        for (Map.Entry<T, Integer> entry : nullidWithIdx.entrySet()) {
          Object o = singleGet.invoke(invocationTarget, entry.getKey());
          ret[entry.getValue()] = o;
        }
      }

    } catch (IllegalAccessException e) {
      throw new CacheException(CacheException.ConfigurationError, "方法调用错误", e);
    } catch (InvocationTargetException e) {
      throw new CacheException(CacheException.ConfigurationError, e);
    }

    // With checkSize set, any null slot, whether from a miss the loaders did not fill or from a
    // null result, throws instead of returning.
    if(checkSize){
      for (Object o : ret) {
        if(o == null)
          throw new CacheException(CacheException.Default,"Result list size not matched ids["+ids+"]");
      }
    }
    // Arrays.asList gives a fixed-size list backed by ret.
    return Arrays.asList(ret);

  }
}
