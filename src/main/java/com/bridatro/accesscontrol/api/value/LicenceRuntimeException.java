package com.bridatro.accesscontrol.api.value;

/**
 * Wraps any exception that occurs during validation of an identity's licence to access an object or action.
 */
public class LicenceRuntimeException extends RuntimeException {

	public LicenceRuntimeException(final String msg) {
		super(msg);
	}
	
	public LicenceRuntimeException(final String msg, final Throwable cause) {
		super(msg, cause);
	}
	
}
