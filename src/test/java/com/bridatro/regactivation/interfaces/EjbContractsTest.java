/*
 * Checks by reflection the throws clauses of the EJB views. The remote registration view declares
 * RemoteException, and the local view declares NoSuchIdentityException but not RemoteException. It
 * also checks two subtype relations between the exception types and between the usage-rate
 * interfaces.
 */
package com.bridatro.regactivation.interfaces;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bridatro.accesscontrol.api.LicenceUsageRateService;
import com.bridatro.accesscontrol.api.ejb.LicenceUsageRateRemote;
import com.bridatro.regactivation.NoSuchIdentityException;
import com.bridatro.regactivation.RegistrationActivationException;
import com.bridatro.user.interfaces.UserManagement;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class EjbContractsTest {

    /**
     * getMethod finds only public methods with exactly these parameter types and otherwise throws,
     * so a changed signature fails the test. The result is the declared exception list, not what
     * is thrown at run time.
     */
    private static List<Class<?>> thrown(Class<?> type, String method, Class<?>... params) throws Exception {
        return Arrays.asList(type.getMethod(method, params).getExceptionTypes());
    }

    @Test
    void remoteViewsThrowRemoteExceptionAndTheLocalViewDoesNot() throws Exception {
        assertTrue(thrown(RegistrationActivationRemote.class, "getIdentity", String.class, String.class).contains(RemoteException.class));
        List<Class<?>> local = thrown(RegistrationActivationLocal.class, "getIdentity", String.class, String.class);
        assertTrue(local.contains(NoSuchIdentityException.class));
        assertFalse(local.contains(RemoteException.class));
        assertTrue(thrown(UserManagement.class, "findIdentity", String.class, String.class, String.class)
                .contains(NoSuchIdentityException.class));
        // Callers that catch RegistrationActivationException therefore also catch a missing
        // identity.
        assertTrue(RegistrationActivationException.class.isAssignableFrom(NoSuchIdentityException.class));
        // The remote view must be usable wherever the service interface is expected.
        assertTrue(LicenceUsageRateService.class.isAssignableFrom(LicenceUsageRateRemote.class));
    }
}
