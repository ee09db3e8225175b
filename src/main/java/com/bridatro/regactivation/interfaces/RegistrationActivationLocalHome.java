/*
 * Local EJB home whose create returns a RegistrationActivationLocal. Unlike the remote home,
 * create declares only CreateException, not RemoteException.
 */
package com.bridatro.regactivation.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface RegistrationActivationLocalHome extends EJBLocalHome {

    public static final String COMP_NAME = "java:comp/env/ejb/RegistrationActivationLocal";
    public static final String JNDI_NAME = "ejb/user/RegistrationActivationLocal";

    public RegistrationActivationLocal create() throws CreateException;

}
