/*
 * Declares the registration activation operations shared by the remote and local bean views. Every
 * method declares RemoteException, so RegistrationActivationRemote inherits them unchanged while
 * RegistrationActivationLocal narrows the throws clauses. The operations cover pending
 * registrations by age, linking registrations, resource titles, identity lookup, linking or
 * merging identities, login creation and licence listing.
 */
package com.bridatro.regactivation.interfaces;

import com.ingenta.acs.core.values.ACSIdentity;
import com.bridatro.regactivation.MismatchedIdentityTypeException;
import com.bridatro.regactivation.NoSuchIdentityException;
import com.bridatro.regactivation.RegistrationActivationRuntimeException;
import com.bridatro.user.Identity;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface RegistrationActivator {

	public void updateAutoRegistrationProperty(List<String> etoken) throws RegistrationActivationRuntimeException, RemoteException;

	public Collection<Identity> findPendingRegistrations(int age) throws RegistrationActivationRuntimeException, RemoteException;

	public void linkIdentifiedRegistrations() throws RegistrationActivationRuntimeException, RemoteException;

	public List<String> findResourceTitles(String accessRef) throws RegistrationActivationRuntimeException, RemoteException;

	public Identity getIdentity(String id) throws RegistrationActivationRuntimeException, RemoteException;

	/**
	 * The master identity comes first and the subordinate second, and the result is an
	 * ACSIdentity. MismatchedIdentityTypeException is the checked exception, besides
	 * RemoteException, that callers of this method must handle.
	 */
	public ACSIdentity linkOrMergeIdentities(Identity master, Identity subordinate) throws RegistrationActivationRuntimeException, MismatchedIdentityTypeException, RemoteException;

	public ACSIdentity createLogin(Identity identity, Map<String, String> userDetails) throws RegistrationActivationRuntimeException, RemoteException;

	/**
	 * The value comes before the name; since both are String, swapping them is not caught by the
	 * compiler.
	 */
	public Identity getIdentity(String propertyValue, String propertyName ) throws RegistrationActivationRuntimeException, NoSuchIdentityException, RemoteException;

	public List<Map> findLicences(String userId) throws RegistrationActivationRuntimeException, RemoteException;

}
