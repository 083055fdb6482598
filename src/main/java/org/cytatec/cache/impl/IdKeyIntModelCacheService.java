/*
 * Binds the generic id/key model cache service to IdKeyIntModel with Integer eids, and reports -1
 * as its default value.
 */
package org.cytatec.cache.impl;

import org.cytatec.cache.IdKeyModelCacheService;
import org.cytatec.cache.domain.IdKeyIntModel;

public class IdKeyIntModelCacheService extends IdKeyModelCacheService<Integer, IdKeyIntModel> {


    public IdKeyIntModelCacheService() {
        super(IdKeyIntModel.class);
    }

    @Override
    public Integer getDefaultValue() {
        return -1;
    }
}
