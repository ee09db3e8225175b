package com.bridatro.accesscontrol.api.util;

import com.bridatro.accesscontrol.api.ResourceDiscoveryService;
import com.bridatro.acs.api.value.Resource;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Chains delegates in list order, so each delegate expands what the previous one produced.
 */
public class CompoundResourceDiscoveryService implements ResourceDiscoveryService {
	
	private static final Logger LOG = Logger.getLogger(CompoundResourceDiscoveryService.class);

	/** An ordered List of delegates */
	private List<ResourceDiscoveryService> delegates = null;
	
	public void setDelegates(List<ResourceDiscoveryService> delegates) {
		LOG.log(Level.DEBUG, MessageFormat.format("setDelegates({0})", delegates));
		this.delegates = delegates;
	}
	
	public List<ResourceDiscoveryService> getDelegates() {
		return this.delegates;
	}
	
	/**
	 * No delegates set throws IllegalStateException, but an empty list is allowed and returns the
	 * input resources unchanged.
	 */
	private List<ResourceDiscoveryService> getNonNullDelegates() {
		if(this.delegates == null)  {
			throw new IllegalStateException("CompoundResourceDiscoveryService has no " +
			"delegates");
		} else {
			return Collections.unmodifiableList(this.delegates);
		}
	}
	
/* (non-Javadoc)
 * @see com.bridatro.accesscontrol.api.ResourceDiscoveryService#reset()
 */
	public void reset() throws RemoteException {
		LOG.log(Level.DEBUG, "reset()");
		for(ResourceDiscoveryService f : this.getNonNullDelegates()) {
			f.reset();
		}
	}

/* (non-Javadoc)
 * @see com.bridatro.accesscontrol.api.ResourceDiscoveryService#getResources(com.bridatro.acs.api.value.Resource)
 */
	public Set<Resource> getResources(Resource res) throws RemoteException {
    	LOG.log(Level.DEBUG, MessageFormat.format("getResources({0})", res));
		Set<Resource> set = new HashSet<Resource>();
		set.add(res);
		for(ResourceDiscoveryService f : this.getNonNullDelegates()) {
			Map<Resource,Set<Resource>> expanded = f.getResources(set);
			// Only the latest delegate's output is kept, and only for the resources asked about; if a
			// delegate returns an empty map, every later delegate receives an empty set.
			Set<Resource> found = new HashSet<Resource>();
			for(Resource r : set) {
				Set<Resource> v = expanded.get(r);
				if(v != null) {
					found.addAll(v);
				}
			}
			set = found;
		}
		return Collections.unmodifiableSet(set);
	}

/* (non-Javadoc)
 * @see com.bridatro.accesscontrol.api.ResourceDiscoveryService#getResources(java.util.Set)
 */
	public Map<Resource,Set<Resource>> getResources(Set<Resource> res) throws RemoteException {
    	LOG.log(Level.DEBUG, MessageFormat.format("getResources({0})", res));
		// Seed the resource discovery chain with this set of resources
    	Map<Resource,Set<Resource>> map = new HashMap<Resource,Set<Resource>>();
		for(Resource r : res) {
			Set<Resource> v = new HashSet<Resource>();
			v.add(r);
			map.put(r, v);
		}
		// Bestow the finders with the generated paths, in order to find more 
		for(ResourceDiscoveryService f : this.getNonNullDelegates()) {
			// Expand all resources found at the previous step
			Set<Resource> t = new HashSet<Resource>();
			for(Set<Resource> v : map.values()) {
				t.addAll(v);
			}
			// Generate an updated paths for each resource:
			Map<Resource,Set<Resource>> newPaths = new HashMap<Resource, Set<Resource>>();
			// Every original resource keeps a key even when nothing is found for it, so the
			// result's keys always match the input set.
			for(Resource r : map.keySet()) {
				newPaths.put(r, new HashSet<Resource>());
			}
			// The idea is to go through the new resource mapping returned by
			// the current finder, and:
			// - Check rooted paths in order to find (possibly) new resources 
			//   children of the previous paths
			Map<Resource,Set<Resource>> m = f.getResources(t);
			for( Map.Entry<Resource, Set<Resource>> en : m.entrySet()) {
				Resource key = en.getKey();
				// - For the key, search for it in the previous resource paths
				for ( Map.Entry<Resource, Set<Resource>> v : map.entrySet()) {
					// A found key may sit in several origins' sets and is credited to each.
					// Example: map {A:{x}, B:{x,y}} and delegate result {x:{p}} give {A:{p},
					// B:{p}}.
					if(v.getValue().contains(key)) {
						Resource originKey = v.getKey();
						// - If it is found, add resources to its set of 
						//   likely paths
						newPaths.get(originKey).addAll(en.getValue());
					} 
				}
			}
			// Paths are replaced, not merged: a resource the delegate returns no entry for drops
			// out of its origin's set.
			map = newPaths;
		}
		return Collections.unmodifiableMap(map);
	}
}
