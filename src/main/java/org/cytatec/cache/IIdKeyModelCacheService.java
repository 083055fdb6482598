/*
 * Extends the string-keyed entity cache with lookups by a name and idkey pair, which return a
 * model or its ID. The Class overloads take a class in place of the name.
 */
package org.cytatec.cache;

import java.io.Serializable;

import org.cytatec.cache.domain.IdKeyModel;

public interface IIdKeyModelCacheService<ID extends Serializable, MODEL extends IdKeyModel<ID>> extends IEntityOnlyCacheService<String, MODEL> {

	public MODEL get(String name, String idkey);

	public ID getId(String name, String idkey);

	public MODEL put(String name, String idkey, ID id);

	public boolean containsKey(String name, String idkey);

	public MODEL get(Class entityClass, String idkey);

	public ID getId(Class entityClass, String idkey);

	public MODEL put(Class entityClass, String idkey, ID id);

	public boolean containsKey(Class entityClass, String idkey);

}
