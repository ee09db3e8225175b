/*
 * Checks how PrincipalFactory turns ACS login and identity values into principals. The identity
 * type selects a PersonImpl, an InstitutionImpl or the shared guest. Roles are the login's role
 * properties plus the identity's own role, and names matching no Role are skipped. copyPrincipal
 * gives person and institution copies the new login id and returns any other principal unchanged.
 */
package com.bridatro.authentication.acs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bridatro.authentication.login.user.GuestImpl;
import com.bridatro.authentication.login.user.InstitutionImpl;
import com.bridatro.authentication.login.user.PersonImpl;
import com.bridatro.user.Identity;
import com.bridatro.user.Role;
import com.ingenta.acs.core.values.ACSIdentity;
import com.ingenta.acs.core.values.ACSLogin;
import com.ingenta.acs.core.values.ACSProperty;

import java.security.Principal;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PrincipalFactoryTest {

    /**
     * Of the login's role values, "Personal" matches a Role and "janitor" does not, so it is
     * dropped; the other property is not a role.
     */
    private static final ACSLogin LOGIN = new ACSLogin("login1", new HashSet<ACSProperty>(Arrays.asList(
            new ACSProperty("role", "Personal"), new ACSProperty("role", "janitor"), new ACSProperty("email", "pat@example.org"))));

    /**
     * The identity's single role is put in its property map under "role"; passing null gives that
     * key a null value.
     */
    private static ACSIdentity identity(String type, String role) {
        Map<String, String> properties = Collections.singletonMap("role", role);
        return new ACSIdentity("id1", "Pat", type, properties);
    }

    @Test
    void buildsAPersonWithTheLoginsRolesAndItsOwnRole() {
        // The identity's role "user administrator" matches Role.UserAdministrator and is joined
        // with Personal from the login.
        Identity p = PrincipalFactory.buildIdentity(LOGIN, PrincipalFactory.getRoles(LOGIN), identity("PERSON", "user administrator"));
        assertTrue(p instanceof PersonImpl);
        assertEquals("id1", p.getId());
        assertEquals("Pat", p.getName());
        assertEquals("login1", p.getLoginId());
        assertEquals(EnumSet.of(Role.Personal, Role.UserAdministrator), p.getRoles());
    }

    @Test
    void buildsAnInstitutionOrTheGuestAndSkipsUnknownRoles() {
        // Null login and roles still build an institution. Its "caretaker" role matches nothing,
        // so the role set is empty rather than null.
        Identity i = PrincipalFactory.buildIdentity(null, null, identity("GROUP", "caretaker"));
        assertTrue(i instanceof InstitutionImpl);
        assertEquals(Collections.emptySet(), i.getRoles());
        // A GUEST identity gives the shared instance.
        assertSame(GuestImpl.getInstance(), PrincipalFactory.buildIdentity(null, null, identity("GUEST", null)));
    }

    @Test
    void loginRolesAreItsRoleProperties() {
        assertEquals(EnumSet.of(Role.Personal), PrincipalFactory.getRoles(LOGIN));
    }

    @Test
    void copiesTakeTheNewLoginId() {
        PersonImpl pat = new PersonImpl("id1", "Pat", null, "old", EnumSet.of(Role.Personal));
        Identity copy = (Identity) PrincipalFactory.copyPrincipal(pat, "new");
        assertTrue(copy instanceof PersonImpl);
        assertEquals("new", copy.getLoginId());
        // The copy equals the original even though its login id differs, so PersonImpl equality
        // does not depend on the login id.
        assertEquals(pat, copy);
        InstitutionImpl uni = new InstitutionImpl("i1", "Uni", null, "old", null);
        assertEquals("new", ((Identity) PrincipalFactory.copyPrincipal(uni, "new")).getLoginId());
        // The guest and principals of other types come back as the very same object.
        assertSame(GuestImpl.getInstance(), PrincipalFactory.copyPrincipal(GuestImpl.getInstance(), "new"));
        Principal other = () -> "other";
        assertSame(other, PrincipalFactory.copyPrincipal(other, "new"));
    }
}
