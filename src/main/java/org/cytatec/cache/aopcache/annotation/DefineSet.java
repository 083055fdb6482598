/*
 * Type-level annotation that groups Cacheable and Flushable declarations for a class; it holds
 * data only, and both arrays default to empty.
 */
package org.cytatec.cache.aopcache.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义缓存池
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE})
@Inherited
@Documented
public @interface DefineSet {
    Cacheable[] cacheable() default {};
    Flushable[] flushable() default {};
}
