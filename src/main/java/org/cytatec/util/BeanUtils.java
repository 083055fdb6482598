/*
 * Static helper for reflective instantiation.
 */
package org.cytatec.util;

/**
 * Bean的辅助方法
 */
public abstract class BeanUtils {

	/**
	 * 用无参构造函数创建实例
	 */
	public static <T> T createInstance(Class<T> clazz) {
		try {
			return clazz.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			// Wraps any failure, such as a missing no-argument constructor or one that throws, in
			// an unchecked exception.
			throw new RuntimeException(e);
		}
	}
}
