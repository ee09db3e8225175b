/*
 * Checks that contract licences in an in-memory ACS authorize a named service: the operation's
 * service value must match the service property of an enabled contract licence held by a principal
 * of the subject. Refusals come as AccessControlException, and the one service object keeps its
 * settings from call to call, so later calls in a test see earlier changes.
 */
package com.bridatro.accesscontrol.api.util;

import static com.bridatro.acs.AcsValues.licence;
import static com.bridatro.acs.AcsValues.unreachableAcs;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bridatro.acs.api.value.Licence;
import com.bridatro.acs.api.value.LicenceState;
import com.bridatro.acs.memory.InMemoryAcs;
import com.bridatro.authentication.login.user.InstitutionImpl;
import com.bridatro.authentication.login.user.PersonImpl;
import com.bridatro.licencing.LicenceType;
import com.bridatro.user.AuthenticatedSubject;
import com.bridatro.user.CallerSignIn;
import com.bridatro.user.CallerSubject;

import java.security.AccessControlException;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ContractLicenceAuthorizationServiceTest {

    static final PersonImpl PAT = new PersonImpl("p1", "Pat", null, "pat", null);
    static final InstitutionImpl UNI = new InstitutionImpl("i1", "Uni", null, null, null);

    private final InMemoryAcs acs = new InMemoryAcs();
    private final ContractLicenceAuthorizationService service = new ContractLicenceAuthorizationService();

    @BeforeEach
    void setUp() {
        // Pat has an enabled contract for reports, a disabled one for billing and a free licence
        // for free; Uni holds the only contract for admin.
        acs.addLicence(licence("C1", "p1", "R1", LicenceType.CONTRACT, "service", "reports"));
        Licence disabled = licence("C2", "p1", "R1", LicenceType.CONTRACT, "service", "billing");
        disabled.setState(LicenceState.DISABLED);
        acs.addLicence(disabled);
        acs.addLicence(licence("C3", "i1", "R1", LicenceType.CONTRACT, "service", "admin"));
        acs.addLicence(licence("F1", "p1", "R1", LicenceType.FREE, "service", "free"));
        service.setLicenceService(acs);
    }

    /**
     * Sets the subject and the operation on the shared service before asking, so each call
     * overwrites what the previous one set.
     */
    private boolean authorize(AuthenticatedSubject subject, String serviceName) {
        service.setSubject(subject);
        service.setOperation(Collections.singletonMap("service", serviceName));
        return service.isAuthorized();
    }

    @Test
    void anEnabledContractForTheServiceAuthorizes() {
        assertTrue(authorize(new CallerSubject(new CallerSignIn("s1", 1, PAT)), "reports"));
    }

    /**
     * payroll has no licence at all; billing's contract is disabled, free's licence is not a
     * contract, and admin's belongs to Uni, not Pat.
     */
    @Test
    void otherServicesDisabledLicencesAndOtherTypesAreRefused() {
        CallerSubject subject = new CallerSubject(new CallerSignIn("s1", 1, PAT));
        assertThrows(AccessControlException.class, () -> authorize(subject, "payroll"));
        assertThrows(AccessControlException.class, () -> authorize(subject, "billing"));
        assertThrows(AccessControlException.class, () -> authorize(subject, "free"));
        assertThrows(AccessControlException.class, () -> authorize(subject, "admin"));
    }

    @Test
    void settingsChooseThePrincipalsChecked() {
        // By default only user principals are checked, so Uni's admin contract is ignored until
        // that setting is turned off.
        CallerSubject withUni = new CallerSubject(new CallerSignIn("s1", 1, PAT, UNI));
        assertThrows(AccessControlException.class, () -> authorize(withUni, "admin"));
        service.setUserPrincipalsOnly(false);
        assertTrue(authorize(withUni, "admin"));

        // With Uni's sign-in first and Pat's second, both principals count until
        // subject-principal-only is set; after that only Pat's contracts do, so admin is refused
        // and reports passes.
        CallerSubject twoSignIns = new CallerSubject(new CallerSignIn("s1", 1, UNI), new CallerSignIn("s2", 2, PAT));
        assertTrue(authorize(twoSignIns, "admin"));
        service.setSubjectPrincipalOnly(true);
        assertThrows(AccessControlException.class, () -> authorize(twoSignIns, "admin"));
        assertTrue(authorize(twoSignIns, "reports"));
    }

    @Test
    void anUnreachableAcsRefuses() {
        // An ACS that cannot be reached leads to a refusal, not to another kind of exception.
        service.setLicenceService(unreachableAcs());
        assertThrows(AccessControlException.class,
                () -> authorize(new CallerSubject(new CallerSignIn("s1", 1, PAT)), "reports"));
    }
}
