package com.bridatro.acs.api.value.query;

import com.bridatro.acs.api.value.LicenceState;

import java.util.Date;
import java.util.Set;

/**
 * Stand-in for the ACS client's licence query by sets of values, which is outside code: the
 * results have one of the identity ids, one of the resource ids, one of the states and one of the
 * types, where no types means any type. The date is kept and plays no part here.
 */
public class CombinationLicenceQuery implements LicenceQuery {

	private static final long serialVersionUID = 1L;

	private Date date;
	private Set<String> identityIds;
	private Set<String> resourceIds;
	private Set<LicenceState> states;
	private Set<String> types;

	public void setDate(Date date) {
		this.date = date;
	}

	public Set<String> getIdentityIds() {
		return identityIds;
	}

	public void setIdentityIds(Set<String> identityIds) {
		this.identityIds = identityIds;
	}

	public Set<String> getResourceIds() {
		return resourceIds;
	}

	public void setResourceIds(Set<String> resourceIds) {
		this.resourceIds = resourceIds;
	}

	public Set<LicenceState> getStates() {
		return states;
	}

	public void setStates(Set<LicenceState> states) {
		this.states = states;
	}

	public Set<String> getTypes() {
		return types;
	}

	public void setTypes(Set<String> types) {
		this.types = types;
	}
}
