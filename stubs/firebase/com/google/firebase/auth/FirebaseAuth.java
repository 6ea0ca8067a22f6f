/*
 * Stand-in for Firebase Authentication (sign-in service, not served here): there is no Firebase
 * sign-in, so no user is ever signed in and the screens take the session's phone.
 */
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return null;
    }
}
