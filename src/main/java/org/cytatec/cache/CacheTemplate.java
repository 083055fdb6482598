/*
 * Deprecated holder of a cache, call target, method, arguments and key; getValue here always
 * returns null.
 */
package org.cytatec.cache;

import java.lang.reflect.Method;

/**
 * 缓存取值模版.<br>
 * @deprecated 
 */
@Deprecated
public abstract class CacheTemplate {

	Cache cache;

	Object invoker;

	Method method;

	Object[] params;

	String key;

	public Object getValue() {
		return null;
	}

	public abstract Object doGetValue();

}
