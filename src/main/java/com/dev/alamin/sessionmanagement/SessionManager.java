/*
 * Wraps the private AgenSession SharedPreferences. It holds the signed-in agent's code, phone and
 * name, a status marker, and other string keys through getPref and setPref. Writes use apply, so
 * new values are readable at once and reach disk later. getPref turns a missing key into an empty
 * string, while getUserLogin leaves missing fields null.
 */
package com.dev.alamin.sessionmanagement;

import android.content.Context;
import android.content.SharedPreferences;

import com.dev.alamin.model.User;

public class SessionManager {
    private static final String PREF_NAME = "AgenSession";
    private static final String KEY_KODE_AGEN = "kode_agen";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_NAME = "name";
    private static final String KEY_STATUS_USER = "status_user";
    private static final String KEY_TYPE = "type";

    private SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getPreferences(Context context, String key) {
        return new SessionManager(context).getPref(key);
    }

    /** Keeps the signed-in agent. */
    public void createLoginSession(String kodeAgen, String phone, String name) {
        pref.edit()
                .putString(KEY_KODE_AGEN, kodeAgen)
                .putString(KEY_PHONE, phone)
                .putString(KEY_NAME, name)
                .apply();
    }

    public User getUserLogin() {
        return new User(pref.getString(KEY_KODE_AGEN, null),
                pref.getString(KEY_PHONE, null),
                pref.getString(KEY_NAME, null));
    }

    /** Marks the signed-in agent's data complete. */
    public void createStatusUser() {
        // The marker stores the current agent code. If AAC0001 is marked and AAC0002 then signs
        // in, isStatusUser is false until this runs again.
        setPref(KEY_STATUS_USER, getPref(KEY_KODE_AGEN));
    }

    /** Whether the signed-in agent's data is complete. */
    public boolean isStatusUser() {
        String kodeAgen = getPref(KEY_KODE_AGEN);
        // The non-empty check makes the result false with no session, even when the marker is
        // empty too.
        return !kodeAgen.isEmpty() && kodeAgen.equals(getPref(KEY_STATUS_USER));
    }

    public String getType() {
        return getPref(KEY_TYPE);
    }

    public String getPref(String key) {
        return pref.getString(key, "");
    }

    public void setPref(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    public void delPref(String key) {
        pref.edit().remove(key).apply();
    }
}
