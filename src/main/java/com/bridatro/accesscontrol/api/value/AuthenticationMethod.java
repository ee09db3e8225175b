package com.bridatro.accesscontrol.api.value;

/**
 * Represents the method of authentication of a {@link Login}
 */
public enum AuthenticationMethod {

	password, 
	ipAddress, 
	referer, 
	signedLink,
	external,
	/**
	 * Represents the asserted authentication identity name.
	 */
	asserted;
	
}
