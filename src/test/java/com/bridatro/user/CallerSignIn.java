/*
 * A fixed sign-in. The id, time and user are set once, the principals are the user plus any others
 * given, features are added with grant, and the login context is the only part that can be set
 * later. The login context is transient, so it is null after deserialisation until set again.
 */
package com.bridatro.user;

import java.security.Principal;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.login.LoginContext;

/**
 * A caller's SignIn, as the web application hands them in: an identity signed in at a given time,
 * with the principals and features the sign-in grants.
 */
public class CallerSignIn implements SignIn {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final long time;
    private final Principal user;
    /**
     * A set, so a principal given twice is held once; the user is always in it.
     */
    private final Set<Principal> principals = new HashSet<Principal>();
    /**
     * Starts empty; only grant adds to it.
     */
    private final Set<AuthenticationFeature> features = EnumSet.noneOf(AuthenticationFeature.class);
    private transient LoginContext loginContext;

    public CallerSignIn(String id, long time, Principal user, Principal... others) {
        this.id = id;
        this.time = time;
        this.user = user;
        principals.add(user);
        for (Principal p : others) {
            principals.add(p);
        }
    }

    /** Grants the feature to this sign-in. */
    public CallerSignIn grant(AuthenticationFeature feature) {
        // Returns this so grants can be chained on the constructor.
        features.add(feature);
        return this;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public Set<Principal> getPrincipals() {
        // Returns the field itself, so a caller's changes alter this sign-in.
        return principals;
    }

    @Override
    public <T extends Principal> Set<T> getPrincipals(Class<T> principalClass) {
        // Builds a new set on each call with only the principals of the given class; changing it
        // does not touch this sign-in.
        Set<T> set = new HashSet<T>();
        for (Principal p : principals) {
            if (principalClass.isInstance(p)) {
                set.add(principalClass.cast(p));
            }
        }
        return set;
    }

    @Override
    public Principal getUserPrincipal() {
        return user;
    }

    @Override
    public boolean hasFeature(AuthenticationFeature feature) {
        return features.contains(feature);
    }

    @Override
    public Set<String> getAcsLoginIds() {
        // Always a new empty set: this sign-in has no ACS login ids.
        return new HashSet<String>();
    }

    @Override
    public LoginContext getLoginContext() {
        return loginContext;
    }

    @Override
    public void setLoginContext(LoginContext loginContext) {
        this.loginContext = loginContext;
    }
}
