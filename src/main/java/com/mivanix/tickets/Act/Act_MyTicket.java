/*
 * Shows the signed-in customer's tickets in a vertical list and reloads them every time the screen
 * resumes. onCreate loads the stored settings and language, colors the status bar, then builds the
 * views, click handlers and bar colors. onResume then calls bindData, which reads the customer id
 * from the stored login JSON, gives a new adapter a fresh empty list and calls loadTickets.
 * loadTickets fetches the ticket URL for that id, parses the reply into the adapter's list and
 * refreshes it; any failure is shown as a toast.
 */
package com.mivanix.tickets.Act;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Custom.SpaceItemDecoration;
import com.mivanix.tickets.Module_Register.model.CustomerMeta;
import com.mivanix.tickets.R;
import com.mivanix.tickets.adapters.TicketAdapter;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.Ticket;
import com.mivanix.tickets.submit.ApiUrls;
import com.mivanix.tickets.submit.TicketParser;
import com.mivanix.tickets.submit.UrlFetcher;
import com.mivanix.tickets.prefs.AppPreferences;
import com.mr2app.multilan.Translator;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_MyTicket extends AppCompatActivity {

    Typeface appTypeface, iconTypeface;
    TextView addTicketText, backText, addTicketIcon, backIcon;
    RecyclerView ticketList;
    AppPreferences prefs;
    AppSettings colorSettings;
    RtlHelper rtlHelper;
    LinearLayoutManager layoutManager;
    Context c;
    TicketAdapter adapter;
    /**
     * bindData replaces this list on every resume, while the adapter and any running load keep the
     * list they were given, so this field only names the newest one.
     */
    List<Ticket> tickets = new ArrayList<>();
    private Snackbar snackbar;
    ProgressView progressView;
    LinearLayout backLayout, addTicketLayout;
    TextView alarmText;
    /**
     * Keeps this initial value until bindData reads the customer id; loadTickets builds its URL
     * from whatever value is here at call time.
     */
    private String userId = "-2";
    Translator translator;

    /**
     * Looks up and styles the bar, the list, the empty-state text and the progress view. It reads
     * translator, rtlHelper and colorSettings, so onCreate must create those and set the content
     * view before calling it.
     */
    private void initViews() {
        appTypeface = AppPreferences.getTypeface(c);
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        addTicketText = findViewById(R.id.bar_txt_addtikets);
        backText = findViewById(R.id.bar_txt_back);
        addTicketIcon = findViewById(R.id.bar_img_addtikets);
        backIcon = findViewById(R.id.bar_img_back);
        addTicketText.setTypeface(appTypeface);
        addTicketText.setText(translator.translate(getResources().getString(R.string.frg_pfile_myticket)));
        backText.setTypeface(appTypeface);
        addTicketIcon.setTypeface(iconTypeface);
        addTicketIcon.setText(getResources().getString(R.string.font_awesome_plus));
        addTicketIcon.setVisibility(View.GONE);
        backIcon.setTypeface(iconTypeface);
        // This text is always replaced by one of the two branches below, which pick the back-arrow
        // glyph for right-to-left or left-to-right layouts.
        backIcon.setText(getResources().getString(R.string.font_awesome_back));
        if (rtlHelper.isRtl()) {
            backIcon.setText(getResources().getString(R.string.font_awesome_back));
        } else {
            backIcon.setText(getResources().getString(R.string.font_awesome_back_ltr));
        }
        backLayout = findViewById(R.id.bar_rl_back);
        addTicketLayout = findViewById(R.id.bar_ln_addtikets);
        ticketList = findViewById(R.id.myticket_lstview);
        // Spacing, fixed size, a 20-view cache and the drawing cache are set only once here;
        // bindData only swaps the adapter, so these settings survive every reload.
        ticketList.addItemDecoration(
                new SpaceItemDecoration(16, 16, 16, 16));
        ticketList.setHasFixedSize(true);
        ticketList.setItemViewCacheSize(20);
        ticketList.setDrawingCacheEnabled(true);
        ticketList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Vertical and not reversed, so the first parsed ticket appears at the top.
        layoutManager = new LinearLayoutManager(c, LinearLayoutManager.VERTICAL, false);
        ticketList.setLayoutManager(layoutManager);
        alarmText = findViewById(R.id.myticket_txtalarm);
        alarmText.setTypeface(appTypeface);
        progressView = findViewById(R.id.myticket_pview);
        RelativeLayout mainLayout = findViewById(R.id.main_drawer_layout);
        // Stored colors are hex digits without '#', so the '#' is added before Color.parseColor; a
        // value parseColor cannot read throws IllegalArgumentException.
        mainLayout.setBackgroundColor(Color.parseColor("#" + colorSettings.getColor(AppSettings.MAIN_BG)));
    }

    /**
     * Shows a loading snackbar, then starts an asynchronous fetch of the ticket URL for userId.
     * Both callbacks dismiss the snackbar and stop the progress view that bindData started.
     */
    private void loadTickets() {
        this.snackbar = Snackbar.make(findViewById(R.id.main_drawer_layout), getResources().getString(R.string.loading), Snackbar.LENGTH_SHORT);
        // The snackbar's own label is looked up by id so it gets the app typeface and translation.
        TextView lbl = this.snackbar.getView().findViewById(R.id.snackbar_text);
        lbl.setTypeface(appTypeface);
        translator.translateView(lbl);
        // setTextAlignment exists only from API 17, so older devices fall back to centering by
        // gravity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            lbl.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        } else {
            lbl.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        this.snackbar.show();

        // userId is set by bindData before this runs; without readable login info bindData stops
        // before this.
        // This load's own list: a reply that comes after a newer bindData fills no other list.
        final List<Ticket> list = tickets;
        UrlFetcher urlFetcher = new UrlFetcher(c, ApiUrls.getTicketsUrl(userId));
        urlFetcher.listener = new UrlFetcher.Listener() {
            @Override
            public void onSuccess(String result, int status) {
                snackbar.dismiss();
                progressView.stop();
                //Parse Ticket list
                try {
                    List<Ticket> loaded = TicketParser.parseTickets(result);
                    // Appends into this load's list, the one bindData handed to the adapter,
                    // then notifies it. bindData starts a new list first, so reloads do not stack
                    // duplicates.
                    list.addAll(loaded);
                    adapter.notifyDataSetChanged();
                    // An empty result shows the alarm text in place of a blank list.
                    if (tickets.size() == 0) {
                        alarmText.setVisibility(View.VISIBLE);
                    } else {
                        alarmText.setVisibility(View.GONE);
                    }
                } catch (Exception er) {
                    er.printStackTrace();
                    Toast.makeText(c, translator.translate(getResources().getString(R.string.internet_error)) + "\n" + translator.translate(getResources().getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception ex, int status) {
                progressView.stop();
                snackbar.dismiss();
                Toast.makeText(c, translator.translate(getResources().getString(R.string.internet_error)) + "\n" + translator.translate(getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
            }
        };
        urlFetcher.execute();
    }

    private void setListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addTicketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Starts each load with a new list, so every resume refetches from scratch. If the stored
     * login text is not a valid JSON object, it shows an invalid-user toast, finishes and returns
     * before any adapter or fetch is set up, leaving userId unchanged.
     */
    private void bindData() {
        tickets = new ArrayList<>();
        try {
            CustomerMeta customerMeta = new CustomerMeta(new JSONObject(prefs.getString("pref_info_login", "")));
            userId = String.valueOf(customerMeta.getCustomerId());
        } catch (JSONException err) {
            err.printStackTrace();
            Toast.makeText(c, translator.translate(getResources().getString(R.string.invalid_id_user)), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The adapter is rebuilt around the new list and attached before loading, so the list
        // shows empty until the fetch fills it.
        adapter = new TicketAdapter(c, R.layout.cell_adp_myticket, tickets);
        ticketList.setAdapter(adapter);
        progressView.start();
        loadTickets();
    }

    /**
     * Colors the bar background with ACT_BG and its four labels with ACT_TEXT; it uses views found
     * in initViews, so it must run after that.
     */
    private void applyColors() {
        RelativeLayout bar = findViewById(R.id.bar);
        bar.setBackgroundColor(Color.parseColor("#" + colorSettings.getColor(AppSettings.ACT_BG)));
        addTicketText.setTextColor(Color.parseColor("#" + colorSettings.getColor(AppSettings.ACT_TEXT)));
        addTicketIcon.setTextColor(Color.parseColor("#" + colorSettings.getColor(AppSettings.ACT_TEXT)));
        backText.setTextColor(Color.parseColor("#" + colorSettings.getColor(AppSettings.ACT_TEXT)));
        backIcon.setTextColor(Color.parseColor("#" + colorSettings.getColor(AppSettings.ACT_TEXT)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotating the device does not recreate the activity and trigger
        // another fetch.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        c = this;
        prefs = new AppPreferences(c);
        rtlHelper = new RtlHelper(c);
        // getString receives the key and an inline settings JSON whose color values are hex digits
        // without '#'; every color lookup in this class adds the '#'.
        colorSettings = new AppSettings(prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        translator = new Translator(this, prefs.getInt("pref_language", 1));
        // The status bar color can only be set from API 21, so older devices keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + colorSettings.getColor(AppSettings.ACT_BG)));
        }
        setContentView(R.layout.act_myticket);
        // Translates the whole inflated view tree once, before initViews sets some of its texts
        // again through translate.
        translator.translateView(this.getWindow().getDecorView().getRootView());
        initViews();
        setListeners();
        applyColors();
    }

    @Override
    protected void onResume() {
        // bindData runs before super.onResume, and on every resume, including the first one after
        // onCreate.
        bindData();
        super.onResume();
    }
}
