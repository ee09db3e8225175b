/*
 * An identity that can be registered and that reports, through isComplete, whether it is complete.
 */
package com.bridatro.user;

public interface Person extends Identity, Registered {
    boolean isComplete();
}
