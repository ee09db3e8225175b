package com.bridatro.user;

import java.io.Serializable;
import java.security.Principal;
import java.util.Set;

import javax.security.auth.login.LoginContext;

/**
 * Implementing classes of this interface provide information pertaining to the
 * login of an identity.
 * 
 */
public interface SignIn extends Serializable {
    
    /**
     * Returns the unique system identifier for this SignIn.
     * 
     * @return The internal system identifier.
     */
    String getId();
    
    /**
     * Returns the time that the login was made, as milliseconds since January
     * 1, 1970 UTC.
     * 
     * @return the time of the login.
     */
    long getTime();
    
    /**
     * Retrieves all of the Principals for the JAAS authenticated identity.
     * 
     * @return the set of principals associated with this sign in.
     */
    Set<Principal> getPrincipals();
    
    /**
     * Retrieves all of the Principals that are instances of
     * <code>principalClass</code>.
     * 
     * @param <T>
     *            narrowing the type of the Principal passed as an argument and
     *            returned in the Set
     * @param principalClass
     *            specifies the specific sub-type of Principal to be returned
     * @return a Set of Principals identified by this SignIn.
     */
    <T extends Principal> Set<T> getPrincipals(Class<T> principalClass);
    
    /**
     * Retrieves the authenticated identity's UserPrincipal.  
     * 
     * @return the user Principal.
     */
    Principal getUserPrincipal();
    
    /**
     * Used to determine if the SignIn instance was established by authenticating
     * using a specific AuthenticationFeature.
     *   
     * @param feature the feature to test for.
     * @return true if the SignIn was authenticated using the supplied feature.
     */
    boolean hasFeature(AuthenticationFeature feature);
    
    /**
     * Returns the identifiers used to login to the remote ACS application.
     * 
     * @return a Set of String identifiers identifying any ACS logins.
     */
    Set<String> getAcsLoginIds();
    
    /**
     * Returns the JAAS LoginContext held by this sign-in, as last passed to setLoginContext.
     * Callers needing to end the JAAS session use LoginContext.logout on it.
     */
    LoginContext getLoginContext();
    
    /**
     * Replaces the JAAS LoginContext held by this sign-in. The value is then what getLoginContext
     * returns.
     */
    void setLoginContext(final LoginContext loginContext);
}
