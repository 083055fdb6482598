/*
 * Exception for cache failures, classified by an int type. The three constants carry their
 * descriptions through @ExceptionDesc, and getDefaultType gives the base class Default (0) as this
 * class's default type.
 */
package org.cytatec.cache;

import org.cytatec.exception.ClassifiableException;
import org.cytatec.exception.ExceptionDesc;

public class CacheException extends ClassifiableException {
	@ExceptionDesc("缓存服务错误")
	public static final int Default								= 0;
	@ExceptionDesc("缓存配置错误")
	public static final int ConfigurationError					= 1;
	@ExceptionDesc("缓存服务器错误")
	public static final int ServerError							= 2;

	public CacheException() {
		super();
	}

	public CacheException(int type) {
		super(type);
	}

	public CacheException(int type, Throwable cause) {
		super(type, cause);
	}
	
	public CacheException(int type, String message) {
		super(type, message);
	}

	public CacheException(int type, String message, Throwable cause) {
		super(type, message, cause);
	}

	@Override
	protected int getDefaultType() {
		return Default;
	}
}
