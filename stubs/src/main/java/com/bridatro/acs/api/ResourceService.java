package com.bridatro.acs.api;

import com.bridatro.acs.api.value.Resource;
import com.bridatro.acs.api.value.query.ResourceQuery;

import java.rmi.RemoteException;
import java.util.Set;

/**
 * Stand-in for the ACS client's resource service, which is outside code. Each call reaches the
 * access control server and can fail with RemoteException.
 */
public interface ResourceService {

	/** @return the resources that match the query */
	Set<Resource> query(ResourceQuery query) throws RemoteException;
}
