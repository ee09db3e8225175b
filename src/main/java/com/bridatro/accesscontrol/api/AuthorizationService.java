/*
 * Declares an authorization check: the subject, operation and operand are each set separately,
 * then isAuthorized answers with no arguments.
 */
package com.bridatro.accesscontrol.api;

import com.bridatro.user.AuthenticatedSubject;

import java.util.Map;

public interface AuthorizationService {
	void setSubject(AuthenticatedSubject subj);
	void setOperation(Map<String, String> operation);
	void setOperand(Map<String, String> operand);
	boolean isAuthorized();
}
