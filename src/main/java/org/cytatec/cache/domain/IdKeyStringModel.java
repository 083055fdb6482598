/*
 * Fixes the model's eid type to String, and each new instance's eid starts as an empty string.
 */
package org.cytatec.cache.domain;

public class IdKeyStringModel extends IdKeyModel<String> {

    public IdKeyStringModel() {
        setEid("");
    }

    @Override
    public Class<? extends String> getIdClass() {
        return String.class;
    }


}
