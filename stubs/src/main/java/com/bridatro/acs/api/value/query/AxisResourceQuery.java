package com.bridatro.acs.api.value.query;

import com.bridatro.acs.api.value.Resource;

import java.util.Set;

/**
 * Stand-in for the ACS client's resource query along an axis of the resource tree, which is
 * outside code: the results are the resources on that axis from each origin resource.
 */
public class AxisResourceQuery implements ResourceQuery {

	private static final long serialVersionUID = 1L;

	private Set<Resource> originResources;
	private QueryAxis axis;

	public Set<Resource> getOriginResources() {
		return originResources;
	}

	public void setOriginResources(Set<Resource> originResources) {
		this.originResources = originResources;
	}

	public QueryAxis getAxis() {
		return axis;
	}

	public void setAxis(QueryAxis axis) {
		this.axis = axis;
	}
}
