package org.cytatec.cache.aopcache.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 级联CacheChain,Cacheable
 * <br>缓存示例
 * <br>对于复杂的业务逻辑
 * <pre>
 *  &#064;CacheChain(
 *   cacheable={&#064;Cacheable(name="aCache",maxLiveSecond=500,maxSize=1000),&#064;Cacheable(name="dsSpy",type=REDIS)},
 *   cacheId={"#param1","#accessKeyId-#token"})
 *   public Object complexLogic(Object param1,DataSource dataSource,String accessKeyId,String token){
 *   	// 复杂的远程或长耗时操作
 *   }
 * </pre>
 * 在接口复杂逻辑方法打上@Cacheable并指定以下属性
 * <ol>
 *  <li>cacheName</li>
 *  <li>autocacheId,最好设计为方法中参数或参数组合成的主键id,比如"#token-#userId"这类的引用</li>
 *  <li>缓存到的节点,local、memcached
 * </ol>
 * 
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD})
@Inherited
@Documented
public @interface CacheChain {

	// CacheAspect checks the resolved caches in order. The first non-null value becomes the
	// result. Caches that missed, or that hold a value not equal to it, are overwritten with that
	// result.
	Cacheable[] cacheable() default {};

	String[] cacheId() default {};

}
