/*
 * An RMI remote lookup of licensable resources. UserAccessService calls the batch form only for
 * items it has not cached yet, and calls reset from its own reset.
 */
package com.bridatro.accesscontrol.api;

import com.bridatro.acs.api.value.Resource;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;

public interface ResourceDiscoveryService extends Remote {
	void reset() throws RemoteException;
	Set<Resource> getResources(Resource resource) throws RemoteException;
	/**
	 * UserAccessService caches each returned value set under the URI of its key.
	 */
	Map<Resource,Set<Resource>> getResources(Set<Resource> resources) throws RemoteException;
}
