/*
 * Turns the home-screen section list stored in preferences into SectionItem objects, in stored
 * order, for BaseFragment to display.
 */
package com.mivanix.tickets.section;

import android.app.Activity;

import com.mivanix.tickets.prefs.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SectionItems {

    /**
     * Reads the sections stored under "pref_sections" (a JSON array of
     * {"type","title","cat_id","content"}). Missing or unparsable data gives an empty list.
     */
    public List<SectionItem> load(Activity activity) {
        List<SectionItem> items = new ArrayList<>();
        try {
            // Nothing stored gives "[]", which yields an empty list.
            JSONArray array = new JSONArray(new AppPreferences(activity).getString("pref_sections", "[]"));
            for (int i = 0; i < array.length(); i++) {
                // A non-object entry throws here, so the catch stops the loop, and the items read
                // before it are still returned. Missing keys read as "".
                JSONObject item = array.getJSONObject(i);
                items.add(new SectionItem(item.optString("type"), item.optString("title"),
                        item.optString("cat_id"), item.optString("content")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }
}
