/*
 * Static helper that turns model keys into strings.
 */
package org.cytatec.util;

import java.util.ArrayList;
import java.util.List;

import org.cytatec.domain.Identifier;

/**
 * 模型主键的辅助方法
 */
public abstract class IdentifierKeyHelper {

	/**
	 * 以字符串返回一系列模型的主键
	 */
	public static List<String> getStringIdentifiers(List<? extends Identifier<?>> models) {
		List<String> ret = new ArrayList<String>(models.size());
		for (Identifier<?> model : models) {
			// String.valueOf turns a null key into the text "null", and the list keeps input order
			// and duplicates.
			ret.add(String.valueOf(model.getIdentifier()));
		}
		return ret;
	}
}
