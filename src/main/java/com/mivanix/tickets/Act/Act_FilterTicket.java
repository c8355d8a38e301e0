/*
 * Shows the ads that match a filter built on another screen, within one category. onCreate styles
 * the bar from the stored settings. It then turns the meta_filter extra into a JSON filter, adds
 * the category id and takes the search words out of it. Both go to Act_Ads.loadAds, along with the
 * list that Act_Ads.showList prepared for this screen's RecyclerView.
 */
package com.mivanix.tickets.Act;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.R;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.prefs.AppPreferences;
import com.mr2app.multilan.Translator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the first page of ads that match a meta filter of Act_Select_Filter in a category; a tap
 * opens Act_ShowTickets.
 */
public class Act_FilterTicket extends AppCompatActivity {

    /**
     * Both extras are strings: the filter as JSON text, and the category id.
     */
    public static final String EXT_META_FILTER = "meta_filter";
    public static final String EXT_CATEGORY_ID = "ext_catid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPreferences prefs = new AppPreferences(this);
        AppSettings appSettings = new AppSettings(prefs.getString("pref_setting", ""));
        Translator translator = new Translator(this, prefs.getInt("pref_language", 1));
        setContentView(R.layout.act_filterticket);

        TextView titleTextView = findViewById(R.id.bar_txt_title);
        TextView backTextView = findViewById(R.id.bar_txt_back);
        TextView backIconTextView = findViewById(R.id.bar_img_back);
        titleTextView.setText(translator.translate(getResources().getString(R.string.filter)));
        // The back glyph is drawn with the Font Awesome font from the assets; RtlHelper picks the
        // glyph that faces the layout's direction.
        backIconTextView.setTypeface(Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf"));
        backIconTextView.setText(getResources().getString(new RtlHelper(this).isRtl() ? R.string.font_awesome_back : R.string.font_awesome_back_ltr));
        findViewById(R.id.bar).setBackgroundColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_BG)));
        titleTextView.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_TEXT)));
        backTextView.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_TEXT)));
        backIconTextView.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_TEXT)));
        // Tapping the back area only closes the screen.
        findViewById(R.id.bar_rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Translates the screen's texts after the title and bar have been set.
        translator.translateView(getWindow().getDecorView().getRootView());

        JSONObject filter;
        try {
            // Example: the extra {"search":"bike","color":"red"} with category "5" ends as the
            // filter {"color":"red","category":"5"} and the search "bike".
            filter = new JSONObject(getIntent().getStringExtra(EXT_META_FILTER));
            filter.put("category", getIntent().getStringExtra(EXT_CATEGORY_ID));
        } catch (JSONException e) {
            e.printStackTrace();
            // A filter text that fails to parse leaves an empty filter, so neither a category nor
            // search words are sent.
            filter = new JSONObject();
        }
        // The search words travel beside the filter, not in it.
        String search = filter.optString("search");
        // optString gave "" when the key was absent, and removing a missing key changes nothing.
        filter.remove("search");
        RecyclerView recyclerView = findViewById(R.id.select_cat_lstview);
        // loadAds shows the alarm view passed here when no ad matches.
        Act_Ads.loadAds(this, recyclerView, Act_Ads.showList(this, recyclerView), findViewById(R.id.filterticket_txtalarm), filter, search);
    }
}
