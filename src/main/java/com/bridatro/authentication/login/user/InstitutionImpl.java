/*
 * Institution identity whose type is always INSTITUTION. It keeps its own copy of the id, so
 * isSameIdentity and hashCode depend on the id alone, and toString wraps the parent's text in the
 * class name.
 */
package com.bridatro.authentication.login.user;

import com.bridatro.user.Identity;
import com.bridatro.user.IdentityType;
import com.bridatro.user.Institution;
import com.bridatro.user.Role;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Set;

public class InstitutionImpl extends DefaultIdentityImpl 
implements Institution {
    
    private String id = null;
    
    public InstitutionImpl(String id, String institutionName, Map<String, String> props, String loginId, 
    		Set<Role> roles) {
    	super(id, institutionName, IdentityType.INSTITUTION, props, loginId, roles);
    	this.id = id;
    }
    
    /**
	 * true if the incoming object is an Institution 
	 * with the same id 
	 */
	public boolean isSameIdentity(final Identity other) {
		// Any Institution implementation with an equal id matches, even one of another class; two
		// null ids also match.
		if (!( other instanceof Institution)) {
			return false;
		}
		final Institution i = (Institution) other;
		return (id == null ? (i.getId() == null) : id.equals(i.getId()));	
	}
	
	@Override
	public int hashCode() {
		int h = 0;
		if (id != null) {
			h = id.hashCode();
		}
		return h;
	}
	
	@Override
	public String toString() {
		return MessageFormat.format("[InstitutionImpl: {0}]", super.toString());
	}

}
