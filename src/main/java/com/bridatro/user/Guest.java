package com.bridatro.user;

/**
 * This interface is just a label to identify a type of Identity.
 */
public interface Guest
        extends Identity
{

}
