package com.bridatro.user;

import java.io.Serializable;
import java.security.Principal;
import java.util.Map;
import java.util.Set;

/**
 * Extends Principal so identities can sit in a Subject's principal set. It extends Serializable so
 * they survive serialisation with it.
 */
public interface Identity extends Principal, Serializable
{

	/** @return return the specified profile property value or <code> null </code> if it is not set. */
    String getProperty(String name);

    /**
     * @return a <code> Map </code> of all of the properties defined for this <code> Identity </code>
     */
    Map<String, String> getProperties();

    /** 
     * 
     * @return <code> Identity type </code> identifies the type of identity to which this instance pertains, typically this is either one having
     *  <code> PERSON </code> or <code> GROUP </code> type.
     */
    IdentityType getType();
    
    /** 
     * @return unique identity identifier.
     */
    String getId();
    
    /** 
     * @return login identifier associated with this identity.
     */
    String getLoginId();
    
    /**
     * @return all the roles the identity has been assigned.
     */
    Set<Role> getRoles();
    
    /**
     * Identifies if the params identity is basically the same as this one.
     * 
     * @param id the identity to match against this instance.
     * 
     * @return <code> true </code> if the two identities are considered to be equivalent, otherwise <code> false </code>.
     */
    boolean isSameIdentity (Identity id);

}
