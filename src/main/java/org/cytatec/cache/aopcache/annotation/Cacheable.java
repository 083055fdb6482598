package org.cytatec.cache.aopcache.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.cytatec.cache.CacheService;
import org.cytatec.cache.CacheType;
import org.cytatec.cache.EvictionPolicy;

/**
 * 业务方法级缓存注解
 * <br>缓存示例
 * <br>需要把用户信息缓存起来
 * <pre>
 *   &#064;Cacheable(name="userInfo",cacheId="#accessKeyId_#token",type=CacheType.MEMCACHED)
 *  public User getUser(String accessKeyId,String token){
 *    return userService.getUser(accessKeyId,token);
 *  }
 *  </pre>
 * 在接口方法上打上@Cacheable并指定以下属性
 * <ol>
 *  <li>cacheName</li>
 *  <li>autocacheId,最好设计为方法中参数或参数组合成的主键id,比如"#token_#userId"这类的引用</li>
 *  <li>缓存到的节点,local、memcached
 * </ol>
 *
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD})
@Inherited
@Documented
public @interface Cacheable {
	
	/**缓存key,默认使用方法名+参数类型*/
	String id() default "";
	
	/** 使用默认存储池,如果已经定义了respective{@link #id()},设置为false放置本条缓存到用户自定义池*/ 
	boolean useDefaultCache() default true;
	
	/** 缓存到哪里去:local, extcache, all*/
	CacheType type() default CacheType.LOCAL_MAP;
	
	/**缓存池名称*/
	String name();
	
	// This shares its default with Flushable.extension, so a flush left on defaults uses the same
	// extension as the cache it clears. Type defaults differ, though: LOCAL_MAP here and MEMCACHED
	// on Flushable. Set type on both where they must match.
	String extension() default CacheService.DEFAULT_EXTENSION;
	
	/** 最大存储对象数*/
	int maxSize() default 1000;

	/**最大存活期并没有用到,现在通过{@link #minLiveSecond()}来控制 */
	int maxLiveSecond() default 600;

	/**最小存活期,单位妙
	 *  1.对于LRU内存混存来说,读取后的重设存活期,必须大于上次读取的{@link #minLiveSecond()} 
	 *  2.对于存于memcache这样由受管理的远程服务器,也要大于minLiveSecond
	 *  */
	int minLiveSecond() default 60;
	
	/** 缓存清除策略.限于LOCAL_MAP,LOCAL_CONCURRENT */
	EvictionPolicy evictionPolicy() default EvictionPolicy.LRU;
}
