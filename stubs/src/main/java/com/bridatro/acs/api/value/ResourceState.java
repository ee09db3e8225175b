package com.bridatro.acs.api.value;

/**
 * Stand-in for the ACS resource state, which is outside code.
 */
public enum ResourceState {
	ENABLED,
	DISABLED
}
