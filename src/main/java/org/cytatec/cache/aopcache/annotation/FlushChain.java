package org.cytatec.cache.aopcache.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 级联Flushble的注解
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Inherited
@Documented
public @interface FlushChain {
	
	/**
	 * 缓存方法注解,同时存在时候取优先级高
	 */
	Flushable[] flushable() default {};
	
	/**
	 * 方法参数ID表达式,注意这里的表达式可以引用方法参数或属性,可嵌套,内致使用spring expression sugar
	 * @see Flushable#name()
	 */
	String[] flushId() default {};
}
