/*
 * Tells whether a named feature appears in the JSON array stored in preferences under
 * "pref_features". Each call reads and parses the stored string again, so a newly stored list
 * takes effect on the next call.
 */
package com.mivanix.tickets.flags;

import com.mivanix.tickets.Act.Aplication;
import com.mivanix.tickets.prefs.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The site's feature list ("F-register", ...), stored by Act_Main as "pref_features".
 */
public class FeatureCheck {

    public static boolean isFeatureEnabled(String name) {
        // False until the application context has been set, so a check made too early reports the
        // feature as off.
        if (Aplication.appContext == null)
            return false;
        try {
            JSONArray features = new JSONArray(new AppPreferences(Aplication.appContext).getString("pref_features", "[]"));
            for (int i = 0; i < features.length(); i++) {
                // The match is exact and case-sensitive. A non-string entry is compared as its
                // text.
                if (name.equals(features.optString(i)))
                    return true;
            }
        } catch (JSONException e) {
            // A stored value that is not a JSON array reports every feature as off.
            e.printStackTrace();
        }
        return false;
    }
}
