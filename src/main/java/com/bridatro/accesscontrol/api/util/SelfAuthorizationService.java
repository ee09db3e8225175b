package com.bridatro.accesscontrol.api.util;

import com.bridatro.accesscontrol.api.AuthorizationService;
import com.bridatro.user.AuthenticatedSubject;
import com.bridatro.user.Identity;
import com.bridatro.user.IdentityType;
import com.bridatro.user.Role;
import com.bridatro.user.SignIn;

import java.security.AccessControlException;
import java.security.Principal;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Lets callers act on their own user id, as given by the USER_ID operand entry.
 */
public class SelfAuthorizationService implements AuthorizationService {

	public static final String USER_ID = "userId";
	
	private static final Logger LOG = Logger.getLogger(SelfAuthorizationService.class);
	
	/** The principal to perform the check upon */
	private AuthenticatedSubject subject = null;
	
	/** The user id to check subject membership as the identity principals */
	private String userId = null;
	
	/** Whether or not allowed even when the entity has no id (i.e., user id entry is null) */
	private boolean allowGuestForNull = false;
	
	public SelfAuthorizationService() {
	}

	/** User may perform an operation performed on their own id */
	public boolean isAuthorized() {
    	LOG.log(Level.DEBUG, "isAuthorized()");
		boolean allowed = false;
		Iterator<SignIn> si = Arrays.asList(this.subject.getSignIns()).iterator();
		// Sign-ins are tried in turn, and the first that grants stops the loop.
		while(si.hasNext() && !allowed) {
			SignIn s = si.next();
			// Principal is related to user?
			Principal p = s.getUserPrincipal();
			// We're onto some ACS identity principal
			if((p instanceof Identity)) {
				Identity ident = (Identity)p;
				String callerId = ident.getId();
				IdentityType t = ident.getType();
				// callerId is the receiver, so a null userId simply fails this test, while an
				// identity with a null id throws NullPointerException.
				if (callerId.equals(this.userId)) {
					// If person, no questions asked...
					if(IdentityType.PERSON.equals(t)) {
						allowed = true;
					// If institution, only allow admins...
					} else if (IdentityType.INSTITUTION.equals(t)) {
						// The Administrator role must be among the institution identity's own
						// roles.
						allowed = ident.getRoles().contains(Role.Administrator);
					} 
				} else if(this.allowGuestForNull && this.userId == null) {
						allowed = IdentityType.GUEST.equals(t);
				}
			}
			if(allowed) { 
				break;
			}
		}
		if(allowed == false) {
			LOG.log(Level.DEBUG, MessageFormat.format("{0} is not allowed to perform operation on {1}", this.subject, this.userId));
			throw new AccessControlException("You are not allowed to perform this operation");
		}
		return allowed;
	}

	/**
	 * Either the operand description map is null, and no filter was set out to
	 * pass, or it contains a parameter {@link #USER_ID} entry, in which case it
	 * is interpreted as the user the calling subject wants to perform its
	 * operation on.
	 */
	public void setOperand(Map<String, String> operandDesc) {
    	LOG.log(Level.DEBUG, MessageFormat.format("setOperand({0})", operandDesc));
		if(operandDesc != null) {
			// A null map leaves the previous userId in place; a map without USER_ID sets it to
			// null.
			this.userId = operandDesc.get(USER_ID);
		}
	}

	/** No operation */
	public void setOperation(Map<String, String> operationDesc) {
		// NoOp
	}

	/**
	 * Set the subject whose sign-ins are checked.
	 * @param subject
	 */
	public void setSubject(AuthenticatedSubject subject) {
    	LOG.log(Level.DEBUG, MessageFormat.format("setSubject({0})", subject));
		this.subject = subject;
	}

	public void setAllowGuestForNull(boolean allow) {
    	LOG.log(Level.DEBUG, MessageFormat.format("setAllowGuestForNull({0})", allow));
		this.allowGuestForNull = allow;		
	}
	
}
