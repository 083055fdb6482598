/*
 * Checked exception that carries only a message, so callers must declare or catch it.
 */
package org.cytatec.cache.aopcache.aop;

/**
 * 缓存key无法生成
 */
public class KeyException extends Exception {

	public KeyException(String message) {
		super(message);
	}
}
