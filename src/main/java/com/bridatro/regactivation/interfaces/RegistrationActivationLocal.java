/*
 * Local EJB view of the registration activation service. It redeclares every RegistrationActivator
 * method with the same arguments but drops RemoteException from each throws clause, as EJB local
 * interfaces require. It also adds EJBLocalObject, so in-container callers get the same operations
 * without remote exceptions.
 */
package com.bridatro.regactivation.interfaces;

import com.ingenta.acs.core.values.ACSIdentity;
import com.bridatro.regactivation.MismatchedIdentityTypeException;
import com.bridatro.regactivation.NoSuchIdentityException;
import com.bridatro.regactivation.RegistrationActivationRuntimeException;
import com.bridatro.user.Identity;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBLocalObject;

public interface RegistrationActivationLocal extends RegistrationActivator,EJBLocalObject{

	@Override
	void updateAutoRegistrationProperty(List<String> etoken) throws RegistrationActivationRuntimeException;

	@Override
	Collection<Identity> findPendingRegistrations(int age) throws RegistrationActivationRuntimeException;

	@Override
	void linkIdentifiedRegistrations() throws RegistrationActivationRuntimeException;

	@Override
	List<String> findResourceTitles(String accessRef) throws RegistrationActivationRuntimeException;

	@Override
	Identity getIdentity(String id) throws RegistrationActivationRuntimeException;

	/**
	 * The checked MismatchedIdentityTypeException is kept when RemoteException is dropped, so
	 * local callers must still handle it.
	 */
	@Override
	ACSIdentity linkOrMergeIdentities(Identity master, Identity subordinate) throws RegistrationActivationRuntimeException, MismatchedIdentityTypeException;
	
	@Override
	ACSIdentity createLogin(Identity identity, Map<String, String> userDetails) throws RegistrationActivationRuntimeException;

	/**
	 * The arguments are the property value first and the property name second; both are String, so
	 * a swapped call still compiles. Unlike getIdentity(String id), this overload also declares
	 * NoSuchIdentityException.
	 */
	@Override
	Identity getIdentity(String propertyValue, String propertyName) throws RegistrationActivationRuntimeException, NoSuchIdentityException;

	/**
	 * Elements are raw Map, so the keys and values read from each licence map are untyped.
	 */
	@Override
	List<Map> findLicences(String userId) throws RegistrationActivationRuntimeException;

}
