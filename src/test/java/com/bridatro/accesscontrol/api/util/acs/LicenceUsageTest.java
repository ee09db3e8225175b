/*
 * Checks the delegating usage-rate service over an ACS-backed delegate: disabling and enabling a
 * licence change its state in the in-memory ACS, and checkUsage passes through to the delegate,
 * here a stub returning a fixed date.
 */
package com.bridatro.accesscontrol.api.util.acs;

import static com.bridatro.acs.AcsValues.licence;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.bridatro.accesscontrol.api.util.DelegatingLicenceUsageRateService;
import com.bridatro.acs.api.value.LicenceState;
import com.bridatro.acs.memory.InMemoryAcs;
import com.bridatro.licencing.LicenceType;

import java.rmi.RemoteException;
import java.util.Date;

import org.junit.jupiter.api.Test;

class LicenceUsageTest {

    private static final Date CHECKED = new Date(42);

    private final InMemoryAcs acs = new InMemoryAcs();

    /**
     * Adds licence L1 to this test's ACS and wires the stub delegate with the ACS and an audit id;
     * JUnit makes a new instance per test, so each call starts from an empty ACS.
     */
    private DelegatingLicenceUsageRateService usage() {
        acs.addLicence(licence("L1", "p1", "R1", LicenceType.PDA));
        AbstractAcsLicenceUsageRateService acsUsage = new AbstractAcsLicenceUsageRateService() {
            @Override
            public Date checkUsage(String licenceId) {
                return CHECKED;
            }
        };
        acsUsage.setLicenceService(acs);
        acsUsage.setAuditId("auditor");
        DelegatingLicenceUsageRateService usage = new DelegatingLicenceUsageRateService();
        usage.setDelegate(acsUsage);
        return usage;
    }

    @Test
    void disableAndEnableChangeTheLicenceInTheAcs() throws Exception {
        DelegatingLicenceUsageRateService usage = usage();
        usage.disableLicence("L1");
        assertEquals(LicenceState.DISABLED, acs.getLicence("L1").getState());
        usage.enableLicence("L1");
        assertEquals(LicenceState.ENABLED, acs.getLicence("L1").getState());
        assertEquals(CHECKED, usage.checkUsage("L1"));
    }

    @Test
    void unknownLicenceAndMissingDelegateFail() {
        DelegatingLicenceUsageRateService usage = usage();
        // An unknown licence id fails as a RemoteException, and a service with no delegate fails
        // with IllegalStateException.
        assertThrows(RemoteException.class, () -> usage.disableLicence("L9"));
        assertThrows(IllegalStateException.class, () -> new DelegatingLicenceUsageRateService().enableLicence("L1"));
    }
}
