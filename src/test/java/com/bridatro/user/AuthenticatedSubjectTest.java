/*
 * Exercises AuthenticatedSubject through the CallerSubject and CallerSignIn implementations. init
 * stores the guest configuration, the Spring root context and the service locator for later static
 * lookups. A session gives back the subject only when its attribute is one. Sign-ins are ordered
 * by time and the newest is active. Roles, features and locale are read per identity, logout keeps
 * principals that another sign-in grants, serialisation keeps the sign-ins, and the audit identity
 * is held per thread.
 */
package com.bridatro.user;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bridatro.authentication.login.user.GuestImpl;
import com.bridatro.authentication.login.user.InstitutionImpl;
import com.bridatro.authentication.login.user.PersonImpl;
import com.ingenta.util.ServiceLocator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.StaticApplicationContext;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

class AuthenticatedSubjectTest {

    /**
     * PAT has country FR and a login id; UNI has country DE, no login id and two roles.
     */
    static final PersonImpl PAT = new PersonImpl("p1", "Pat", Collections.singletonMap("country", "FR"), "pat",
            EnumSet.of(Role.Personal));
    static final InstitutionImpl UNI = new InstitutionImpl("i1", "Uni", Collections.singletonMap("country", "DE"), null,
            EnumSet.of(Role.Institutional, Role.Administrator));

    @Test
    void initKeepsTheContextAndTheSessionHoldsTheSubject() {
        MockServletContext ctx = new MockServletContext();
        ctx.addInitParameter(AuthenticatedSubject.GUEST_JAAS_CONFIG, "guest");
        StaticApplicationContext spring = new StaticApplicationContext();
        // Spring keeps its root web application context under this servlet context attribute, and
        // init reads it from there.
        ctx.setAttribute("org.springframework.web.context.WebApplicationContext.ROOT", spring);
        ServiceLocator locator = new ServiceLocator();
        AuthenticatedSubject.init(ctx, locator);
        assertEquals("guest", CallerSubject.guestConfig());
        assertSame(spring, CallerSubject.applicationContext());
        assertSame(locator, CallerSubject.serviceLocator());

        MockHttpSession session = new MockHttpSession(ctx);
        // An empty session gives null.
        assertNull(AuthenticatedSubject.getAuthenticatedSubject(session));
        CallerSubject subject = new CallerSubject(new CallerSignIn("s1", 1, PAT));
        session.setAttribute(AuthenticatedSubject.SESSION_ATTR, subject);
        assertSame(subject, AuthenticatedSubject.getAuthenticatedSubject(session));
        // An attribute of another type also gives null rather than an exception.
        session.setAttribute(AuthenticatedSubject.SESSION_ATTR, "not a subject");
        assertNull(AuthenticatedSubject.getAuthenticatedSubject(session));
    }

    @Test
    void signInsRolesAndFeatures() {
        // The person's time of 2000 is later than the institution's 1000. The person's sign-in is
        // therefore active even though it is passed first, and getSignIns lists it last.
        CallerSignIn person = new CallerSignIn("s-person", 2000, PAT).grant(AuthenticationFeature.ChangePassword);
        CallerSignIn institution = new CallerSignIn("s-uni", 1000, UNI);
        CallerSubject subject = new CallerSubject(person, institution);

        assertArrayEquals(new SignIn[] {institution, person}, subject.getSignIns());
        assertSame(person, subject.getActiveSignIn());
        assertSame(institution, subject.getSignIn("s-uni"));
        // A sign-in can be found by its id or by one of its principals.
        assertSame(institution, subject.getSignIn(UNI));
        assertNull(subject.getSignIn("s-none"));
        assertSame(PAT, subject.getPrimaryIdentity());

        // A role given by name counts if any identity has it; only UNI has Administrator.
        assertTrue(subject.isUserInRole("Administrator"));
        assertTrue(subject.isUserInRole(Role.Personal, PAT));
        // When an identity is given, the role is checked for that identity alone, and UNI lacks
        // Personal.
        assertFalse(subject.isUserInRole(Role.Personal, UNI));
        assertFalse(subject.isUserInRole(Role.Publisher));
        assertEquals(Collections.singleton(UNI), subject.getIdentities(Role.Institutional));

        // A feature belongs to the sign-in that granted it, so it holds for PAT only.
        assertTrue(subject.hasFeature(PAT, AuthenticationFeature.ChangePassword));
        assertFalse(subject.hasFeature(UNI, AuthenticationFeature.ChangePassword));
    }

    @Test
    void localeComesFromTheFirstNonGuestIdentity() {
        assertEquals("FR", new CallerSubject(new CallerSignIn("s1", 1, PAT)).getLocale().getCountry());
        // The guest has the newer time and is active, but the locale skips it and takes UNI's DE.
        CallerSubject guestActive = new CallerSubject(new CallerSignIn("s1", 1, UNI),
                new CallerSignIn("s2", 2, GuestImpl.getInstance()));
        assertEquals("DE", guestActive.getLocale().getCountry());
        CallerSubject guestOnly = new CallerSubject(new CallerSignIn("s1", 1, GuestImpl.getInstance()));
        // With only a guest, the subject's default locale is used.
        assertEquals(CallerSubject.DEFAULT_LOCALE, guestOnly.getLocale());
    }

    @Test
    void aPersonWithoutAKnownCountryGetsTheDefaultLocale() {
        // No properties and an unrecognised country code both fall back to the default locale.
        PersonImpl noCountry = new PersonImpl("p3", "Lee", null, "lee", EnumSet.of(Role.Personal));
        assertEquals(CallerSubject.DEFAULT_LOCALE, new CallerSubject(new CallerSignIn("s1", 1, noCountry)).getLocale());
        PersonImpl unknownCountry = new PersonImpl("p4", "Kai", Collections.singletonMap("country", "QQQ"), "kai",
                EnumSet.of(Role.Personal));
        assertEquals(CallerSubject.DEFAULT_LOCALE, new CallerSubject(new CallerSignIn("s1", 1, unknownCountry)).getLocale());
    }

    @Test
    void removingASignInKeepsPrincipalsAnotherGrants() {
        PersonImpl sam = new PersonImpl("p2", "Sam", null, "sam", EnumSet.of(Role.Personal));
        // UNI is granted by both sign-ins. Removing "b" drops Sam but keeps UNI, because "a" still
        // grants it.
        CallerSubject subject = new CallerSubject(new CallerSignIn("a", 1, PAT, UNI), new CallerSignIn("b", 2, sam, UNI));
        subject.logout("b");
        assertEquals(1, subject.getSignIns().length);
        assertEquals(2, subject.getPrincipals().size());
        assertTrue(subject.getPrincipals().containsAll(Arrays.asList(PAT, UNI)));
        // After the removal, "a" is the only sign-in left, so its user PAT becomes the user
        // principal.
        assertSame(PAT, subject.getUserPrincipal());
    }

    @Test
    void serialisationKeepsTheSignIns() throws Exception {
        CallerSubject subject = new CallerSubject(new CallerSignIn("a", 1, PAT), new CallerSignIn("b", 2, UNI));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(subject);
        }
        // A full Java serialisation round trip through a byte array.
        AuthenticatedSubject copy = (AuthenticatedSubject) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // Order survives: "a" (time 1) stays first, and "b" (time 2) with UNI stays active with
        // UNI's roles.
        assertEquals(2, copy.getSignIns().length);
        assertEquals("a", copy.getSignIns()[0].getId());
        assertEquals(UNI, copy.getActiveSignIn().getUserPrincipal());
        assertTrue(copy.isUserInRole(Role.Administrator));
    }

    @Test
    void auditIdentityIsPerThread() throws Exception {
        AuthenticatedSubject.setAuditIdentity("auditor");
        assertEquals("auditor", AuthenticatedSubject.getAuditIdentity());
        // supplyAsync runs on a pool thread, which does not see the value set on this thread.
        assertNull(CompletableFuture.supplyAsync(AuthenticatedSubject::getAuditIdentity).get());
    }
}
