/*
 * Lists the states read from the filter database and returns the tapped state's name to the caller
 * through setResult, under the "state" extra, then closes. It uses the same layout as the category
 * picker and colours it from the same stored settings. In onCreate the layout and translator come
 * first and the view tree is translated before initViews runs. For that reason initViews
 * translates the title text itself.
 */
package com.mivanix.tickets.Act;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.R;
import com.mivanix.tickets.adapter.StateAdapter;
import com.mivanix.tickets.listener.ItemClickListener;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.prefs.AppPreferences;
import com.mivanix.tickets.region.FilterDb;
import com.mivanix.tickets.region.State;
import com.mr2app.multilan.Translator;

import java.util.ArrayList;
import java.util.List;

public class Act_Select_State extends AppCompatActivity {

    Context context;
    AppPreferences prefs;
    AppSettings appSettings;
    Translator translator;

    Typeface appTypeface;
    Typeface iconTypeface;

    LinearLayout layoutBack;

    TextView titleTextView;
    TextView backTextView;
    TextView backIconTextView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    StateAdapter adapter;

    /**
     * Filled only by loadStates, and read by position when a row is tapped.
     */
    List<State> states = new ArrayList<>();

    private void initViews() {
        appTypeface = AppPreferences.getTypeface(context);
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        titleTextView = findViewById(R.id.bar_txt_title);
        backTextView = findViewById(R.id.bar_txt_back);
        backIconTextView = findViewById(R.id.bar_img_back);
        titleTextView.setTypeface(appTypeface);
        // The title joins the translated "select" word with the translated state already stored in
        // the settings, or an empty string if none is stored.
        titleTextView.setText(String.format("%s %s", translator.translate(context.getResources().getString(R.string.frg_pfile_select)), translator.translate(appSettings.getString(AppSettings.SELECTED_STATE, ""))));
        backTextView.setTypeface(appTypeface);

        backIconTextView.setTypeface(iconTypeface);
        backIconTextView.setText(getResources().getString(R.string.font_awesome_back));

        // The back glyph direction follows the layout direction and replaces the glyph set just
        // above.
        if (new RtlHelper(this).isRtl()) {
            backIconTextView.setText(getResources().getString(R.string.font_awesome_back));
        } else {
            backIconTextView.setText(getResources().getString(R.string.font_awesome_back_ltr));
        }

        layoutBack = findViewById(R.id.bar_rl_back);
        recyclerView = findViewById(R.id.select_cat_lstview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setListeners() {
        recyclerView.addOnItemTouchListener(new ItemClickListener(context, new ItemClickListener.OnItemClick() {
            @Override
            public void onItemClick(View view, int position) {
                // Row 0 returns an empty state name instead of its own name. Every other row
                // returns its name. The result intent is the incoming intent with the extra added.
                if (position == 0) {
                    setResult(RESULT_OK, getIntent().putExtra("state", ""));
                } else {
                    setResult(RESULT_OK, getIntent().putExtra("state", states.get(position).getName()));
                }
                finish();
            }
        }));
        // The toolbar back area acts like the hardware back key.
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void loadStates() {
        FilterDb filterDb = new FilterDb(context);
        filterDb.open();
        // States are read once per screen and are not refreshed while it is open.
        states = filterDb.query("");
        filterDb.close();
        // The category cell layout is reused for the state rows.
        adapter = new StateAdapter(context, R.layout.cell_adp_cats, states);
        recyclerView.setAdapter(adapter);
    }

    private void applyColors() {
        // Stored colours lack the '#', so it is added before parsing, for example "ffffff" becomes
        // "#ffffff".
        findViewById(R.id.bar).setBackgroundColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_BG)));

        backTextView.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_TEXT)));
        backIconTextView.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_TEXT)));
        titleTextView.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_TEXT)));
        findViewById(R.id.rl_main).setBackgroundColor(Color.parseColor("#" + appSettings.getColor(AppSettings.MAIN_BG)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        prefs = new AppPreferences(context);
        // If no settings are stored, this built-in JSON supplies the default colours.
        appSettings = new AppSettings(prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));

        // Status bar colouring needs API 21 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_BG)));
        }

        int lan = prefs.getInt("pref_language", 1);
        setContentView(R.layout.act_select_cat);
        translator = new Translator(this, lan);
        // This runs before initViews, so text that initViews sets later is not covered here and is
        // translated by explicit calls instead.
        translator.translateView(getWindow().getDecorView().getRootView());
        initViews();
        loadStates();
        setListeners();
        applyColors();
    }
}
