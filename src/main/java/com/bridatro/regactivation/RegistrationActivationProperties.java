/*
 * Holds the two string values email and unclaimed as constants, in a class that cannot be
 * instantiated.
 */
package com.bridatro.regactivation;

public class RegistrationActivationProperties {

    public static final String PROPERTY_VALUE_EMAIL = "email";
    public static final String PROPERTY_VALUE_UNCLAIMED = "unclaimed";

    private RegistrationActivationProperties() {
        // do nothing
    }
}
