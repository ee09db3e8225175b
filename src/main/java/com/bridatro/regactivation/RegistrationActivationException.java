/*
 * Checked base exception for registration activation: callers must catch or declare it. Its
 * constructors only forward message and cause to Exception.
 */
package com.bridatro.regactivation;

public class RegistrationActivationException extends Exception {

    private static final long serialVersionUID = 1L;

    public RegistrationActivationException() {
        super();
    }

    public RegistrationActivationException(String message) {
        super(message);
    }

    public RegistrationActivationException(Throwable cause) {
        super(cause);
    }

    public RegistrationActivationException(String message, Throwable cause) {
        super(message, cause);
    }

}
