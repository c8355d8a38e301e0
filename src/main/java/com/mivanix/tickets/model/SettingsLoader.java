/*
 * Answers yes/no rules such as whether ads can be edited or payment is supported. It reads them
 * from the "app_setting" object of the stored settings JSON, parsed once in the constructor.
 */
package com.mivanix.tickets.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rules (edit, pay) from the stored "pref_setting" JSON ({"app_setting":{...}}).
 */
public class SettingsLoader {
    public static final String KEY_PAY_ENABLED = "pay_enable";
    private JSONObject settings;

    public SettingsLoader(String json) {
        try {
            // Unparsable JSON or a missing "app_setting" leaves an empty object, so every rule
            // reads as off.
            settings = new JSONObject(json).getJSONObject("app_setting");
        } catch (JSONException e) {
            settings = new JSONObject();
        }
    }

    public boolean isEditable() {
        return isOn(getSetting("edit_ads"));
    }

    public boolean isPaySupported() {
        return isOn(getSetting("pay_support"));
    }

    /**
     * The raw value, or "" when the key is absent.
     */
    public String getSetting(String key) {
        // A JSON null is treated like an absent key, and both give "".
        if (settings.isNull(key))
            return "";
        return settings.optString(key, "");
    }

    private static boolean isOn(String value) {
        // "1" or "true" in any case is on, and anything else, including "", is off.
        return value.equals("1") || value.equalsIgnoreCase("true");
    }
}
