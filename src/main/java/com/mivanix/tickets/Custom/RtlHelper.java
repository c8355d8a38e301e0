package com.mivanix.tickets.Custom;

import android.content.Context;

import com.mivanix.tickets.prefs.AppPreferences;

/**
 * The layout direction: the one set with setDirection, else the stored "pref_direction"
 * (right-to-left by default).
 */
public class RtlHelper {
    public static final String DIRECTION_RTL = "rtl";
    private String direction;

    public RtlHelper(Context context) {
        direction = new AppPreferences(context).getString("pref_direction", DIRECTION_RTL);
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public boolean isRtl() {
        return DIRECTION_RTL.equals(direction);
    }
}
