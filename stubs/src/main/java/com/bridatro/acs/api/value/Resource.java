package com.bridatro.acs.api.value;

import java.io.Serializable;
import java.net.URI;
import java.util.Objects;

/**
 * Stand-in for the ACS resource value, which is outside code. It is a map key in several places,
 * so equality goes by id, URI and state.
 */
public class Resource implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private URI uri;
	private ResourceState state;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public URI getURI() {
		return uri;
	}

	public void setURI(URI uri) {
		this.uri = uri;
	}

	public ResourceState getState() {
		return state;
	}

	public void setState(ResourceState state) {
		this.state = state;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Resource)) {
			return false;
		}
		Resource other = (Resource) o;
		return Objects.equals(id, other.id) && Objects.equals(uri, other.uri) && state == other.state;
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, uri, state);
	}

	@Override
	public String toString() {
		return "Resource[" + id + "," + uri + "," + state + "]";
	}
}
