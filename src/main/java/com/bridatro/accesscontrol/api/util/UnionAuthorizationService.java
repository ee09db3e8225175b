package com.bridatro.accesscontrol.api.util;

import com.bridatro.accesscontrol.api.AuthorizationService;
import com.bridatro.user.AuthenticatedSubject;

import java.security.AccessControlException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * An union authorization service will pass whenever at least oneof its 
 * delegates passes the security test.
 */
public class UnionAuthorizationService implements AuthorizationService {
	
	private static final Logger LOG = Logger.getLogger(UnionAuthorizationService.class);
	
	private AuthenticatedSubject subject = null;
	private Map<String,String> operationDesc = new HashMap<String,String>();
	private Map<String,String> operandDesc = new HashMap<String,String>();
	
	/** Stores the list of delegates */
	private Set<AuthorizationService> delegates = null;
	
	{
		// setDelegates copies into this set, so iteration order is that of a HashSet, not the
		// caller's order.
		delegates = new HashSet<AuthorizationService>();	
	}
	
	/**
	 * Set the delegates list
	 * @param delegates The delegates to replace existing ones with
	 */
	public void setDelegates(Set<AuthorizationService> delegates) {
		LOG.log(Level.DEBUG, MessageFormat.format("setDelegates({0})", delegates));
		// A null argument throws NullPointerException from addAll after the existing delegates
		// have been cleared.
		this.delegates.clear();
		this.delegates.addAll(delegates);		
	}
	
	public boolean isAuthorized() {
		LOG.log(Level.DEBUG, "isAuthorized()");
		boolean auth = false;
		AccessControlException first = null;
		// An empty delegate set is treated as a configuration error, not as a denial.
		if(this.delegates.isEmpty()) {
			throw new IllegalStateException("no delegates have been configured");
		} else {
			Iterator<AuthorizationService> it = this.delegates.iterator();
			// Every delegate runs, even after one grants. A throw or a plain false return leaves an
			// earlier grant in place.
			while(it.hasNext()){ 
				AuthorizationService d = it.next();
				d.setSubject(this.subject);
				d.setOperation(this.operationDesc);
				d.setOperand(this.operandDesc);
				// AccessController exception is allowed to throw, if not allowed;
				// otherwise, will do
				try {
					auth |= d.isAuthorized();
				} catch(AccessControlException e) {
					LOG.log(Level.DEBUG, MessageFormat.format("Delegate {0} does not allow operation", d));
					// Only the first denial is kept and rethrown, and which one is first depends
					// on set order.
					if(first==null) {
						first = e;
					}
				}
			}
		}
			
		if(auth == false) {
			LOG.log(Level.DEBUG, "no delegate allowed the operation");
			throw (first != null) ? first : new AccessControlException("no delegate allowed the operation");
		}
		return true;
	}

	public void setOperand(Map<String, String> operandDesc) {
		LOG.log(Level.DEBUG, MessageFormat.format("setOperand({0})", operandDesc));
		// Stored by reference and handed as-is to every delegate.
		this.operandDesc = operandDesc;
	}

	public void setOperation(Map<String, String> operationDesc) {
		LOG.log(Level.DEBUG, MessageFormat.format("setOperation({0})", operationDesc));
		this.operationDesc = operationDesc;
	}

	public void setSubject(AuthenticatedSubject subject) {
		LOG.log(Level.DEBUG, MessageFormat.format("setSubject({0})", subject));
		this.subject = subject;
	}

}
