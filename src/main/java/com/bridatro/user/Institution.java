/*
 * Marks an identity that can also be registered, and adds no members of its own.
 */
package com.bridatro.user;

public interface Institution extends Identity, Registered {
}
