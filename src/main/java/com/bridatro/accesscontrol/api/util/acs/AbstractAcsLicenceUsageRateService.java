/*
 * Switches a licence between enabled and disabled through a remote licence service, recording each
 * change under a configured audit id. The service and audit id are injected through setters and
 * must be set before enableLicence or disableLicence runs. Each of those methods fetches the
 * licence by id, sets its state and writes it back with updateLicence.
 */
package com.bridatro.accesscontrol.api.util.acs;

import com.bridatro.accesscontrol.api.LicenceUsageRateService;
import com.bridatro.acs.api.LicenceService;
import com.bridatro.acs.api.value.Licence;
import com.bridatro.acs.api.value.LicenceState;

import java.rmi.RemoteException;
import java.text.MessageFormat;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Abstract base class for ACS based LicenceUsageRateService implementations
 *
 */
public abstract class AbstractAcsLicenceUsageRateService implements LicenceUsageRateService {

    /**
     * Looked up per runtime class, so each subclass logs under its own class name.
     */
    private final Logger LOG = Logger.getLogger(getClass());
    private LicenceService lsrv = null;
    /**
     * Stays null until setAuditId is called, and is passed to updateLicence as it stands.
     */
    private String auditId = null;

    public void setLicenceService(LicenceService srv) {
        LOG.log(Level.DEBUG, MessageFormat.format("setLicenceService({0})", srv)); // NOI18N
        lsrv = srv;
    }

    public LicenceService getLicenceService() {
        return lsrv;
    }

    public void setAuditId(String id) {
        LOG.log(Level.DEBUG, MessageFormat.format("setAuditId({0})", id)); // NOI18N
        auditId = id;
    }

    @Override
    public void disableLicence(String licenceId) throws RemoteException {
        LOG.log(Level.DEBUG, MessageFormat.format("disableLicence({0})", licenceId)); // NOI18N
        // The licence is read first so that only its state changes when it is written back.
        Licence l = lsrv.getLicence(licenceId);
        l.setState(LicenceState.DISABLED);
        lsrv.updateLicence(l, auditId);
    }

    @Override
    public void enableLicence(String licenceId) throws RemoteException {
        LOG.log(Level.DEBUG, MessageFormat.format("enableLicence({0})", licenceId)); // NOI18N
        Licence l = lsrv.getLicence(licenceId);
        l.setState(LicenceState.ENABLED);
        lsrv.updateLicence(l, auditId);
    }

}
