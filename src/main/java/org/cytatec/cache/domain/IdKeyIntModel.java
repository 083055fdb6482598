/*
 * Fixes the model's eid type to Integer, and each new instance's eid starts at zero.
 */
package org.cytatec.cache.domain;

public class IdKeyIntModel extends IdKeyModel<Integer> {

    public IdKeyIntModel() {
        setEid(0);
    }

    @Override
    public Class<? extends Integer> getIdClass() {
        return Integer.class;
    }
}
