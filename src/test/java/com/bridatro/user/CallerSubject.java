/*
 * Fills in AuthenticatedSubject's hooks for tests. The Subject is built from the sign-ins given,
 * the active user is the newest sign-in's user, and each identity's roles map back to it. Logout
 * removes a sign-in by id, while login and choosing the active sign-in throw
 * UnsupportedOperationException. Static helpers expose what init stored, for tests in this
 * package.
 */
package com.bridatro.user;

import java.security.Principal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;

/**
 * A caller's AuthenticatedSubject, as the web application implements it: the Subject holds the
 * principals and SignIns handed in, the newest sign-in's user is the active principal, and each
 * identity's roles map to it.
 */
public class CallerSubject extends AuthenticatedSubject {

    private static final long serialVersionUID = 1L;

    /**
     * The locale the tests expect when no non-guest identity supplies a usable country.
     */
    public static final Locale DEFAULT_LOCALE = Locale.CANADA_FRENCH;

    public CallerSubject(SignIn... signIns) {
        super(subjectOf(signIns));
    }

    /**
     * Merges all sign-ins' principals into one set and stores each sign-in as a public credential,
     * which is where getUserPrincipal looks for them.
     */
    private static Subject subjectOf(SignIn... signIns) {
        Subject s = new Subject();
        for (SignIn signIn : signIns) {
            s.getPrincipals().addAll(signIn.getPrincipals());
            s.getPublicCredentials().add(signIn);
        }
        return s;
    }

    @Override
    protected Principal getUserPrincipal(Subject subject) {
        SignIn newest = null;
        for (SignIn s : subject.getPublicCredentials(SignIn.class)) {
            // The strict > keeps the first sign-in met when two have equal times.
            if (newest == null || s.getTime() > newest.getTime()) {
                newest = s;
            }
        }
        // With no sign-ins there is no user principal.
        return (newest == null) ? null : newest.getUserPrincipal();
    }

    @Override
    protected Map<Role, Set<Principal>> getRoles(Subject subject) {
        Map<Role, Set<Principal>> roles = new HashMap<Role, Set<Principal>>();
        // Only Identity principals count. Each role maps to every identity that has it; for
        // example Administrator maps to {UNI}.
        for (Identity i : subject.getPrincipals(Identity.class)) {
            for (Role r : i.getRoles()) {
                roles.computeIfAbsent(r, k -> new HashSet<Principal>()).add(i);
            }
        }
        return roles;
    }

    @Override
    public SignIn login(String configuration, CallbackHandler cbHandler) {
        throw new UnsupportedOperationException("sign-ins are handed in");
    }

    /** Signs out the SignIn with the id msg. */
    @Override
    public void logout(String msg) {
        // The id is resolved to a sign-in before removal, and refresh runs only after the sign-in
        // is gone.
        removeSignIn(getSignIn(msg));
        refresh();
    }

    @Override
    public void logout(String msg, CallbackHandler cbHandler) {
        // The callback handler is ignored.
        logout(msg);
    }

    @Override
    public void setActiveSignIn(String identityId) {
        throw new UnsupportedOperationException("the newest sign-in is active");
    }

    @Override
    protected Locale getDefaultLocale() {
        return DEFAULT_LOCALE;
    }

    /**
     * These package-level helpers let tests read the values that init stored through protected
     * statics.
     */
    static String guestConfig() {
        return getGuestConfig();
    }

    static Object applicationContext() {
        return getApplicationContext();
    }

    static Object serviceLocator() {
        return getServiceLocator();
    }
}
