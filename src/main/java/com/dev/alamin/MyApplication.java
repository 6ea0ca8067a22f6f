/*
 * Stores and reads the install referrer in the session preferences under one key.
 * isReferrerDetected is true once any non-empty value is stored, because getPref turns a missing
 * key into an empty string.
 */
package com.dev.alamin;

import android.app.Application;
import android.content.Context;

import com.dev.alamin.sessionmanagement.SessionManager;

public class MyApplication extends Application {
    private static final String KEY_REFERRER = "referrer";

    /** Keeps the install referrer that the Play Store sent. */
    public static void setReferrerData(Context context, String referrer) {
        new SessionManager(context).setPref(KEY_REFERRER, referrer);
    }

    public static boolean isReferrerDetected(Context context) {
        return !getReferrerDataRaw(context).isEmpty();
    }

    public static String getReferrerDataRaw(Context context) {
        return SessionManager.getPreferences(context, KEY_REFERRER);
    }
}
