package com.bridatro.acs.api.value;

/**
 * Stand-in for the ACS licence state, which is outside code.
 */
public enum LicenceState {
	ENABLED,
	DISABLED
}
