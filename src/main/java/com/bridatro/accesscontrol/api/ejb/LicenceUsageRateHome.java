/*
 * EJB home interface: create() yields a LicenceUsageRateRemote, or throws CreateException or
 * RemoteException.
 */
package com.bridatro.accesscontrol.api.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface LicenceUsageRateHome extends EJBHome {

	LicenceUsageRateRemote create() throws CreateException, RemoteException;

}
