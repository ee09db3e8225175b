/*
 * Unchecked counterpart of RegistrationActivationException: it extends RuntimeException, so it can
 * be thrown without being declared. A catch for the checked parent does not catch it.
 */
package com.bridatro.regactivation;

public class RegistrationActivationRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RegistrationActivationRuntimeException() {
        super();
    }

    public RegistrationActivationRuntimeException(String message) {
        super(message);
    }

    public RegistrationActivationRuntimeException(Throwable cause) {
        super(cause);
    }

    public RegistrationActivationRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
