/*
 * Each time the service starts, it reads the Firebase instance ID token on its worker thread and
 * stores it.
 */
package com.dev.alamin.service;

import android.app.IntentService;
import android.content.Intent;

import com.dev.alamin.sessionmanagement.SessionManager;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Keeps this install's push token in the session under "token".
 */
public class FcmRegistrationIntentService extends IntentService {

    public FcmRegistrationIntentService() {
        super("FcmRegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // getToken can return null before a token exists; storing null removes the key, so getPref
        // then gives an empty string.
        String token = FirebaseInstanceId.getInstance().getToken();
        new SessionManager(getApplicationContext()).setPref("token", token);
    }
}
