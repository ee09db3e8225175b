/*
 * Checks the identity rules with JUnit: parsing of identity type and role names and their ACS
 * values, when a person counts as complete, how sameness of identity differs from equality, that
 * the guest stays a single instance after serialisation, and how country codes become locales.
 * Each test builds its own values, so the tests share no state and need no order.
 */
package com.bridatro.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bridatro.authentication.login.user.DefaultIdentityImpl;
import com.bridatro.authentication.login.user.GuestImpl;
import com.bridatro.authentication.login.user.InstitutionImpl;
import com.bridatro.authentication.login.user.PersonImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class IdentityRulesTest {

    @Test
    void identityTypes() {
        // valueOf is expected to accept any letter case, and PERSONAL to equal PERSON.
        assertSame(IdentityType.GUEST, IdentityType.valueOf("guest"));
        assertSame(IdentityType.PERSON, IdentityType.valueOf("Person"));
        assertEquals(IdentityType.PERSON, IdentityType.PERSONAL);
        assertSame(IdentityType.valueOf("Ensemble"), IdentityType.valueOf("ENSEMBLE"));
        // The ACS values cross over: INSTITUTION maps to "GROUP" and GROUP maps to "ENSEMBLE".
        assertEquals("GROUP", IdentityType.INSTITUTION.getAcsValue());
        assertEquals("ENSEMBLE", IdentityType.GROUP.getAcsValue());
        assertEquals("PERSON", IdentityType.PERSON.getAcsValue());
    }

    @Test
    void roleValues() {
        // A spaced lower-case label resolves like the toString form, and an unknown label throws
        // rather than giving null.
        assertEquals(Role.UserAdministrator, Role.roleValue("user administrator"));
        assertEquals(Role.SkinEditor, Role.roleValue(Role.SkinEditor.toString()));
        assertThrows(IllegalArgumentException.class, () -> Role.roleValue("janitor"));
    }

    @Test
    void personCompleteness() {
        // A person with an id is complete when the flag is absent or "FALSE" and incomplete when
        // it is "true"; a null id alone makes it incomplete.
        assertTrue(person("p1", null).isComplete());
        assertTrue(person("p1", "FALSE").isComplete());
        assertFalse(person("p1", "true").isComplete());
        assertFalse(person(null, null).isComplete());
    }

    private static PersonImpl person(String id, String incomplete) {
        // A null flag passes a null property map rather than a map holding null.
        return new PersonImpl(id, "Pat", (incomplete == null) ? null : Collections.singletonMap("incomplete", incomplete),
                null, null);
    }

    @Test
    void sameIdentityAndEquality() {
        // Each later value differs from pat in one thing: the fourth argument, the roles, or the
        // class.
        PersonImpl pat = new PersonImpl("p1", "Pat", null, "a", EnumSet.of(Role.Personal));
        PersonImpl patElsewhere = new PersonImpl("p1", "Pat", null, "b", EnumSet.of(Role.Personal));
        PersonImpl patAdmin = new PersonImpl("p1", "Pat", null, "a", EnumSet.of(Role.Personal, Role.Administrator));
        InstitutionImpl namesake = new InstitutionImpl("p1", "Pat", null, "a", EnumSet.of(Role.Personal));
        // isSameIdentity ignores the fourth argument and the roles but not the class, while
        // equality ignores only the fourth argument.
        assertTrue(pat.isSameIdentity(patElsewhere));
        assertEquals(pat, patElsewhere);
        assertEquals(new DefaultIdentityImpl("d1", "Dee", IdentityType.PERSON, null, null, null).hashCode(),
                new DefaultIdentityImpl("d1", "Dee", IdentityType.PERSON, null, "b", null).hashCode());
        assertTrue(pat.isSameIdentity(patAdmin));
        assertNotEquals(pat, patAdmin);
        assertFalse(pat.isSameIdentity(namesake));
        assertNotEquals(pat, namesake);
        assertTrue(GuestImpl.getInstance().isSameIdentity(GuestImpl.getInstance()));
    }

    @Test
    void guestStaysOneInstanceAfterDeserialisation() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // Java deserialisation builds a new object, so assertSame holds only if GuestImpl
            // hands back its shared instance in place of the copy.
            out.writeObject(GuestImpl.getInstance());
        }
        Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertSame(GuestImpl.getInstance(), copy);
    }

    @Test
    void localesForCountryCodes() {
        assertEquals("GB", LocaleFactory.getLocaleForCountryCode("gb").getCountry());
        assertEquals("GB", LocaleFactory.getLocaleForCountryCode("GBR").getCountry());
        // An unknown two-letter code still gives an English locale for it, while an unknown
        // three-letter code, an empty string or null fall back to DEFAULT_LOCALE.
        assertEquals(new Locale("en", "ZZ"), LocaleFactory.getLocaleForCountryCode("ZZ"));
        assertEquals(LocaleFactory.DEFAULT_LOCALE, LocaleFactory.getLocaleForCountryCode("ZZZ"));
        assertEquals(LocaleFactory.DEFAULT_LOCALE, LocaleFactory.getLocaleForCountryCode(""));
        assertEquals(LocaleFactory.DEFAULT_LOCALE, LocaleFactory.getLocaleForCountryCode(null));
    }
}
