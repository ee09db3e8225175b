/*
 * Exercises the authorization services in turn: by role, by the caller being the user named in the
 * operand, by a union of delegates, and by a delegate chosen from a property of the operation.
 * Each refusal is checked as an AccessControlException thrown by isAuthorized rather than a false
 * result, and each subject is one caller sign-in holding a single identity.
 */
package com.bridatro.accesscontrol.api.util;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bridatro.accesscontrol.api.AuthorizationService;
import com.bridatro.authentication.login.user.GuestImpl;
import com.bridatro.authentication.login.user.InstitutionImpl;
import com.bridatro.authentication.login.user.PersonImpl;
import com.bridatro.user.AuthenticatedSubject;
import com.bridatro.user.CallerSignIn;
import com.bridatro.user.CallerSubject;
import com.bridatro.user.Identity;
import com.bridatro.user.Role;

import java.security.AccessControlException;
import java.util.Collections;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

class AuthorizationServicesTest {

    /**
     * Pat is personal only, Uni institutional only, Admin Uni institutional and administrator;
     * their ids are what the self checks compare against.
     */
    private static final PersonImpl PAT = new PersonImpl("p1", "Pat", null, "pat", EnumSet.of(Role.Personal));
    private static final InstitutionImpl UNI = new InstitutionImpl("i1", "Uni", null, null, EnumSet.of(Role.Institutional));
    private static final InstitutionImpl ADMIN_UNI = new InstitutionImpl("i2", "Admin Uni", null, null,
            EnumSet.of(Role.Institutional, Role.Administrator));

    private static AuthenticatedSubject signedIn(Identity identity) {
        return new CallerSubject(new CallerSignIn("s", 1, identity));
    }

    /**
     * Builds a role service that accepts a subject holding any of the given roles.
     */
    private static RoleAuthorizationService roles(Role... roles) {
        RoleAuthorizationService s = new RoleAuthorizationService();
        s.setRoles(new HashSet<Role>(Arrays.asList(roles)));
        return s;
    }

    /** A delegate that answers without throwing; the hash fixes its place in the union's set. */
    private static AuthorizationService answering(final boolean answer, final int hash) {
        return new RoleAuthorizationService() {
            @Override
            public boolean isAuthorized() {
                return answer;
            }

            @Override
            public int hashCode() {
                return hash;
            }
        };
    }

    /**
     * Runs one self check, passing the wanted user id under SelfAuthorizationService.USER_ID in
     * the operand map.
     */
    private static boolean self(AuthenticatedSubject subject, String userId, boolean allowGuestForNull) {
        SelfAuthorizationService s = new SelfAuthorizationService();
        s.setAllowGuestForNull(allowGuestForNull);
        s.setSubject(subject);
        s.setOperand(Collections.singletonMap(SelfAuthorizationService.USER_ID, userId));
        return s.isAuthorized();
    }

    /**
     * Pat holds one of the two required roles and passes; Uni holds neither and is refused.
     */
    @Test
    void roleAuthorization() {
        RoleAuthorizationService s = roles(Role.Administrator, Role.Personal);
        s.setSubject(signedIn(PAT));
        assertTrue(s.isAuthorized());
        s.setSubject(signedIn(UNI));
        assertThrows(AccessControlException.class, s::isAuthorized);
    }

    /**
     * A person passes only for its own id. An institution with its own id passes when it also
     * holds the administrator role and is refused otherwise. A null id passes only for the guest
     * with allowGuestForNull set; Pat is refused even with the flag set.
     */
    @Test
    void selfAuthorization() {
        assertTrue(self(signedIn(PAT), "p1", false));
        assertThrows(AccessControlException.class, () -> self(signedIn(PAT), "p2", false));
        assertTrue(self(signedIn(ADMIN_UNI), "i2", false));
        assertThrows(AccessControlException.class, () -> self(signedIn(UNI), "i1", false));
        assertTrue(self(signedIn(GuestImpl.getInstance()), null, true));
        assertThrows(AccessControlException.class, () -> self(signedIn(GuestImpl.getInstance()), null, false));
        assertThrows(AccessControlException.class, () -> self(signedIn(PAT), null, true));
    }

    /**
     * With no delegates the union fails with IllegalStateException. One passing delegate is enough
     * beside a refusing one, whether that one throws or returns false, and a lone delegate
     * answering false still ends in AccessControlException, not in a false result.
     */
    @Test
    void unionAuthorization() {
        UnionAuthorizationService union = new UnionAuthorizationService();
        union.setSubject(signedIn(PAT));
        assertThrows(IllegalStateException.class, union::isAuthorized);
        RoleAuthorizationService admins = roles(Role.Administrator);
        union.setDelegates(Collections.<AuthorizationService>singleton(admins));
        assertThrows(AccessControlException.class, union::isAuthorized);
        union.setDelegates(new HashSet<AuthorizationService>(Arrays.asList(admins, roles(Role.Personal))));
        assertTrue(union.isAuthorized());
        union.setDelegates(new HashSet<AuthorizationService>(Arrays.asList(answering(true, 1), answering(false, 2))));
        assertTrue(union.isAuthorized());
        union.setDelegates(Collections.singleton(answering(false, 1)));
        assertThrows(AccessControlException.class, union::isAuthorized);
    }

    @Test
    void operationMappedAuthorization() {
        // The value of the operation's action property picks the delegate; an action with no
        // mapping, such as delete, is refused even for an administrator.
        OperationMappedAuthorizationService mapped = new OperationMappedAuthorizationService();
        mapped.setPropertyName("action");
        mapped.setMapping(Collections.<String, AuthorizationService>singletonMap("administer", roles(Role.Administrator)));
        mapped.setSubject(signedIn(ADMIN_UNI));
        mapped.setOperation(Collections.singletonMap("action", "administer"));
        assertTrue(mapped.isAuthorized());
        mapped.setSubject(signedIn(PAT));
        assertThrows(AccessControlException.class, mapped::isAuthorized);
        mapped.setSubject(signedIn(ADMIN_UNI));
        mapped.setOperation(Collections.singletonMap("action", "delete"));
        assertThrows(AccessControlException.class, mapped::isAuthorized);
    }
}
