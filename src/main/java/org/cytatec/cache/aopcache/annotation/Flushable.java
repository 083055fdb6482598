package org.cytatec.cache.aopcache.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.cytatec.cache.CacheService;
import org.cytatec.cache.CacheType;

/** 清除总注解,清除docaop注解。profile功能也是使用此注解来完成*/
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Inherited
@Documented
public @interface Flushable {
	/**
	 * 方法参数ID表达式,注意这里的表达式可以引用方法参数或属性,参照Spring EL.
	 * 例如#Object.publicInvoke("#chainId"),#List[0].execute().age...
	 */
	String id() default "";
	
	/** 使用默认存储池,如果已经定义了respective{@link #id()},设置为false放置本条缓存到用户自定义池,缺省使用默认池*/ 
	boolean useDefaultCache() default true;
	
	/** 缓存到哪里去:local, redis, memcached*/
	CacheType type() default CacheType.MEMCACHED;
	
	/** 要清空方法落入的对应的缓存池名称*/
	String name();
	
	/** 目标缓存池手住策略名称*/
	String extension() default CacheService.DEFAULT_EXTENSION;
	
	/** 是否要整锅端清空掉这个缓存,DB不支持,私有Bean方法不支持*/
	boolean flushFullCache() default false;
	
	/** 方法执行之前还是之后*/
	boolean flushBeforeExecution() default false;
}
