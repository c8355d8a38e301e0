/*
 * Reads display colours and flags from the "app_setting" object of the stored settings JSON. The
 * constructor parses it once. getColor falls back to built-in colours when a key is missing. The
 * other getters fall back to caller defaults, and getPayConfig and getSetting wrap single values
 * in small holder objects.
 */
package com.mivanix.tickets.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Colours and flags from the stored "pref_setting" JSON ({"app_setting":{...}}). Colours are hex
 * digits without '#'.
 */
public class AppSettings {
    public static final String MAIN_BG = "clr_main_bg";
    public static final String ACT_BG = "clr_act_bg";
    public static final String ACT_TEXT = "clr_act_text";
    public static final String KEY_ACCENT_TEXT = "clr_tab_text";
    public static final String TEXT_COLOR = "clr_tab_text";
    public static final String TEXT_COLOR_DEFAULT = "5d5c5b";
    public static final String BACKGROUND_COLOR = "clr_tab_bg";
    public static final String BACKGROUND_COLOR_DEFAULT = "f7f7f7";
    public static final String ICON_COLOR = "clr_pbtn_text";
    public static final String BUTTON_COLOR = "clr_pbtn_bg";
    public static final String SHOW_STATE_FILTER = "show_state_filter";
    public static final String SHOW_CATEGORY_FILTER = "show_category_filter";
    public static final String FILTER_FIELD = "filter_field";
    public static final String FILTER_TITLE = "filter_title";
    public static final String SELECTED_STATE = "str_select_state";

    /**
     * The built-in colour defaults used by getColor. It is parsed again on each fallback lookup.
     */
    private static final String FALLBACK = "{\"sticky_price\":\"100\",\"str_tools_content\":\"\",\"str_about_content\":\"\",\"str_imgsplash\":\"\",\"str_delay_splash\":\"\",\"clr_main_bg\":\"ffffff\",\"clr_act_bg\":\"ce3b3c\",\"clr_act_text\":\"ffffff\",\"clr_tab_bg\":\"f7f7f7\",\"clr_tab_text\":\"5d5c5b\",\"clr_pbtn_bg\":\"eaeaea\",\"clr_pbtn_text\":\"000000\",\"clr_vip_text\":\"ce3b3c\",\"clr_sold_text\":\"ce3b3c\",\"str_tell_fields\":\"\"}";

    private JSONObject settings;

    public AppSettings(String json) {
        try {
            // Unparsable JSON or a missing "app_setting" leaves an empty object, so every getter
            // then returns its fallback or default.
            settings = new JSONObject(json).getJSONObject("app_setting");
        } catch (JSONException e) {
            settings = new JSONObject();
        }
    }

    /**
     * The stored colour, else the built-in default colour for that key, else "".
     */
    public String getColor(String key) {
        // A stored empty string counts as missing, the same as an absent key. For example, with
        // nothing stored, getColor("clr_act_bg") returns "ce3b3c" from FALLBACK, while a key
        // absent from FALLBACK returns "".
        String value = settings.optString(key, "");
        if (!value.equals(""))
            return value;
        try {
            return new JSONObject(FALLBACK).optString(key, "");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getString(String key, String def) {
        // A JSON null returns def, as an absent key does through optString's fallback.
        if (settings.isNull(key))
            return def;
        return settings.optString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        if (settings.isNull(key))
            return def;
        String value = settings.optString(key, "");
        // Only "1" or "true" in any case gives true, and a JSON boolean true also qualifies
        // through its text "true". A present "0", "yes" or "false" gives false, and def applies
        // only when the key is absent or null.
        return value.equals("1") || value.equalsIgnoreCase("true");
    }

    public String getDefaultImageUrl() {
        return getString("default_image", "");
    }

    public PayConfig getPayConfig() {
        PayConfig config = new PayConfig();
        // Defaults to "0" when pay_mode is absent.
        config.payMode = getString("pay_mode", "0");
        return config;
    }

    public Setting getSetting(Context context) {
        Setting setting = new Setting();
        // Defaults to "NEWEST" when blog_sort is absent.
        setting.value = getString("blog_sort", "NEWEST");
        return setting;
    }

    public static class PayConfig {
        public String payMode;
    }

    public static class Setting {
        public String value;
    }
}
