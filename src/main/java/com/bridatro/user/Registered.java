package com.bridatro.user;

/**
 * Marking interface used to identify an object that has the facility to be
 * registered in the system.
 * 
 */
public interface Registered {
    // Marking interface
}
