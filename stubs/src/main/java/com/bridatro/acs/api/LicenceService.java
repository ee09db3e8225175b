package com.bridatro.acs.api;

import com.bridatro.acs.api.value.Licence;
import com.bridatro.acs.api.value.query.LicenceQuery;

import java.rmi.RemoteException;
import java.util.Set;

/**
 * Stand-in for the ACS client's licence service, which is outside code. Each call reaches the
 * access control server and can fail with RemoteException.
 */
public interface LicenceService {

	/** @return the licences that match the query */
	Set<Licence> query(LicenceQuery query) throws RemoteException;

	/** @return the licence with that id */
	Licence getLicence(String id) throws RemoteException;

	/** Stores the licence under its id. */
	void updateLicence(Licence licence, String auditId) throws RemoteException;
}
