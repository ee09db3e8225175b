/*
 * Lists the features a SignIn can be checked for through hasFeature; ChangePassword is its one
 * constant.
 */
package com.bridatro.user;

public enum AuthenticationFeature
{
    ChangePassword;
}
