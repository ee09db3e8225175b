/*
 * Signals a failed user management operation as a checked exception; each constructor passes its
 * optional message and optional cause straight to Exception.
 */
package com.bridatro.user;

/**
 * Checked exception of the user management contract, UserManagement.
 */
public class UserManagementException extends Exception {

    private static final long serialVersionUID = 1L;

    public UserManagementException() {
        super();
    }

    public UserManagementException(String message) {
        super(message);
    }

    public UserManagementException(Throwable cause) {
        super(cause);
    }

    public UserManagementException(String message, Throwable cause) {
        super(message, cause);
    }
}
