/*
 * Forwards each LicenceUsageRateService call, after a debug log, to one configured delegate. The
 * delegate is set through setDelegate and must be non-null before checkUsage, disableLicence or
 * enableLicence runs. Each of these fetches it via getNonNullDelegate, which logs an error and
 * throws IllegalStateException when none is set. Results and RemoteExceptions from the delegate
 * pass through unchanged.
 */
package com.bridatro.accesscontrol.api.util;

import com.bridatro.accesscontrol.api.LicenceUsageRateService;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DelegatingLicenceUsageRateService implements LicenceUsageRateService {

    private static final Logger LOG = Logger.getLogger(DelegatingLicenceUsageRateService.class);

	/** The delegate this class proxies */ 
	private LicenceUsageRateService delegate = null;
	
	public void setDelegate(LicenceUsageRateService delegate) {	
		LOG.log(Level.DEBUG, MessageFormat.format("setDelegate({0})", delegate));
		this.delegate = delegate;
	}
	
	public LicenceUsageRateService getDelegate() {
		return this.delegate;
	}
	
	/**
	 * The delegate is looked up on every call, not once at setup, so a delegate set or replaced
	 * later takes effect on the next call, and setDelegate(null) makes later calls fail.
	 */
	private LicenceUsageRateService getNonNullDelegate() {
		LicenceUsageRateService d = this.getDelegate();
		if(d == null) {
			LOG.log(Level.ERROR, "DelegatingLicenceUsageRateService has no delegate");
			throw new IllegalStateException("DelegatingLicenceUsageRateService has no delegate");
		}
		return d;
	}

/* (non-Javadoc)
 * @see com.bridatro.accesscontrol.api.LicenceUsageRateService#checkUsage(java.lang.String)
 */
	public Date checkUsage(String licenceId) throws RemoteException {
		LOG.log(Level.DEBUG, MessageFormat.format("checkUsage({0})", licenceId));
		// The delegate's Date is returned as is, including a null.
		return this.getNonNullDelegate().checkUsage(licenceId);
	}

/* (non-Javadoc)
 * @see com.bridatro.accesscontrol.api.LicenceUsageRateService#disableLicence(java.lang.String)
 */
	public void disableLicence(String licenceId) throws RemoteException {
		LOG.log(Level.DEBUG, MessageFormat.format("disableLicence({0})", licenceId));
		this.getNonNullDelegate().disableLicence(licenceId);
	}

/* (non-Javadoc)
 * @see com.bridatro.accesscontrol.api.LicenceUsageRateService#enableLicence(java.lang.String)
 */
	public void enableLicence(String licenceId) throws RemoteException {
		LOG.log(Level.DEBUG, MessageFormat.format("enableLicence({0})", licenceId));
		this.getNonNullDelegate().enableLicence(licenceId);
	}

}
