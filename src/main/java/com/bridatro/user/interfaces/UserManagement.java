/*
 * Remote EJB interface for managing user accounts. It registers and updates users from person,
 * attribute and preference maps; creates, approves, rejects and deletes logins; and finds
 * identities by type, key and value. Every method can throw RemoteException, as EJB remote calls
 * require. Clients get an instance through UserManagementHome.create().
 */
package com.bridatro.user.interfaces;

import com.ingenta.acs.core.values.ACSIdentity;
import com.ingenta.acs.core.values.ACSLogin;
import com.bridatro.regactivation.NoSuchIdentityException;
import com.bridatro.user.Identity;
import com.bridatro.user.UserManagementException;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBObject;

public interface UserManagement extends EJBObject {
    
    ACSLogin registerUser(final String userId, final String password, final String role, Map person, Map userAttrs, final Map userpref) throws UserManagementException, RemoteException;
    
    ACSLogin updateUser(final String userId, final String oldPassword, final String newPassword, Map person, Map userAttrs, Map userpref) throws UserManagementException, RemoteException;
    
    ACSIdentity updateUser(final ACSIdentity identity) throws UserManagementException, RemoteException;
    
    /**
     * createLogin is overloaded. This form takes an ACS identity and a raw attribute map, while
     * the other takes this package's Identity and a map of string attributes.
     */
    ACSLogin createLogin(final String userId, final Map attributes, final ACSIdentity identity) throws UserManagementException, RemoteException;
    
    boolean deregisterUser(final Set defaultProfiles) throws UserManagementException, RemoteException;
    
    Identity findIdentity(final String type, final String key, final String value) throws UserManagementException, NoSuchIdentityException, RemoteException;
    
    ACSLogin createLogin(final String userId, final Map<String, String> attributes, final Identity identity) throws UserManagementException, RemoteException;
    
    boolean deleteLogin(final String login, final boolean year) throws UserManagementException, RemoteException;
    
    /**
     * approveLogin and rejectLogin declare no UserManagementException, so RemoteException is the
     * only checked exception they can throw.
     */
    ACSLogin approveLogin(final ACSLogin login, final String comment) throws RemoteException;
    
    ACSLogin rejectLogin(final ACSLogin login, final String reason, final String comment) throws RemoteException;
    
}
