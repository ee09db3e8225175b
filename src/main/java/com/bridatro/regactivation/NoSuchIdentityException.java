package com.bridatro.regactivation;

/**
 * Checked exception for an identity that cannot be found. Because it extends
 * RegistrationActivationException, a catch of the parent type also catches it.
 */
public class NoSuchIdentityException extends RegistrationActivationException {

    private static final long serialVersionUID = 1L;

    public NoSuchIdentityException() {
        super();
    }

    public NoSuchIdentityException(String message) {
        super(message);
    }

    public NoSuchIdentityException(Throwable cause) {
        super(cause);
    }

    public NoSuchIdentityException(String message, Throwable cause) {
        super(message, cause);
    }
}
