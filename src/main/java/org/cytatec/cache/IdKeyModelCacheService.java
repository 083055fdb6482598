/*
 * Caches IdKeyModel entries whose string key IdKeyModel.buildId derives from a name and an idkey;
 * each entry holds an eid. Every name-based method builds that key and delegates to the inherited
 * string-keyed methods. Each Class-based method passes the class name as the name. Subclasses
 * supply getDefaultValue, which getId returns on a miss.
 */
package org.cytatec.cache;

import java.io.Serializable;

import org.cytatec.cache.domain.IdKeyModel;
import org.cytatec.util.BeanUtils;

public abstract class IdKeyModelCacheService<ID extends Serializable, MODEL extends IdKeyModel<ID>>
		extends EntityOnlyCacheService<String, MODEL> implements
		IIdKeyModelCacheService<ID, MODEL> {

	public IdKeyModelCacheService(Class<MODEL> entityClass) {
		super(entityClass);
	}

	@SuppressWarnings("unchecked")
	@Override
	public MODEL get(String name, String idkey){
		String id = IdKeyModel.buildId(name, idkey);
		return get(id);
	}
	
	
	@Override
	public ID getId(String name, String idkey) {
		MODEL model = get(name, idkey);
		if(model==null){
			// A miss yields the default rather than null, so a caller cannot tell a miss from a
			// stored eid equal to that default.
			return getDefaultValue();
		}
		return model.getEid();
	}
	
	public abstract ID getDefaultValue();

	@Override
	public MODEL put(String name, String idkey, ID eid) {
		String id = IdKeyModel.buildId(name, idkey);
		// Always writes a new model, with the default lifetime, under the built key.
		MODEL model = BeanUtils.createInstance(entityClass);
		model.setEid(eid);
		model.setName(name);
		model.setIdkey(idkey);
		model.setId(id);
		return put(model);
	}

	@Override
	public boolean containsKey(String name, String idkey) {
		String id = IdKeyModel.buildId(name, idkey);
		return containsKey(id);
	}

	@Override
	public MODEL get(Class entityClass, String idkey) {
		// The parameter hides the entityClass field; the name part of the key is the passed
		// class's name, not the model class.
		return get(entityClass.getName(), idkey);
	}

	@Override
	public ID getId(Class entityClass, String idkey) {
		return getId(entityClass.getName(), idkey);
	}

	@Override
	public MODEL put(Class entityClass, String idkey, ID id) {
		return put(entityClass.getName(), idkey, id);
	}

	@Override
	public boolean containsKey(Class entityClass, String idkey) {
		return containsKey(entityClass.getName(), idkey);
	}

}
