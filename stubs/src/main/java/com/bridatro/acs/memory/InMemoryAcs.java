package com.bridatro.acs.memory;

import com.bridatro.acs.api.LicenceService;
import com.bridatro.acs.api.ResourceService;
import com.bridatro.acs.api.value.Licence;
import com.bridatro.acs.api.value.Resource;
import com.bridatro.acs.api.value.query.AxisResourceQuery;
import com.bridatro.acs.api.value.query.CombinationLicenceQuery;
import com.bridatro.acs.api.value.query.CombinationResourceQuery;
import com.bridatro.acs.api.value.query.LicenceQuery;
import com.bridatro.acs.api.value.query.QueryAxis;
import com.bridatro.acs.api.value.query.ResourceQuery;
import com.bridatro.acs.api.value.query.SimpleLicenceQuery;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Stand-in for the access control server (ACS), which is outside code: it keeps resources (each
 * with its parent) and licences in memory and evaluates each query against them. Like a remote
 * server, it hands out copies of its licences, so a change reaches it only through updateLicence.
 */
public class InMemoryAcs implements LicenceService, ResourceService {

	private final Map<String, Licence> licences = new HashMap<String, Licence>();
	private final Map<String, Resource> resources = new HashMap<String, Resource>();
	private final Map<String, String> parents = new HashMap<String, String>();

	/** Adds a resource under its id, below the resource with parentId (null for a root). */
	public void addResource(Resource resource, String parentId) {
		resources.put(resource.getId(), resource);
		parents.put(resource.getId(), parentId);
	}

	/** Adds a copy of the licence under its id. */
	public void addLicence(Licence licence) {
		licences.put(licence.getId(), new Licence(licence));
	}

	@Override
	public Set<Licence> query(LicenceQuery query) throws RemoteException {
		Set<Licence> result = new HashSet<Licence>();
		for (Licence l : licences.values()) {
			if (matches(query, l)) {
				result.add(new Licence(l));
			}
		}
		return result;
	}

	private boolean matches(LicenceQuery query, Licence l) throws RemoteException {
		if (query instanceof CombinationLicenceQuery) {
			CombinationLicenceQuery q = (CombinationLicenceQuery) query;
			return q.getIdentityIds().contains(l.getIdentityId()) && q.getResourceIds().contains(l.getResourceId())
					&& q.getStates().contains(l.getState()) && (q.getTypes().isEmpty() || q.getTypes().contains(l.getType()));
		}
		if (query instanceof SimpleLicenceQuery) {
			Licence t = ((SimpleLicenceQuery) query).getQuery();
			boolean b = (t.getIdentityId() == null || t.getIdentityId().equals(l.getIdentityId()))
					&& (t.getType() == null || t.getType().equals(l.getType()))
					&& (t.getState() == null || t.getState() == l.getState());
			for (Map.Entry<String, String> en : t.getProperties().entrySet()) {
				b &= Objects.equals(en.getValue(), l.getProperty(en.getKey()));
			}
			return b;
		}
		throw new RemoteException("unsupported licence query: " + query);
	}

	@Override
	public Licence getLicence(String id) throws RemoteException {
		return new Licence(find(id));
	}

	@Override
	public void updateLicence(Licence licence, String auditId) throws RemoteException {
		find(licence.getId());
		licences.put(licence.getId(), new Licence(licence));
	}

	private Licence find(String id) throws RemoteException {
		Licence l = licences.get(id);
		if (l == null) {
			throw new RemoteException("no licence " + id);
		}
		return l;
	}

	@Override
	public Set<Resource> query(ResourceQuery query) throws RemoteException {
		Set<Resource> result = new HashSet<Resource>();
		if (query instanceof CombinationResourceQuery) {
			CombinationResourceQuery q = (CombinationResourceQuery) query;
			for (Resource r : resources.values()) {
				if (q.getResourceURIs().contains(r.getURI()) && q.getStates().contains(r.getState())) {
					result.add(r);
				}
			}
		} else if (query instanceof AxisResourceQuery && ((AxisResourceQuery) query).getAxis() == QueryAxis.ancestorOrSelf) {
			for (Resource origin : ((AxisResourceQuery) query).getOriginResources()) {
				addAncestorsOrSelf(origin.getId(), result);
			}
		} else {
			throw new RemoteException("unsupported resource query: " + query);
		}
		return result;
	}

	private void addAncestorsOrSelf(String id, Collection<Resource> result) {
		for (String i = id; i != null && resources.containsKey(i); i = parents.get(i)) {
			result.add(resources.get(i));
		}
	}
}
