package com.bridatro.authentication.acs;

import com.ingenta.acs.core.values.ACSIdentity;
import com.ingenta.acs.core.values.ACSLogin;
import com.ingenta.acs.core.values.ACSProperty;
import com.bridatro.authentication.login.user.GuestImpl;
import com.bridatro.authentication.login.user.InstitutionImpl;
import com.bridatro.authentication.login.user.PersonImpl;
import com.bridatro.user.Identity;
import com.bridatro.user.IdentityType;
import com.bridatro.user.Role;

import java.security.Principal;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Builds {@link Identity} principals from instances of {@link ACSIdentity} and {@link ACSLogin},
 * and copies existing principals.
 * 
 * @see Principal
 * @see Identity
 * @see ACSIdentity
 * @see Role
 */
public class PrincipalFactory extends com.bridatro.accesscontrol.jaas.acs.PrincipalFactory {
	
	private static final Logger LOG = Logger.getLogger(PrincipalFactory.class);
	
	public static Identity buildIdentity(final ACSLogin login, final Set<Role> loginRoles, final ACSIdentity identity) {
		
        final IdentityType type = identityType(identity.getType());
        	
        Identity p = null;
        
        Set<Role> roles = new HashSet<Role>();
        if (loginRoles != null) {
        	roles.addAll(loginRoles);
        }
        
        // a role value in the identity properties is added to the login roles
        String value = identity.getPropertyMap().get("role");
        if (value != null) {
        	try {
        		roles.add(Role.roleValue(value));
        	}
        	catch (IllegalArgumentException e) {
        		LOG.log(Level.WARN, MessageFormat.format("Identity role property value [{0}] is not recognised", value));
        	}
        }
    	
        String loginId = (login == null ? null : login.getId());
        
        if (IdentityType.PERSON.equals(type)) {
        	LOG.log(Level.DEBUG, "constructing a PersonImpl");
        	p = new PersonImpl(identity.getId(), identity.getName(), identity.getPropertyMap(), loginId, roles);
        }
        else if (IdentityType.INSTITUTION.equals(type)) {
        	LOG.log(Level.DEBUG, "constructing an InstitutionImpl");
        	p = new InstitutionImpl(identity.getId(), identity.getName(), identity.getPropertyMap(), loginId, roles);
        }
        else if (IdentityType.GUEST.equals(type)) {
            p = GuestImpl.getInstance();
        }
        else {
            LOG.log(Level.WARN, "unrecognised type: " + type);
        }
        
        if (LOG.isDebugEnabled() && p != null) {
        	LOG.log(Level.DEBUG, MessageFormat.format("built an Identity with name [{0}], type [{1}], and roles {2}", p.getName(), p.getType(), p.getRoles()));
        }
        
        return p;
	}
	
    /**
     * Returns an IdentityType enum value for a corresponding {@link ACSIdentity#getType} value.
     * The {@code dbType} is typically taken from the db and is of the
     * types defined for {@link Identity#getType()} except for duplicate names,
     * where {@code Identity.getType()} takes precedence.
     *
     * @param dbType
     * @return an {@link IdentityType} value obtained from a DB value
     */
    private static IdentityType identityType(final String dbType) {
        if ("PERSON".equals(dbType)) {
            return IdentityType.PERSONAL;
        }
        else if ("GROUP".equals(dbType)) {
            return IdentityType.INSTITUTION;
        }
        else if ("GUEST".equals(dbType)) {
            return IdentityType.GUEST;
        }
        else {
            return IdentityType.valueOf(dbType);
        }
    }

    private static void addRole(final Set<Role> roles, final String roleName) {
    	if (roleName != null) {
	    	try {
	    		roles.add(Role.roleValue(roleName));
	    	}
	    	catch (IllegalArgumentException e) {
	    		LOG.log(Level.WARN, MessageFormat.format("Role property value [{0}] is not recognised", roleName));
	    	}
    	}		
	}
    
    /**
     * @return a copy of the provided principal with the provided login ID
     */
    public static Principal copyPrincipal(final Principal old, final String newLoginId) {
		Principal p = null;
		if (old instanceof Identity) {
			Identity i = (Identity) old;
			final IdentityType t = i.getType();
			if (IdentityType.PERSON.equals(t)) {
				p = new PersonImpl(i.getId(), i.getName(), i.getProperties(), newLoginId, i.getRoles());
			}
			else if (IdentityType.INSTITUTION.equals(t)) {
				p = new InstitutionImpl(i.getId(), i.getName(), i.getProperties(), newLoginId, i.getRoles());
			}
			else if (IdentityType.GUEST.equals(t)) {
				p = old;
			}
			else {
				LOG.log(Level.WARN, MessageFormat.format("unrecognised identity type {0} - Principal not changed", i.getType()));
				p = old;
			}
		}
		else {
			p = old;
		}
		return p;
	}
    
    public static Set<Role> getRoles(final ACSLogin login) {
    	final Set<ACSProperty> props = login.getProperties();
    	final Set<Role> roles = new HashSet<Role>();
    	for (final ACSProperty p : props) {
    		if ("role".equals(p.getName())) {
				try {
					roles.add(Role.roleValue(p.getValue()));
				}
				catch (final IllegalArgumentException e) {
					LOG.log(Level.WARN, MessageFormat.format("ignoring unrecognised role {0}", p.getValue()));
				}
    		}
    	}
    	return roles;
    }
       
    private PrincipalFactory() {
	}
}
