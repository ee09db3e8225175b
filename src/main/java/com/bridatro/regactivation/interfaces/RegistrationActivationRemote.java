/*
 * Remote EJB view that adds nothing beyond RegistrationActivator and EJBObject.
 */
package com.bridatro.regactivation.interfaces;

import javax.ejb.EJBObject;

public interface RegistrationActivationRemote  extends RegistrationActivator, EJBObject {

}
