/*
 * Around advice that serves a method's result from one or more caches before running it. Both
 * advice methods lead into the CacheChain variant. That variant gets the Cacheable entries for the
 * target method from CacheHelper, resolves a cache and key for each, and calls proceed only when
 * no cache held a value. Afterwards, every slot not marked as a hit is overwritten with the found
 * or returned result. The CacheService field must be injected, through @Resource or the setter,
 * before any advice runs.
 */
package org.cytatec.cache.aopcache.aop;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.cytatec.cache.Cache;
import org.cytatec.cache.CacheException;
import org.cytatec.cache.CacheService;
import org.cytatec.cache.aopcache.CacheHelper;
import org.cytatec.cache.aopcache.annotation.CacheChain;
import org.cytatec.cache.aopcache.annotation.Cacheable;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * 对于配置的对象缓存，<br>
 * 截取被注解的方法，如果缓存中有对应key的Cache对象就直接返回，没有就调用方法并把返回Cache对象
 * 放入缓存区，并返回对应的Object
 */
@Aspect
@Configurable
public class CacheAspect {

	protected Log logger = LogFactory.getLog(CacheAspect.class);

	@Resource
	CacheService cacheService;

	{
		System.out.println("1111");
	}

	@Around("@annotation(cacheChain)")
	public Object doInCache(ProceedingJoinPoint joinPoint, CacheChain cacheChain) throws Throwable {
		// Cacheables are read from the target class's method through CacheHelper, not from the
		// cacheChain argument, so the Cacheable-only advice can pass null.
		Cacheable[] cacheables = CacheHelper.getCacheablesOnMethod(joinPoint.getTarget().getClass(),
				((MethodSignature) joinPoint.getSignature()).getMethod());
		Object[] args = joinPoint.getArgs();
		// 方法返回的结果
		Object ret = null;

		// These parallel arrays are indexed like cacheables and hold the resolved cache, its key,
		// and whether that cache already holds the value to be returned.
		Cache[] caches = new Cache[cacheables.length];
		String[] keys = new String[cacheables.length];
		boolean[] cachehits = new boolean[cacheables.length];
		for (int i = 0; i < cacheables.length; i++) {
			try {
				Object[] cacheAndKey = CacheHelper.getCacheAndKey(cacheService, args, cacheables[i]);
				caches[i] = (Cache) cacheAndKey[0];
				keys[i] = (String) cacheAndKey[1];

				// The first non-null value wins. For example, if A misses, B holds x and C holds
				// y, then ret=x and the hits are false, true, false, so A and C are rewritten with
				// x later.
				Object cached = caches[i].get(keys[i]);
				// miss hit
				if (cached == null) {
					cachehits[i] = false;
				} else {
					// hit and return the first value found in respective cache
					if (ret == null) {
						ret = cached;
						cachehits[i] = true;
					} else {
						// 如果两个一致的缓存中的值被取出来，认为命中
						if (ret.equals(cached)) {
							cachehits[i] = true;
						} else {
							cachehits[i] = false;
						}
					}
				}
			} catch (KeyException e) {
				// A key failure is rethrown as CacheException and stops the call before the method
				// runs. Any other lookup error is only logged and leaves the slot unmarked,
				// possibly with a null cache.
				throw new CacheException(CacheException.Default, e);
			} catch (Exception e) {
				if (logger.isInfoEnabled()) {
					logger.info("Ommited aopcache retrive error before method of [" + joinPoint.getSignature()
							+ "] on cacheable[" + cacheables[i] + "]", e);
				}
			}

		}

		// A null result means no cache produced a value, so the method runs. A method that returns
		// null therefore runs again on every call.
		if (ret == null) {
			// missed ,do proceed the method logic execution
			ret = joinPoint.proceed();

			if (logger.isInfoEnabled()) {
				logger.info("Method[" + joinPoint.getSignature() + "] missed retrive data from all aopcache["
						+ caches + "] for all keys[" + keys + "]");
			}
		}
		
		// replace the cache with found or returned result
		for (int i = 0; i < cacheables.length; i++) {
			try {
				// Caches that already held the value are left alone. Slots whose cache was never
				// resolved are skipped by putToCache, and write errors are logged without changing
				// the return value.
				if (!cachehits[i]) {
					putToCache(caches[i], keys[i], ret);
					if (logger.isInfoEnabled()) {
						logger.info("Method[" + joinPoint.getSignature() + "] successful store key[" + keys[i]
								+ "] in aopcache[" + caches[i] + "]");
					}
				}
			} catch (Exception e) {
				if (logger.isInfoEnabled()) {
					logger.info("Ommited aopcache object error after method of [" + joinPoint.getSignature()
							+ "] on cacheable[" + cacheables[i] + "]", e);
				}
			}
		}

		return ret;
	}

	@Around("@annotation(cacheable)")
	public Object doInCache(ProceedingJoinPoint joinPoint, Cacheable cacheable) throws Throwable {
		// Null only selects the CacheChain overload; that method does not read its chain argument.
		CacheChain cacheChain = null;
		return doInCache(joinPoint, cacheChain);
	}

	/**
	 * 目标缓存不为空时写入结果
	 */
	void putToCache(Cache targetCache, String targetKey, Object result) {
		if (targetCache != null) {
			targetCache.put(targetKey, result);
		}
	}

	public void setCacheService(CacheService cacheService) {
		this.cacheService = cacheService;
	}

}
