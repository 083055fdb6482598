/*
 * Binds the generic id/key model cache service to IdKeyStringModel with String eids, and reports
 * an empty string as its default value.
 */
package org.cytatec.cache.impl;

import org.cytatec.cache.IdKeyModelCacheService;
import org.cytatec.cache.domain.IdKeyStringModel;

public class IdKeyStringModelCacheService extends IdKeyModelCacheService<String, IdKeyStringModel> {

    public IdKeyStringModelCacheService() {
        super(IdKeyStringModel.class);
    }

    @Override
    public String getDefaultValue() {
        return "";
    }
}
