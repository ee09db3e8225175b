package com.bridatro.user;

import com.ingenta.util.ServiceLocator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.Principal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;

/**
 * This class encapsulates the information and functionality associated with an
 * authenticated user in the form of a JAAS <code> Subject </code>. This class
 * is stateful.</p>
 * <p>
 * <b> Subclasses must ensure that general execution environment security is
 * preserved when using these functional methods. For example, if the user is
 * not authorised to change passwords then a second check must be made prior to
 * the execution of the password change functional method.</b>
 */
public abstract class AuthenticatedSubject implements Serializable
{

    public static final String SESSION_ATTR = "user.AuthenticatedSubject";
    public static final String GUEST_JAAS_CONFIG = "com.bridatro.authentication.login.GuestJaasConfig";

    /**
     * Orders SignIns by getTime, oldest first.
     */
    private static final Comparator<SignIn> SIGN_IN_TIME_COMPARATOR = new Comparator<SignIn>()
    {
        @Override
        public int compare(SignIn s1, SignIn s2)
        {
            // Math.signum maps the long difference to -1, 0 or 1 before narrowing to int. Casting
            // diff directly would truncate: a difference of 5,000,000,000 cast to int keeps only
            // its low 32 bits, giving 705032704 rather than a large positive value.
            long diff = s1.getTime() - s2.getTime();
            return (int)Math.signum(diff);
        }
    };

    /**
     * Zero-length, so sharing one instance is harmless. toArray allocates a correctly sized array
     * whenever there are elements.
     */
    private static final SignIn[] EMPTY_SIGN_IN_ARRAY = new SignIn[0];

    /**
     * Static state set once by init and shared by every instance. Until init runs, the three
     * protected getters return null.
     */
    private static String jaasGuest = null;
    private static ApplicationContext springCtx = null;
    private static ServiceLocator srv = null;


    /**
     * Per-thread identity to be used when auditing changes to user account data.
     *
     * @see com.bridatro.user.AuthenticatedSubject#getAuditIdentity
     */
    private static ThreadLocal<String> auditIdentity = new ThreadLocal<String>();

    /**
     * Transient, so it is rebuilt in readObject. Field initialisers do not run on deserialisation.
     */
    private transient Logger LOG = Logger.getLogger(getClass());

    // Subject to be authenticated
    private Subject _subject = null;

    // Currently active user Principal
    private Principal _user = null;

    // Map of Role-based grouped Principals
    private Map<Role, Set<Principal>> _roles = null;

    /**
     * Installs jaas configuration name and internal service locator.
     */
    public static void init(ServletContext sctx, ServiceLocator loc)
    {
        Logger log = Logger.getLogger(AuthenticatedSubject.class);
        log.log(Level.INFO, "init");
        // Null if the init parameter is absent.
        jaasGuest = sctx.getInitParameter(GUEST_JAAS_CONFIG);
        // Literal key under which Spring stores the root web application context. It is null if no
        // root context was loaded.
        springCtx = (ApplicationContext)sctx.getAttribute("org.springframework.web.context.WebApplicationContext.ROOT");
        srv = loc;
        log.log(Level.INFO, "AuthenticatedSubject has been initialised");
    }

    /**
     * Obtains the <code> AuthenticatedSubject </code> associated with the
     * <code> session </code>.
     *
     * @return <code> AuthenticatedSubject </code> if attached to session or
     * <code> null </code>.
     */
    public static AuthenticatedSubject getAuthenticatedSubject(HttpSession session)
    {
        // session must be non-null. The id is read even when DEBUG is off.
        Logger.getLogger(AuthenticatedSubject.class).log(Level.DEBUG,
                MessageFormat.format("getAuthenticatedSubject({0})", session.getId()));
        Object o = session.getAttribute(SESSION_ATTR);
        // Returns null both when the attribute is absent and when it holds another type.
        return (o instanceof AuthenticatedSubject)
                ? (AuthenticatedSubject)o
                : (null);
    }

    /**
     * Set the identity to be used for audit information.
     */
    public static void setAuditIdentity(String identityId)
    {
        Logger.getLogger(AuthenticatedSubject.class).log(Level.DEBUG,
                MessageFormat.format("setAuditIdentity({0})", identityId));
        auditIdentity.set(identityId);
    }

    /**
     * Get the identity to be used for audit information.
     */
    public static String getAuditIdentity()
    {
        return auditIdentity.get();
    }


    protected static final String getGuestConfig()
    {
        return jaasGuest;
    }

    protected static final ApplicationContext getApplicationContext()
    {
        return springCtx;
    }

    protected static final ServiceLocator getServiceLocator()
    {
        return srv;
    }

    /**
     * Creates a new <code> Subject </code> to be associated with the user and
     * refreshed.
     */
    protected AuthenticatedSubject()
    {
        this(new Subject());
    }

    /**
     * Assumes a <code> Subject </code> to be used and refreshes.
     */
    protected AuthenticatedSubject(Subject subject)
    {
        // refresh runs the abstract getUserPrincipal and getRoles during construction, before
        // subclass fields are initialised. Implementations must not rely on their own instance
        // state.
        _subject = subject;
        refresh();
    }

    /**
     * Writes the public SignIn credentials on serialisation.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // Order matters: readObject reads the default fields first and then this set.
        out.defaultWriteObject();

        // A Subject's serialised form carries its principals but not its credentials. The SignIns
        // are therefore written separately, copied into a plain HashSet.
        Set<SignIn> set = new HashSet<SignIn>(_subject.getPublicCredentials(SignIn.class));

        out.writeObject(set);
    }

    /**
     * Restores the public SignIn credentials on deserialisation.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // Must precede any logging during deserialisation, since the transient field is null at
        // this point.
        LOG = Logger.getLogger(getClass().getName());
        in.defaultReadObject();

        Set<SignIn> set = (Set<SignIn>)in.readObject();
        // Merges the SignIns into the credential set of the Subject just restored by
        // defaultReadObject.
        _subject.getPublicCredentials().addAll(set);
    }

    @Override
    public String toString()
    {
        // Requires _roles to be non-null, as refresh guarantees.
        return MessageFormat.format("[{0}:\n\tSubject={1}\n\tUserPrincipal={2}\n\tRoles={3}\n]",
                getClass().getName(), _subject, _user, _roles.keySet());
    }

    /**
     * Implemented by subclass according to exact authentication specifics.
     */
    protected abstract Principal getUserPrincipal(Subject subject);

    /**
     * Implemented by subclass according to exact authentication specifics.
     */
    protected abstract Map<Role, Set<Principal>> getRoles(Subject subject);

    /**
     * Returns the currently active user <code> Principal </code>.
     *
     * @see com.bridatro.user.Identity
     */
    public Principal getUserPrincipal()
    {
        return _user;
    }

    /**
     * Assumes <code role= 'role' /> to be a valid {@link Role Role} name. 
     *
     * @see #isUserInRole( com.bridatro.user.Role )
     */
    public final boolean isUserInRole(String role)
    {
        return isUserInRole(Role.valueOf(role));
    }

    /**
     * Determines whether the current active primary <code> Identity
     * </code> has the specified <code> role </code>.
     *
     * @param role
     * @return
     */
    public final boolean isUserInRole(Role role)
    {
        // True when the role is a key in the map, even if its principal set is empty.
        return _roles.containsKey(role);
    }

    /**
     * Determines whether a <code> Principal </code> is in fact now associated
     * with a <code> Role </code>.
     *
     * @param role
     * @param principal
     * @return
     */
    public final boolean isUserInRole(Role role, Principal principal)
    {
        if(LOG.isDebugEnabled()) {
            LOG.log(Level.DEBUG, MessageFormat.format("isUserInRole({0},{1}", role, ((principal == null) ? (null) : (principal.getName()))));
            if(principal instanceof Identity) {
                LOG.log(Level.DEBUG, "Identity roles = " + ((Identity)principal).getRoles());
            }
        }
        // A role missing from the map means false, never an exception.
        Set<Principal> principals = _roles.get(role);
        return (principals == null) ? (false) : (principals.contains(principal));
    }

    /**
     * Determines whether the <code> SignIn </code> associated with the
     * <code> principal </code> has been granted <code> feature </code>.
     */
    public final boolean hasFeature(Principal principal, AuthenticationFeature feature)
    {
        SignIn signIn = getSignIn(principal);
        return (signIn == null) ? (false) : (signIn.hasFeature(feature));
    }

    /**
     * Gets all <Code> Principal </code>s.
     */
    public final Set<Principal> getPrincipals()
    {
        // Read-only view backed by the Subject's own set, so it reflects later logins and
        // removals.
        return Collections.unmodifiableSet(_subject.getPrincipals());
    }

    /**
     * Gets <code> Principal </code>s of the specified class
     */
    public final <T extends Principal> Set<T> getPrincipals(Class<T> clazz)
    {
        return Collections.unmodifiableSet(_subject.getPrincipals(clazz));
    }

    /**
     * Gets the current primary <code> Identity </code> to use.
     *
     * @return Subject's <Code> Identity </code> or <code> null </code> is an
     * Identity is not assigned.
     * @see com.bridatro.user.Identity
     */
    public final Identity getPrimaryIdentity()
    {
        // Null when the active principal is absent or is not an Identity.
        return (_user instanceof Identity) ? ((Identity)_user) : (null);
    }

    /**
     * Determines whether the current primary <code> Identity </code> is of the
     * specified type.
     */
    public final boolean isPrimaryIdentity(Class clazz)
    {
        // clazz must be non-null. A null _user gives false.
        return clazz.isInstance(_user);
    }
    
    /**
     * This method can be used to get a set of all {@link Identity Identities} that 
     * have been authenticated.  It will invoke the similar method with parameter
     * <code> Identity.class </code>
     * 
     * @return Set of Identities from the principals set
     * @see java.util.Set
     * 
     */
    public Set<Identity> getIdentities ()
    {
    	return getPrincipals(Identity.class);
    }

    /**
     * Gets a set of <code> Principal </code>s associated with a
     * <code> Role </code>.
     */
    public final Set<Principal> getPrincipals(Role role)
    {
        // Unknown roles yield an empty set rather than null.
        Set<Principal> principals = _roles.get(role);
        if(principals == null) {
            principals = Collections.emptySet();
        }
        return Collections.unmodifiableSet(principals);
    }

    public Set<Identity> getIdentities(Role role)
    {
        Set<Principal> principals = getPrincipals(role);
        Set<Identity> identities = new HashSet<Identity>();
        for(Principal p : principals) {
            if(p instanceof Identity) {
                identities.add((Identity)p);
            }
            else {
                // Non-Identity principals are skipped, not returned, so the result can be smaller
                // than getPrincipals(role).
                LOG.log(Level.WARN, MessageFormat.format("Subject contains a Principal {0} in role {1} that is not an Identity", p, role));
            }
        }
        return Collections.unmodifiableSet(identities);
    }

    /**
     * Attempts to login the subject.
     */
    public abstract SignIn login(String configuration, CallbackHandler cbHandler)
            throws LoginException;

    /**
     * Attempts to log out the subject.
     *
     * @param msg is an optional parameter naming the
     * <code> SignIn </code> to logout a single sign-in.
     * @see com.bridatro.user.SignIn
     */
    public abstract void logout(String msg);

    /**
     * Attempts to log out the subject.
     *
     * @param msg is an optional parameter naming the
     * <code> SignIn </code> to logout a single sign-in.
     */
    public abstract void logout(String msg, CallbackHandler cbHandler);

    /**
     * Gets an array of <code> SignIn </code>s that are associated with the
     * <code> Subject </code> as public credentials.
     *
     * @return all current SignIns or an empty array.
     */
    public final SignIn[] getSignIns()
    {
        return getSignIns(SIGN_IN_TIME_COMPARATOR);
    }

    /**
     * Gets an array of <code> SignIn </code>s that are associated with the
     * <code> Subject </code> as public credentials.
     *
     * @param comp defines the order that SignIns are returned in
     * @return all current SignIns or an empty array.
     */
    public final SignIn[] getSignIns(Comparator<SignIn> comp)
    {
        // A copy is sorted, so the Subject's credential set is never reordered.
        List<SignIn> lst = new ArrayList<SignIn>();
        Set<SignIn> cred = _subject.getPublicCredentials(SignIn.class);
        for(SignIn signIn : cred) {
            lst.add(signIn);
        }
        Collections.sort(lst, comp);

        return (lst.toArray(EMPTY_SIGN_IN_ARRAY));
    }

    /**
     * Gets the <code> SignIn </code> associated with the active primary
     * <code> Identity </code> of this <code> AuthenticatedSubject </code>.
     *
     * @return SignIn or <code> null </code>
     */
    public final SignIn getActiveSignIn()
    {
        LOG.log(Level.DEBUG, "getActiveSignIn()");
        return getSignIn(_user);
    }

    /**
     * Sets the <code> SignIn </code> associated with the chosen
     * <code> Identity </code> to be the primary used by this
     * <code> AuthenticatedSubject </code>.
     *
     * @param identityId
     */
    public abstract void setActiveSignIn(String identityId);

    /**
     * Gets the specific <code> SignIn </code> associated with the
     * <code> Principal </code>.
     *
     * @return SignIn associated with <code> principal </code> or
     * <code> null </code> if one cannot be found.
     */
    public final SignIn getSignIn(Principal p)
    {
        LOG.log(Level.DEBUG, MessageFormat.format("getSignIn({0})", p));

        // A null principal means no SignIn without scanning.
        if(p == null) {
            return null;
        }
        Set<SignIn> set = _subject.getPublicCredentials(SignIn.class);
        SignIn signIn = null;
        for(SignIn s : set) {
            // Matches by equals on the SignIn's user principal. The first match wins if several
            // SignIns share a principal.
            if(p.equals(s.getUserPrincipal())) {
                signIn = s;
                break;
            }
        }
        return (signIn);
    }

    /**
     * Gets the specific <code> SignIn </code> with the given id.
     *
     * @param signInId
     * @return SignIn associated with <code> signInId </code> or <code> null
     * </code> if one cannot be found.
     */
    public final SignIn getSignIn(String signInId)
    {
        Set<SignIn> set = _subject.getPublicCredentials(SignIn.class);
        SignIn signIn = null;
        for(SignIn s : set) {
            // signInId must be non-null. Only the first SignIn with that id is returned.
            if(signInId.equals(s.getId())) {
                signIn = s;
                break;
            }
        }
        return (signIn);
    }

    /**
     * Determine the most appropriate locale to be used to present information
     * to the user. <br>
     * Starts with first non-guest identity and locates country property. If an
     * associated locale is found, that is returned. If null it executes the
     * abstract <code> getDefaultLocale </code> method and returns to caller.
     *
     * @see #getDefaultLocale()
     */
    public Locale getLocale()
    {
        Identity ident = null;
        Principal p = getUserPrincipal();
        // Guest identities never supply the locale. When the active principal is a guest, the
        // first non-guest in the principal set is used. Set iteration order decides which one that
        // is.
        if((p instanceof Identity) && !(p instanceof Guest)) {
            ident = (Identity)p;
        }
        else {

            // If not an Identity or a Guest, use the first non-guest identity
            for(Identity id : getIdentities()) {
                if(!(id instanceof Guest)) {
                    ident = id;
                    break;
                }
            }
        }

        Locale loc = null;
        if(ident != null) {
            String countryCode = ident.getProperty(IdentityProperties.COUNTRY_CODE);
            loc = LocaleFactory.getLocaleForCountryCode(countryCode, null);
        }
        // Falls back when there is no non-guest identity or no locale for its country code.
        if(loc == null) {
            loc = getDefaultLocale();
        }

        return (loc);
    }

    /**
     * Gets the default <code> Locale </code> to be used when one cannot be
     * determined for the user.
     */
    protected abstract Locale getDefaultLocale();

    /**
     * Helper method for creating subclass specific <code> LoginContext
     * </code>s.
     *
     * @return LoginContext
     * @throws LoginException
     */
    protected final LoginContext createLoginContext(String configuration, CallbackHandler cbHandler)
            throws LoginException
    {
        // The context logs into this instance's Subject, so successful logins add to the same
        // principal and credential sets.
        return new LoginContext(configuration, _subject, cbHandler);
    }

    /**
     * Re-reads the active user <code> Principal </code> and the role map from
     * the underlying <code> Subject </code>.
     */
    protected final void refresh()
    {
        LOG.log(Level.DEBUG, "refresh()");
        // getRoles must not return null. isUserInRole, getPrincipals(Role) and toString
        // dereference _roles without a check.
        _user = getUserPrincipal(_subject);
        _roles = getRoles(_subject);

        if(LOG.isDebugEnabled()) {
            LOG.log(Level.DEBUG, MessageFormat.format("user principal = {0}\nroles = {1}\nroles map = {2}", _user, _roles.keySet(), _roles));
        }

    }

    /**
     * Removes a specified <code> SignIn </code> from the underlying JAAS
     * <code> Subject </code>. Its <code> Principal </code>s are removed unless
     * they are also assigned by other <code> SignIn </code>s, and the
     * <code> SignIn </code> itself is removed from the public credentials.
     */
    protected final void removeSignIn(SignIn signIn)
    {
        LOG.log(Level.DEBUG, MessageFormat.format("removeSignIn({0})", signIn));

        // Principals assigned to other SignIns are to be kept
        SignIn[] allSignIns = getSignIns();
        // Holds the principals of every other SignIn. A principal granted by two SignIns survives
        // removing either one.
        Set<Principal> otherSignIns = new HashSet<Principal>();
        for(SignIn s : allSignIns) {
            if(!signIn.equals(s)) {
                otherSignIns.addAll(s.getPrincipals());
            }
        }

        Set<Principal> set = _subject.getPrincipals();
        // Only this SignIn's principals are candidates. Principals added by other means stay
        // untouched.
        for(Principal p : signIn.getPrincipals()) {
            if(!otherSignIns.contains(p)) {
                LOG.log(Level.DEBUG, MessageFormat.format("Principal {0} is to be removed", p.getName()));
                set.remove(p);
            }
            else {
                LOG.log(Level.DEBUG, MessageFormat.format("Principal {0} is assigned by other SignIns and is therefore retained", p.getName()));
            }
        }

        // Remove this particular SignIn from public credentials
        _subject.getPublicCredentials().remove(signIn);
    }

    /**
     * Utility method used to find a Principal of a given class by name.
     *
     * @param <G> is a Principal
     */
    protected final <G extends Principal> G findGroup(Set<Principal> principals,
            String name, Class<G> clazz)
    {
        // Returns the first principal that is both of the class and of that name, or null if none
        // is.
        G grp = null;
        for(Principal p : principals) {
            if(clazz.isInstance(p) && name.equals(p.getName())) {
                grp = clazz.cast(p);
                break;
            }
        }
        return grp;
    }

}
