/*
 * Holds a name, an idkey, a string id and a typed eid, and exposes the string id as its
 * identifier. The id starts empty, and isIdModified is true only while id is still empty. buildId
 * joins a name and an idkey with an underscore, but it stores nothing, so the caller decides what
 * id holds.
 */
package org.cytatec.cache.domain;

import java.io.Serializable;

import org.cytatec.domain.Identifier;

public abstract class IdKeyModel<ID extends Serializable> implements Identifier<String>, Serializable {
    String id = "" ;
    String name = "";
    String idkey = "";
    ID eid;

    public String getIdentifier() {
        return getId();
    }

    public void setIdentifier(String id) {
        setId(id);
    }


    /**
     * True only while id equals the empty string it starts with, so setting any other id, null
     * included, makes this false.
     */
    public boolean isIdModified() {
        return "".equals(getId());
    }

    public Class<String> getKeyClass() {
        return String.class;
    }

    /**
     * Example: buildId("user", "42") gives "user_42", and a null part shows as "null".
     */
    public static String buildId(String name, String idkey) {
        return name + "_" + idkey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdkey() {
        return idkey;
    }

    public void setIdkey(String idkey) {
        this.idkey = idkey;
    }

    public ID getEid() {
        return eid;
    }

    public void setEid(ID eid) {
        this.eid = eid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Each subclass reports the concrete eid class it was bound to.
     */
    public abstract Class<? extends ID> getIdClass();

}
