package com.ingenta.acs.core.values;

import java.io.Serializable;
import java.util.Set;

/**
 * Stand-in for the ACS account value of the same name, which is outside code: a login with its
 * properties.
 */
public class ACSLogin implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final Set<ACSProperty> properties;

	public ACSLogin(String id, Set<ACSProperty> properties) {
		this.id = id;
		this.properties = properties;
	}

	public String getId() {
		return id;
	}

	public Set<ACSProperty> getProperties() {
		return properties;
	}
}
