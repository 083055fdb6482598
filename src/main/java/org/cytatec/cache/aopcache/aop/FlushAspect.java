/*
 * Around advice that removes cache entries when a write method runs. Both advice methods lead into
 * the FlushChain variant. That variant gets the Flushable entries on the target method from
 * CacheHelper and splits them by flushBeforeExecution. The before group is flushed first, then the
 * method runs, then the after group is flushed. A failing flush is logged and skipped, while an
 * exception from the method itself propagates and skips the after group.
 */
package org.cytatec.cache.aopcache.aop;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.cytatec.cache.Cache;
import org.cytatec.cache.CacheService;
import org.cytatec.cache.CacheType;
import org.cytatec.cache.aopcache.CacheHelper;
import org.cytatec.cache.aopcache.annotation.FlushChain;
import org.cytatec.cache.aopcache.annotation.Flushable;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * 对所有增删改的方法，缓存中要清除对应的缓存数据，以解决DB和缓存一致性问题
 * 
 * 
 */
@Aspect
@Configurable
public class FlushAspect {

	protected Log logger = LogFactory.getLog(FlushAspect.class);

	@Resource
	CacheService cacheService;

	{
		System.out.println("2222");
	}

    /**
     * flushChain会同时清空执行前或执行后的所有缓存key
     * @param joinPoint
     * @param flushChain
     * @return
     * @throws Throwable
     */
	@Around("@annotation(flushChain)")
	public Object doInCache(ProceedingJoinPoint joinPoint, FlushChain flushChain) throws Throwable {
		// 方法执行前、后需要清空缓存的注解
		List<Flushable> before = new ArrayList<Flushable>();
		List<Flushable> after = new ArrayList<Flushable>();
		// Read from the method through CacheHelper, so the flushChain argument is never consulted
		// and may be null.
		Flushable[] flushables = CacheHelper.getFlushablesOnMethod(joinPoint.getTarget().getClass(),
				((MethodSignature) joinPoint.getSignature()).getMethod());

		// 按方法执行前后分组
		for (Flushable flushable : flushables) {
			if (flushable.flushBeforeExecution()) {
				before.add(flushable);
			} else {
				after.add(flushable);
			}
		}
		// 依次清空缓存
		for (Flushable flushable : before) {
			// Throwable is caught here so that no flush failure can stop the method from running.
			try {
				flush(joinPoint, flushable);
			} catch (Throwable e) {
				if (logger.isInfoEnabled()) {
					logger.info("Failed before flushing method[" + joinPoint.getSignature() + "] on flushable ["
							+ flushable + "]", e);
				}
			}
		}

		// 执行操作DB数据
		Object ret = joinPoint.proceed();

		// 依次清空缓存
		for (Flushable flushable : after) {
			// Reached only if proceed returned normally; each after-flush is tried even if an
			// earlier one failed.
			try {
				flush(joinPoint, flushable);
			} catch (Throwable e) {
				if (logger.isInfoEnabled()) {
					logger.info("Failed after flushing method[" + joinPoint.getSignature() + "] on flushable ["
							+ flushable + "]", e);
				}
			}
		}

		return ret;
	}
	/**
	 * 注意点：
	 * 1、流程 往DB更新->清缓存
	 * 2、流程 清缓存->往DB更新->清二次缓存
	 * @param joinPoint
	 * @param flushable
	 * @return
	 * @throws Throwable
	 */
	@Around("@annotation(flushable)")
	public Object doInCache(ProceedingJoinPoint joinPoint, Flushable flushable) throws Throwable {
		// Null only selects the FlushChain overload.
		FlushChain flushChain = null;
		return doInCache(joinPoint, flushChain);
	}

	/**
	 * Delegates to CacheHelper.flushCache and reads the cache from index 0 and the key from index
	 * 1 of its result. The rest of the method only logs, and those values are read only when info
	 * logging is on.
	 */
	public void flush(ProceedingJoinPoint joinPoint, Flushable flushable) throws Exception {
		Object[] args = joinPoint.getArgs();
		
		Object[] cacheAndKey = CacheHelper.flushCache(cacheService, args, flushable);
		if (logger.isInfoEnabled()) {
			Cache cache = (Cache) cacheAndKey[0];
			String key = (String) cacheAndKey[1];
			// A full flush on a MEMCACHED cache is logged as a prefix clear on the flushable's
			// name. Other full flushes are logged as clearing the whole cache, and anything else
			// as a single key removal.
			if (flushable.flushFullCache()) {
				if(cache.getType() == CacheType.MEMCACHED){
					logger.info("Method [" + joinPoint.getSignature()
							+ "] invoked ,do clear DEFAULT_CACHE with keyStartWith[" + flushable.name() + "]");
				}else{
					logger.info("Method [" + joinPoint.getSignature() + "] invoked ,do clear aopcache[" + cache + "]");
				}
			} else {
				logger.info("Method [" + joinPoint.getSignature() + "] invoked ,do remove key[" + key
						+ "] from aopcache[" + cache + "]");
			}
		}
	}

	public void setCacheService(CacheService cacheService) {
		this.cacheService = cacheService;
	}

}
