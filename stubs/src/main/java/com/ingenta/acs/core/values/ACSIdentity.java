package com.ingenta.acs.core.values;

import java.io.Serializable;
import java.util.Map;

/**
 * Stand-in for the ACS account value of the same name, which is outside code: an identity whose
 * type is "PERSON", "GROUP", "GUEST" or another ACS type.
 */
public class ACSIdentity implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String name;
	private final String type;
	private final Map<String, String> propertyMap;

	public ACSIdentity(String id, String name, String type, Map<String, String> propertyMap) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.propertyMap = propertyMap;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public Map<String, String> getPropertyMap() {
		return propertyMap;
	}
}
