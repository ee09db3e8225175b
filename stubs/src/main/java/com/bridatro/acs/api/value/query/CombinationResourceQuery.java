package com.bridatro.acs.api.value.query;

import com.bridatro.acs.api.value.ResourceState;

import java.net.URI;
import java.util.Set;

/**
 * Stand-in for the ACS client's resource query by sets of values, which is outside code: the
 * results have one of the URIs and one of the states.
 */
public class CombinationResourceQuery implements ResourceQuery {

	private static final long serialVersionUID = 1L;

	private Set<URI> resourceURIs;
	private Set<ResourceState> states;

	public Set<URI> getResourceURIs() {
		return resourceURIs;
	}

	public void setResourceURIs(Set<URI> resourceURIs) {
		this.resourceURIs = resourceURIs;
	}

	public Set<ResourceState> getStates() {
		return states;
	}

	public void setStates(Set<ResourceState> states) {
		this.states = states;
	}
}
