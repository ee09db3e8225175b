/*
 * Grants access when the subject holds at least one of a configured set of roles, and otherwise
 * throws AccessControlException. setRoles and setSubject must be called before isAuthorized.
 * setOperation only supplies the map shown in the denial log, and setOperand is ignored.
 */
package com.bridatro.accesscontrol.api.util;

import com.bridatro.accesscontrol.api.AuthorizationService;
import com.bridatro.user.AuthenticatedSubject;
import com.bridatro.user.Role;

import java.security.AccessControlException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class RoleAuthorizationService implements AuthorizationService {
	
	private static final Logger LOG = Logger.getLogger(RoleAuthorizationService.class);
	
	/** The roles to perform the check upon */
	private Set<Role> roles = new HashSet<Role>();
	
	/** The subject to check representation of the {@link #roles} for */
	private AuthenticatedSubject subject = null;
	
	/** Used to display the operation with which the access request is performed */
	private Map<String,String> operation = null;
	
	public void setRoles(Set<Role> roles) {
		LOG.log(Level.DEBUG, MessageFormat.format("setRoles({0})", roles));
		// The given set is kept by reference, so later changes made by the caller are seen by
		// isAuthorized.
		this.roles = roles;
	}
	
	public boolean isAuthorized() {
		boolean allowed = false;
		// Stops at the first role the subject is in; with an empty role set the loop never runs,
		// so the check always denies.
		Iterator<Role> it = this.roles.iterator();
		while(it.hasNext()) {
			Role r = it.next();
			allowed |= subject.isUserInRole(r);
			if(allowed) {
				break;
			}
		}
		if(allowed == false) {
			LOG.log(Level.DEBUG, MessageFormat.format("{0} is not allowed to perform operation {1}", this.subject, this.operation));
			throw new AccessControlException("You are not allowed to perform this operation");
		}
		// Only reached with true, since a false result throws above.
		return allowed;
	}

	public void setOperand(Map<String, String> operandDesc) {
		// Not applicable
	}

	/*
	 * (non-Javadoc)
	 * @see com.bridatro.accesscontrol.api.AuthorizationService#setOperation(java.util.Map)
	 */
	public void setOperation(Map<String, String> operationDesc) {
		LOG.log(Level.DEBUG, MessageFormat.format("setOperation({0})", operationDesc));
		this.operation = operationDesc;
	}

	public void setSubject(AuthenticatedSubject subject) {
		LOG.log(Level.DEBUG, MessageFormat.format("setSubject({0})", subject));
		this.subject = subject;
	}


}
