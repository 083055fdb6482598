/*
 * Runtime-retained field annotation whose text ClassifiableException.getMessage reads by
 * reflection when no message was given.
 */
package org.cytatec.exception;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 异常类型常量的描述，作为未指定消息时的异常消息
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface ExceptionDesc {
	String value();
}
