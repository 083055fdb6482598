/*
 * Unchecked exception tagged with an int type. When it is built without a message, getMessage
 * searches the concrete class for a public static int field annotated with ExceptionDesc whose
 * value equals the type, and returns that annotation's text.
 */
package org.cytatec.exception;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 带类型的异常，类型为子类中以{@link ExceptionDesc}注解的int常量
 */
public abstract class ClassifiableException extends RuntimeException {

	protected int type;

	public ClassifiableException() {
		// Calls the subclass override from inside this constructor, so that override must not read
		// subclass fields, which are not yet initialized.
		this.type = getDefaultType();
	}

	public ClassifiableException(int type) {
		this.type = type;
	}

	public ClassifiableException(int type, Throwable cause) {
		super(null, cause);
		this.type = type;
	}

	public ClassifiableException(int type, String message) {
		super(message);
		this.type = type;
	}

	public ClassifiableException(int type, String message, Throwable cause) {
		super(message, cause);
		this.type = type;
	}

	protected abstract int getDefaultType();

	public int getType() {
		return type;
	}

	/**
	 * 未指定消息时，返回类型常量的描述
	 */
	@Override
	public String getMessage() {
		String message = super.getMessage();
		if (message != null) {
			return message;
		}
		// getFields sees only public fields, inherited ones included. The first match wins, and
		// null is returned when none matches.
		for (Field field : getClass().getFields()) {
			ExceptionDesc desc = field.getAnnotation(ExceptionDesc.class);
			try {
				// getInt throws for a field that is not an int, and the catch below skips that
				// field.
				if (desc != null && Modifier.isStatic(field.getModifiers()) && field.getInt(null) == type) {
					return desc.value();
				}
			} catch (Exception e) {
				// 不是int常量
			}
		}
		return null;
	}
}
