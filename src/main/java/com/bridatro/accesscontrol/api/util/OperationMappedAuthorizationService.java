package com.bridatro.accesscontrol.api.util;

import com.bridatro.accesscontrol.api.AuthorizationService;
import com.bridatro.user.AuthenticatedSubject;

import java.security.AccessControlException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Picks one delegate by the operation value stored under propertyName and leaves the decision to
 * it.
 */
public class OperationMappedAuthorizationService implements AuthorizationService {

	private static final Logger LOG = Logger.getLogger(OperationMappedAuthorizationService.class);
	
	/** 
	 * The key name that will hold the value to match {@link #services} keys
	 * against. 
	 */
	private String propertyName = null;
	
	/** The set of delegates to go through */
	private Map<String,AuthorizationService> services = null;
	
	{
		// setMapping replaces this map, so a null mapping makes isAuthorized throw
		// NullPointerException.
		this.services = new HashMap<String, AuthorizationService>();
	}
	
	/** Authenticated subject instance */
	private AuthenticatedSubject subject = null;
	
	/** The services operation parameter */
	private Map<String,String> operation = null;
	{
		this.operation = new HashMap<String, String>();
	}
	
	/** The services operand parameter */
	private Map<String,String> operand = null;
	{
		this.operand = new HashMap<String, String>();
	}
	
	public OperationMappedAuthorizationService() {
		super();
	}

	/**
	 * Set the operation key whose value selects the delegate.
	 * @param name
	 */
	public void setPropertyName(String name) {
		LOG.log(Level.DEBUG, MessageFormat.format("setPropertyName({0})", name));
		this.propertyName = name;
	}
	
	/**
	 * Set the associative set of services: the property value issued through 
	 * {@link #setOperation(Map)} is added to {@link #operation} under the 
	 * name pointed to by this instance field {@link #propertyName}. The 
	 * corresponding {@link AuthorizationService} instance is then selected,
	 * and its {@link AuthorizationService#isAuthorized()} checked, by passing
	 * to it the services operation and operand parameters.
	 * @param mapping
	 */
	public void setMapping(Map<String,AuthorizationService> mapping) {
		if(LOG.isDebugEnabled()) {
			LOG.log(Level.DEBUG, MessageFormat.format("setMapping({0})", mapping));
		}
		// The given map is kept by reference, unlike the operation and operand maps, which are
		// copied.
		this.services = mapping;
	}
	
	public boolean isAuthorized() {
		LOG.log(Level.DEBUG, "isAuthorized()");
		boolean auth = false;
		// No delegate for the selected value means the request is denied below.
		AuthorizationService d = services.get(operation.get(this.propertyName));
		if(d != null) {
			d.setSubject(this.subject);
			// The delegate receives this instance's own maps, not copies, so a delegate that
			// stores them sees later setOperation and setOperand calls here.
			d.setOperation(this.operation);
			d.setOperand(this.operand);
			// AccessController exception is allowed to throw, if not allowed;
			// otherwise, will do
			auth = d.isAuthorized();
		} 
		// Reached when no delegate was found or the delegate returned false.
		if(auth == false) {
			LOG.log(Level.DEBUG, "no delegate allowed the operation");
			throw new AccessControlException("You are not allowed to perform this operation");
		}
		return auth;
	}
	
	public void setOperand(Map<String, String> operandDesc) {
		LOG.log(Level.DEBUG, MessageFormat.format("setOperand({0})", operandDesc));
		this.operand.clear();
		if(operandDesc != null) {
			this.operand.putAll(operandDesc);
		}
	}
	
	public void setOperation(Map<String, String> operationDesc) {
		LOG.log(Level.DEBUG, MessageFormat.format("setOperation({0})", operationDesc));
		this.operation.clear();
		if(operationDesc != null) {
			this.operation.putAll(operationDesc);
		}
	}
	public void setSubject(AuthenticatedSubject subject) {
		LOG.log(Level.DEBUG, MessageFormat.format("setSubject({0})", subject));
		this.subject = subject;
	}

}
