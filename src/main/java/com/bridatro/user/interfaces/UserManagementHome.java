/*
 * EJB home for UserManagement. create() returns a remote instance, and the two constants hold the
 * component-environment and JNDI names used to look the home up.
 */
package com.bridatro.user.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface UserManagementHome extends EJBHome {
    
    public static final String COMP_NAME = "java:comp/env/ejb/UserManagement";
    
    public static final String JNDI_NAME = "ejb/user/UserManagement";
    
    public UserManagement create() throws CreateException, RemoteException;
    
}
