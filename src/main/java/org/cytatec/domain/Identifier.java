/*
 * Contract for serializable models whose serializable key can be read and replaced.
 */
package org.cytatec.domain;

import java.io.Serializable;

/**
 * 有主键的模型对象
 *
 * @param <KEY> 主键类
 */
public interface Identifier<KEY extends Serializable> extends Serializable {

	public KEY getIdentifier();

	public void setIdentifier(KEY id);
}
