/*
 * An RMI remote lookup of an item's named properties. UserAccessService caches one map per item
 * URI and hands it to its licence filters.
 */
package com.bridatro.accesscontrol.api;

import java.net.URI;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

public interface LicencingPropertiesDiscoveryService extends Remote {
	Map<String,Object> getProperties(URI itemId) throws RemoteException;
}
