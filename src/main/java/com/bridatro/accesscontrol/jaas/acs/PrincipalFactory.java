package com.bridatro.accesscontrol.jaas.acs;

/**
 * Base of the factories that build principals from ACS accounts; its members are all static and
 * live in the subclass {@link com.bridatro.authentication.acs.PrincipalFactory}.
 */
public class PrincipalFactory {

    protected PrincipalFactory() {
    }
}
