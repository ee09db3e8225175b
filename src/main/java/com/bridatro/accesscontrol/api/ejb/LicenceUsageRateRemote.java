/*
 * Remote EJB interface combining EJBObject with LicenceUsageRateService, adding no members.
 */
package com.bridatro.accesscontrol.api.ejb;

import com.bridatro.accesscontrol.api.LicenceUsageRateService;

import javax.ejb.EJBObject;

public interface LicenceUsageRateRemote extends EJBObject, LicenceUsageRateService {

}
