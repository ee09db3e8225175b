package com.bridatro.acs.api.value;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for the ACS licence value, which is outside code: an identity's licence on a resource,
 * with a type (a LicenceType name), a state and String properties. The ACS hands back fresh copies
 * that callers keep in sets, so equality goes by value.
 */
public class Licence implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String identityId;
	private String resourceId;
	private String type;
	private LicenceState state;
	private Map<String, String> properties = new HashMap<String, String>();

	public Licence() {
	}

	/** Copies every field of the other licence. */
	public Licence(Licence other) {
		id = other.id;
		identityId = other.identityId;
		resourceId = other.resourceId;
		type = other.type;
		state = other.state;
		properties.putAll(other.properties);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIdentityId() {
		return identityId;
	}

	public void setIdentityId(String identityId) {
		this.identityId = identityId;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public LicenceState getState() {
		return state;
	}

	public void setState(LicenceState state) {
		this.state = state;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	public void addProperty(String name, String value) {
		properties.put(name, value);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Licence)) {
			return false;
		}
		Licence other = (Licence) o;
		return Objects.equals(id, other.id) && Objects.equals(identityId, other.identityId)
				&& Objects.equals(resourceId, other.resourceId) && Objects.equals(type, other.type)
				&& state == other.state && properties.equals(other.properties);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, identityId, resourceId, type, state, properties);
	}

	@Override
	public String toString() {
		return "Licence[" + id + "," + identityId + "," + resourceId + "," + type + "," + state + "," + properties + "]";
	}
}
