package com.bridatro.acs.api.value.query;

/**
 * Stand-in for the ACS client's resource query axis, which is outside code.
 */
public enum QueryAxis {
	/** a resource and all its ancestors */
	ancestorOrSelf
}
