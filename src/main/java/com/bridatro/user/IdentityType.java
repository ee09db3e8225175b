/*
 * Kinds of identity, each keyed by a description that is compared case-insensitively. The
 * constants and any types made later share one static registry, and valueOf returns the registered
 * instance that matches, so lookups by equal descriptions give back the same object.
 */
package com.bridatro.user;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

public class IdentityType implements Serializable {
    
    public static final IdentityType GUEST = new IdentityType("Guest");
    public static final IdentityType PERSON = new IdentityType("Person");
    /**
     * PERSONAL has the same description as PERSON, so the two compare equal, and valueOf("Person")
     * returns PERSON rather than this instance.
     */
    public static final IdentityType PERSONAL = new IdentityType("Person");
    public static final IdentityType INSTITUTION = new IdentityType("Institution");
    public static final IdentityType GROUP = new IdentityType("Group");
    
    private static final Set<IdentityType> TYPES = new HashSet<IdentityType>();
    
    static {
        TYPES.add(GUEST);
        TYPES.add(PERSON);
        TYPES.add(INSTITUTION);
        TYPES.add(GROUP);
    }
    
    /**
     * Scans the shared set for a case-insensitive match, so valueOf("guest") returns GUEST. An
     * unknown description is added and returned, and later lookups then return that instance. The
     * method is synchronized because it changes the shared set. A null type throws
     * NullPointerException from the constructor.
     */
    public static synchronized IdentityType valueOf(final String type) {
        IdentityType t = new IdentityType(type);
        for (IdentityType k : TYPES) {
            if (t.equals(k)) {
                return k;
            }
        }
        TYPES.add(t);
        return t;
    }
    
    private String desc = null;
    private IdentityType(String description) {
        if (description == null) {
            throw new NullPointerException("null description is not allowed");
        }
        this.desc = description;
    }
    
    @Override
    public String toString() {
        return MessageFormat.format("IdentityType[{0}]", desc);
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != IdentityType.class) return false;
        return ((IdentityType) o).desc.equalsIgnoreCase(this.desc);
    }
    
    @Override
    public int hashCode() {
        return desc.hashCode();
    }
    
    /**
     * INSTITUTION maps to "GROUP" and GROUP to "ENSEMBLE". Every other type gives its description
     * in upper case, so PERSON gives "PERSON".
     */
    public String getAcsValue() {
        if (INSTITUTION.equals(this)) {
            return "GROUP";
        } else if (GROUP.equals(this)) {
            return "ENSEMBLE";
        }
        return desc.toUpperCase();
    }
    
    public String name() {
        return desc.toUpperCase();
    }
    
}
