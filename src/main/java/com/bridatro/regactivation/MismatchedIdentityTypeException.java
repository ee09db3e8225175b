/*
 * Checked exception that subclasses RegistrationActivationException, so a catch of the parent also
 * catches it. All four constructors hand message and cause straight to the parent.
 */
package com.bridatro.regactivation;

public class MismatchedIdentityTypeException extends RegistrationActivationException {

    private static final long serialVersionUID = 1L;

    public MismatchedIdentityTypeException() {
        super();
    }

    public MismatchedIdentityTypeException(String message) {
        super(message);
    }

    public MismatchedIdentityTypeException(Throwable cause) {
        super(cause);
    }

    public MismatchedIdentityTypeException(String message, Throwable cause) {
        super(message, cause);
    }
}
