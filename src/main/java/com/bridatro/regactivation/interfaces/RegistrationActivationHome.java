/*
 * Remote EJB home for the registration activation bean, whose create returns a
 * RegistrationActivationRemote. COMP_NAME holds the component-environment name and JNDI_NAME the
 * global name.
 */
package com.bridatro.regactivation.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface RegistrationActivationHome extends EJBHome {

    public static final String COMP_NAME = "java:comp/env/ejb/RegistrationActivation";
    public static final String JNDI_NAME = "ejb/user/RegistrationActivation";

    public RegistrationActivationRemote create() throws CreateException, RemoteException;

}
