package com.mivanix.tickets.submit;

import android.content.Context;

import com.mivanix.tickets.R;
import com.mivanix.tickets.prefs.AppPreferences;

public class SiteConfig {

    /**
     * The site's base URL without a trailing "/": the stored pref_site_url, else the site_url resource.
     */
    public static String getSiteUrl(Context context) {
        String url = new AppPreferences(context).getString("pref_site_url", "");
        if (url == null || url.trim().equals("")) {
            url = context.getResources().getString(R.string.site_url);
        }
        url = url.trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
