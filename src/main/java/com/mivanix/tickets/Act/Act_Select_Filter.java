/*
 * Reads the stored settings and language once in onCreate, colours the bar from the settings and
 * takes the hint of the field input from them. The submit tap builds the meta filter from both
 * inputs and then either forwards it or returns it, and the screen closes in both cases.
 */
package com.mivanix.tickets.Act;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.R;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.prefs.AppPreferences;
import com.mr2app.multilan.Translator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The filter form: search words and a value for the settings' filter field (e.g. the city). The
 * meta filter is {"<filter_field>": value, "search": words}; Act_FilterTicket adds the category
 * ("ext_catid"). Opened with "ext_actmain" it opens Act_FilterTicket itself, else it returns the
 * meta filter in the "meta_filter" extra.
 */
public class Act_Select_Filter extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPreferences prefs = new AppPreferences(this);
        // Settings come from the JSON text kept under "pref_setting", with "" when nothing is
        // stored.
        final AppSettings appSettings = new AppSettings(prefs.getString("pref_setting", ""));
        Translator translator = new Translator(this, prefs.getInt("pref_language", 1));
        setContentView(R.layout.act_select_filter);

        TextView titleTextView = findViewById(R.id.bar_txt_title);
        TextView backIconTextView = findViewById(R.id.bar_img_back);
        backIconTextView.setTypeface(Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf"));
        // RtlHelper picks the back glyph that points the right way for the layout direction.
        backIconTextView.setText(getResources().getString(new RtlHelper(this).isRtl() ? R.string.font_awesome_back : R.string.font_awesome_back_ltr));
        // Stored colours are hex digits without the "#", which is added here before
        // Color.parseColor.
        findViewById(R.id.bar).setBackgroundColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_BG)));
        titleTextView.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_TEXT)));
        backIconTextView.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_TEXT)));
        backIconTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final EditText wordsEdit = findViewById(R.id.select_filter_edt_words);
        final EditText fieldEdit = findViewById(R.id.select_filter_edt_field);
        // The field's hint is the settings' FILTER_TITLE, "" when unset.
        fieldEdit.setHint(appSettings.getString(AppSettings.FILTER_TITLE, ""));
        translator.translateView(getWindow().getDecorView().getRootView());

        findViewById(R.id.select_filter_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject metaFilter = new JSONObject();
                try {
                    // Both values are trimmed and put even when empty. JSONObject.put replaces an
                    // existing key, so a FILTER_FIELD of "search" would be overwritten by the
                    // words on the next line.
                    metaFilter.put(appSettings.getString(AppSettings.FILTER_FIELD, ""), fieldEdit.getText().toString().trim());
                    metaFilter.put("search", wordsEdit.getText().toString().trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The "ext_actmain" flag, false when absent, picks the branch; the category id is
                // passed on unchanged and is null if the opener did not send it.
                if (getIntent().getBooleanExtra("ext_actmain", false)) {
                    startActivity(new Intent(Act_Select_Filter.this, Act_FilterTicket.class)
                            .putExtra(Act_FilterTicket.EXT_META_FILTER, metaFilter.toString())
                            .putExtra(Act_FilterTicket.EXT_CATEGORY_ID, getIntent().getStringExtra("ext_catid")));
                } else {
                    // The caller reads the filter text from "meta_filter" in its result handler.
                    setResult(RESULT_OK, new Intent().putExtra("meta_filter", metaFilter.toString()));
                }
                // Runs in both branches, so the form does not stay on the back stack.
                finish();
            }
        });
    }
}
