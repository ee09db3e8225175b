package com.ingenta.acs.core.values;

import java.io.Serializable;

/**
 * Stand-in for the ACS account value of the same name, which is outside code: one named property
 * of an ACS login.
 */
public class ACSProperty implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String value;

	public ACSProperty(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
