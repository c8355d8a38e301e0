package com.mr2app.multilan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.tickets.prefs.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Translates the app's texts. Language 1 is the language they are written in; another language
 * looks each text up in the stored "pref_translations" ({"<language>":{"text":"translation"}}).
 * Texts without a translation stay as they are.
 */
public class Translator {
    private JSONObject words;

    public Translator(Context context, int language) {
        if (language == 1)
            return;
        try {
            words = new JSONObject(new AppPreferences(context).getString("pref_translations", "{}")).optJSONObject(String.valueOf(language));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String translate(String text) {
        if (words == null || text == null || words.isNull(text))
            return text;
        return words.optString(text, text);
    }

    /**
     * Translates the text and hint of every TextView (EditText too) in the view's tree.
     */
    public void translateView(View view) {
        if (words == null || view == null)
            return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getText() != null && textView.getText().length() > 0) {
                String text = textView.getText().toString();
                String translated = translate(text);
                if (!translated.equals(text))
                    textView.setText(translated);
            }
            if (textView.getHint() != null && textView.getHint().length() > 0) {
                String hint = textView.getHint().toString();
                String translated = translate(hint);
                if (!translated.equals(hint))
                    textView.setHint(translated);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                translateView(group.getChildAt(i));
            }
        }
    }
}
