package com.bridatro.accesscontrol.api.util;

import com.bridatro.accesscontrol.api.AuthorizationService;
import com.bridatro.acs.api.LicenceService;
import com.bridatro.acs.api.value.Licence;
import com.bridatro.acs.api.value.LicenceState;
import com.bridatro.acs.api.value.query.SimpleLicenceQuery;
import com.bridatro.licencing.LicenceType;
import com.bridatro.user.AuthenticatedSubject;
import com.bridatro.user.Identity;
import com.bridatro.user.SignIn;

import java.rmi.RemoteException;
import java.security.AccessControlException;
import java.security.Principal;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Authorize operations based on a general type of licence; namely, it searches
 * for the current subject principals the existence of an <code>ENABLED</code> 
 * <code>CONTRACT</code> licence.
 */
public class ContractLicenceAuthorizationService implements AuthorizationService {
	
	private static final Logger LOG = Logger.getLogger(ContractLicenceAuthorizationService.class);

	/** A {@link LicenceService} reference, for looking up requested licence */
	private LicenceService acs = null;
	
	/** The {@link AuthenticatedSubject to be authenticated}  */
	private AuthenticatedSubject subject = null;
	
	/**
	 * Whether to use subject principals only, i.e., main sign-int, as opposed to
	 * searching through all sign-ins for the existence of an enabled licence
	 * for one of the sign-in user-principals.
	 */
	private boolean subjectPrincipalOnly = false;
	
	/**
	 * Whether to only include user-principals during the check, as opposed
	 * to using simply all principals.
	 */
	private boolean userPrincipalsOnly = true;

	/**
	 * Operation map; only the <code>service</code> entry has any actual effect:
	 * it is the service property the licence is required to carry.
	 */
	private Map<String,String> operation = new HashMap<String, String>();

	/** Operand map; only used for logging */
	private Map<String,String> operand = new HashMap<String, String>();

	/**
	 * Set the {@link LicenceService} reference to use to look for licences
	 * ensuring access
	 * @param srv
	 */
	public void setLicenceService(LicenceService srv) {
		LOG.log(Level.DEBUG,  MessageFormat.format("setLicenceService({0})", srv));
		this.acs = srv;
	}
	
	/**
	 * @param value
	 * @see #subjectPrincipalOnly
	 */
	public void setSubjectPrincipalOnly(boolean value) {
		LOG.log(Level.DEBUG,  String.format("setSubjectPrincipalOnly(%s)", value));
		this.subjectPrincipalOnly = value;
	}
	
	/**
	 * @param value
	 * @see #userPrincipalsOnly
	 */
	public void setUserPrincipalsOnly(boolean value) {
		LOG.log(Level.DEBUG,  String.format("setUserPrincipalsOnly(%s)", value));
		this.userPrincipalsOnly = value;
	}
	
	/**
	 * Using {@link #subjectPrincipalOnly} and {@link #userPrincipalsOnly},
	 * determine the set of <code>Principal</code>s to use will searching for
	 * an enabled <code>CONTRACT<code> licence, matching the operation attributes
	 * in question.
	 * @see AuthorizationService#isAuthorized()
	 * @throws AccessControlException Whenever: <ul>
	 * <li>The {@link #subject} does not enjoy an enabled <code>CONTRACT</code> licence</li>
	 * </ul>
	 */
	public boolean isAuthorized() {
		LOG.log(Level.DEBUG, "isAuthorized()");
		boolean allowed = false;
		Set<Principal> principals = new HashSet<Principal>();
		// This branch ignores userPrincipalsOnly and the sign-ins; only the subject's own user
		// principal is checked.
		if(this.subjectPrincipalOnly) {
			// Enquiry: does subject have principal, or is subject itself a principal?
			principals.add(this.subject.getUserPrincipal());
		} else {
			// Enquiry: does any of subject signed in have principal, or are they themselves principals?
			Iterator<SignIn> it = Arrays.asList(this.subject.getSignIns()).iterator();
			while(it.hasNext()) {
				SignIn s = it.next();
				// Each sign-in adds either just its user principal or all of its principals;
				// duplicates collapse in the set.
				if(this.userPrincipalsOnly) {
					principals.add(s.getUserPrincipal());
				} else {
					principals.addAll(s.getPrincipals());
				}
			}			
		}
		// There are principals to check:
		Iterator<Principal> it = principals.iterator();
		while(it.hasNext()) {
			Principal p = it.next();
			// We only care about ACS principals
			if(p instanceof Identity) {
				Identity ident = (Identity)p;
				String callerId = ident.getId();
				try {
					// allowed is overwritten for each identity, so the loop has to stop at the
					// first true; the break below does that.
					allowed = this.checkLicenceAllowed(callerId);
				} catch(RemoteException e) {
					LOG.log(Level.ERROR, "unable to perform licence check", e);
					throw new AccessControlException("You are not allowed to perform this operation");
				}
			} 
			if(allowed) {
				break;
			}
		}
		// An empty principal set also ends here; denial is always an exception, so this method
		// never returns false.
		if(allowed == false) {
			LOG.log(Level.DEBUG, MessageFormat.format("{0} is not allowed to perform operation {1} on {2}", this.subject, this.operation, this.operand));
			throw new AccessControlException("You are not allowed to perform this operation");
		}
		return allowed;
	}
	
    private boolean checkLicenceAllowed(String identityId) throws RemoteException {
    	boolean isAllowed = false;
		SimpleLicenceQuery query = new SimpleLicenceQuery();
		Licence template = query.getQuery();
		// The query matches ENABLED CONTRACT licences of this identity that carry the requested
		// service property; any single match grants access.
		template.setIdentityId(identityId);
		template.setType(LicenceType.CONTRACT.toString());
		template.setState(LicenceState.ENABLED);
		// Without a service entry in the operation map, the property value passed here is null.
		template.addProperty("service", this.operation.get("service"));
				
		Set<Licence> licences = this.acs.query(query);
		if(!licences.isEmpty()) {
			isAllowed = true;
		}
		return isAllowed;
    }	
	
	/** Store the operand; it is only used for logging by this implementation */
	public void setOperand(Map<String, String> operandDesc) {
		LOG.log(Level.DEBUG,  MessageFormat.format("setOperand({0})", operandDesc));
		// Contents are copied, so later changes to the caller's map have no effect here; null just
		// clears the map.
		this.operand.clear();
		if(operandDesc != null) {
			this.operand.putAll(operandDesc);
		}
	}

	/**
	 * Set the operation attributes to match for the series of {@link Licence} 
	 * to check for enabled status.
	 */
	public void setOperation(Map<String, String> operationDesc) {
		LOG.log(Level.DEBUG,  MessageFormat.format("setOperation({0})", operationDesc));
		// Contents are copied; a null argument leaves the operation empty.
		this.operation.clear();
		if(operationDesc != null) {
			this.operation.putAll(operationDesc);
		}
	}

	/**
	 * Set the subject to be authenticated for potential enabled licences.
	 */
	public void setSubject(AuthenticatedSubject subject) {
		LOG.log(Level.DEBUG,  MessageFormat.format("setSubject({0})", subject));
		this.subject = subject;
	}
	
}
