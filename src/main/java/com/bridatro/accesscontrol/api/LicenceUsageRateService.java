/*
 * An RMI remote interface that checks a licence's usage by licence id and disables or enables it;
 * every call can throw RemoteException.
 */
package com.bridatro.accesscontrol.api;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

public interface LicenceUsageRateService extends Remote {
	public Date checkUsage(String licenceId) throws RemoteException;
	public void disableLicence(String licenceId) throws RemoteException;
	public void enableLicence(String licenceId) throws RemoteException;
}
