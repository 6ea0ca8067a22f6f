/*
 * Stand-in for Firebase Authentication's signed-in user (sign-in service, not served here).
 */
package com.google.firebase.auth;

public abstract class FirebaseUser {

    public abstract String getPhoneNumber();
}
