/*
 * Unchecked exception used for link signing; AuthenticatedLinkGenerator wraps a missing digest
 * algorithm or unsupported charset in it, so callers need no throws clause.
 */
package com.bridatro.authentication.link;

public class AuthenticatedLinkRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	public AuthenticatedLinkRuntimeException() {
		super();
	}
	
	public AuthenticatedLinkRuntimeException(final String message) {
		super(message);
	}
	
	public AuthenticatedLinkRuntimeException(final Throwable cause) {
		super(cause);
	}
	
	public AuthenticatedLinkRuntimeException(final String message, final Throwable cause) {
		super(message, cause);
	}
	

}
