/*
 * Main screen: a top bar with a login or my-ads item and a new-ad item, and three tabs for ads,
 * categories and blog. onCreate drops any pages the framework restored, inflates the layout, finds
 * the views and fetches the start-up data. Only when that reply or its failure arrives does
 * showTabs read the stored settings, colour the screen, wire the bar's clicks and create the pages
 * with their listeners. storeStartup writes the reply's parts to preferences and local tables
 * before showTabs reads them. translator and the page fragments stay null until showTabs runs.
 */
package com.mivanix.tickets.Act;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.LoginDialog;
import com.mivanix.tickets.Module_Register.model.SmsSettings;
import com.mivanix.tickets.R;
import com.mivanix.tickets.adapters.FragmentsAdapter;
import com.mivanix.tickets.db.Database;
import com.mivanix.tickets.fragments.BlogFragment;
import com.mivanix.tickets.fragments.CategoryFragment;
import com.mivanix.tickets.fragments.TicketsFragment;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.prefs.AppPreferences;
import com.mivanix.tickets.submit.ApiUrls;
import com.mivanix.tickets.submit.UrlFetcher;
import com.mr2app.multilan.Translator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_Main extends AppCompatActivity {

    /**
     * Passed to TicketsFragment; both events only refresh that page's UI.
     */
    public interface TicketsListener {
        void onStateChanged();

        void onCategoryChanged();
    }

    /**
     * Passed to CategoryFragment, which reports the id of the category it opened; onBackPressed
     * reads that id.
     */
    public interface CategoryListener {
        void onCategorySelected(int id);
    }

    /**
     * Index of the categories page, matching the order in which showTabs adds the pages.
     */
    private static final int PAGE_CATEGORY = 1;

    Context context;
    AppPreferences prefs;
    /**
     * Built in showTabs from pref_setting and read by applyColors.
     */
    AppSettings colorSettings;
    /**
     * Null until showTabs runs; onResume checks it to know whether the bar is set up yet.
     */
    Translator translator;
    Typeface appTypeface, iconTypeface;
    TextView loginText, loginIcon, addTicketText, addTicketIcon;
    LinearLayout loginLayout, addTicketLayout;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Created in showTabs, anew each time the activity is created.
     */
    TicketsFragment ticketsFragment;
    CategoryFragment categoryFragment;
    /**
     * Blog category the categories tab has drilled into; 0 = the top level.
     */
    int selectedCategory = 0;

    // A class can't implement its own nested interfaces (cyclic inheritance), so these carry them.
    final TicketsListener ticketsListener = new TicketsListener() {
        @Override
        public void onStateChanged() {
            ticketsFragment.refreshUi();
        }

        @Override
        public void onCategoryChanged() {
            ticketsFragment.refreshUi();
        }
    };

    final CategoryListener categoryListener = new CategoryListener() {
        @Override
        public void onCategorySelected(int id) {
            // Only the id is stored here; onBackPressed uses it to decide whether Back returns the
            // categories page to the top level.
            selectedCategory = id;
        }
    };

    private void initViews() {
        appTypeface = AppPreferences.getTypeface(context);
        // Icons are Font Awesome glyphs from the assets, set as the text of these views.
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        loginLayout = findViewById(R.id.bar_ln_login);
        loginText = findViewById(R.id.bar_txt_login);
        loginIcon = findViewById(R.id.bar_img_login);
        addTicketLayout = findViewById(R.id.bar_ln_addtikets);
        addTicketText = findViewById(R.id.bar_txt_addtikets);
        addTicketIcon = findViewById(R.id.bar_img_addtikets);
        loginText.setTypeface(appTypeface);
        addTicketText.setTypeface(appTypeface);
        loginIcon.setTypeface(iconTypeface);
        loginIcon.setText(getResources().getString(R.string.font_awesome_pfile));
        addTicketIcon.setTypeface(iconTypeface);
        addTicketIcon.setText(getResources().getString(R.string.font_awesome_plus));
        tabLayout = findViewById(R.id.main_tabs);
        viewPager = findViewById(R.id.main_pager);
    }

    private void setListeners() {
        // The choice is made at tap time. A stored login opens Act_MyTicket; otherwise an enabled
        // one-time SMS setup opens LoginDialog in place, and anything else opens Act_Login.
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parsed anew on each tap from the register form that storeStartup stored.
                SmsSettings smsSettings = new SmsSettings(prefs.getString("pref_register_frm", ""));
                if (!prefs.getString("pref_info_login", "").equals("")) {
                    startActivity(new Intent(context, Act_MyTicket.class));
                } else if (smsSettings.isEnabled() == 1 && smsSettings.isOneTime() == 1) {
                    new LoginDialog(Act_Main.this, new LoginDialog.LoginListener() {
                        @Override
                        public void onLoginSuccess(String phoneNumber, LoadingDialog progressDialog) {
                            // The label switches to my ads right away, since no other screen is
                            // opened that would trigger onResume.
                            dismiss(progressDialog);
                            showLoginItem();
                        }

                        @Override
                        public void showError(String errorText, LoadingDialog progressDialog) {
                            dismiss(progressDialog);
                            Toast.makeText(context, errorText, Toast.LENGTH_SHORT).show();
                        }
                    }).show();
                } else {
                    startActivity(new Intent(context, Act_Login.class));
                }
            }
        });
        addTicketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new ad begins with choosing its category.
                startActivity(new Intent(context, Act_Select_Cat.class));
            }
        });
    }

    /**
     * LoginDialog hands its loading dialog to the listener to close; it is still null when the phone check fails.
     */
    private void dismiss(LoadingDialog progressDialog) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * One GET for the site's start-up data; the tabs are shown after it, also when it fails.
     */
    private void loadStartup() {
        UrlFetcher urlFetcher = new UrlFetcher(context, ApiUrls.getStartupUrl());
        urlFetcher.setListener(new UrlFetcher.Listener() {
            @Override
            public void onSuccess(String result, int status) {
                try {
                    // A reply that isn't complete JSON still brings up the tabs, only with the
                    // error toast.
                    storeStartup(result);
                    startupDone(true);
                } catch (JSONException er) {
                    er.printStackTrace();
                    startupDone(false);
                }
            }

            @Override
            public void onError(Exception ex, int status) {
                startupDone(false);
            }
        });
        urlFetcher.execute();
    }

    private void startupDone(boolean stored) {
        // The reply may come after the user has left.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // On failure the tabs still come up, built from what earlier launches stored or from the
        // built-in default settings.
        showTabs();
        if (!stored) {
            Toast.makeText(context, translator.translate(getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads every part first, so a reply that lacks one stores nothing.
     */
    private void storeStartup(String result) throws JSONException {
        JSONObject startup = new JSONObject(result);
        // The settings keep their outer app_setting key, as in {"app_setting":{...}}, the same
        // shape as the default in showTabs.
        JSONObject setting = new JSONObject().put("app_setting", startup.getJSONObject("app_setting"));
        // mr2app_sms and register_form are stored together as one object, which the login click
        // reads back through SmsSettings.
        JSONObject registerForm = new JSONObject()
                .put("mr2app_sms", startup.getJSONObject("mr2app_sms"))
                .put("register_form", startup.getJSONArray("register_form"));
        // getLong throws when time_server is missing or not a number, like the other get calls
        // here.
        long timeServer = startup.getLong("time_server");
        JSONArray categories = startup.getJSONArray("categories");
        JSONArray states = startup.getJSONArray("states");
        JSONArray blogCategories = startup.getJSONArray("blog_categories");
        JSONArray sections = startup.getJSONArray("sections");
        JSONArray features = startup.getJSONArray("features");
        JSONObject translations = startup.getJSONObject("translations");

        prefs.putString("pref_setting", setting.toString());
        prefs.putString("pref_register_frm", registerForm.toString());
        prefs.putLong("pref_time_server", timeServer);
        // The three lists go to local tables through Database.replaceRows; the other parts stay in
        // preferences as JSON text.
        Database.replaceRows(context, Database.TABLE_CATEGORIES, categories);
        Database.replaceRows(context, Database.TABLE_STATES, states);
        Database.replaceRows(context, Database.TABLE_BLOG_CATEGORIES, blogCategories);
        prefs.putString("pref_sections", sections.toString());
        prefs.putString("pref_features", features.toString());
        prefs.putString("pref_translations", translations.toString());
    }

    /**
     * Colours and texts come from the stored settings, so this runs after the start-up data.
     */
    private void showTabs() {
        // The fallback is a full settings object with default colours, used when no start-up data
        // has ever been stored.
        colorSettings = new AppSettings(prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        // Built here, after the start-up step; onResume relies on this field being null before it.
        translator = new Translator(this, prefs.getInt("pref_language", 1));
        applyColors();
        addTicketText.setText(translator.translate(getResources().getString(R.string.main_bar_new_ad)));
        showLoginItem();
        // Clicks are wired only now, so taps on the bar before the start-up reply do nothing.
        setListeners();

        // Page order is tickets 0, categories 1 (PAGE_CATEGORY), blog 2; the tab texts below use
        // the same indexes.
        ticketsFragment = TicketsFragment.newInstance(ticketsListener);
        // "0" opens the categories page at the top level, matching selectedCategory 0.
        categoryFragment = new CategoryFragment(categoryListener, "0");
        FragmentsAdapter adapter = new FragmentsAdapter(getSupportFragmentManager());
        adapter.addFragment(ticketsFragment);
        adapter.addFragment(categoryFragment);
        adapter.addFragment(new BlogFragment());
        // All three pages stay created, so the categories tab can be reset from onBackPressed.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        // setupWithViewPager makes one tab per page, so getTabAt(0) to getTabAt(2) below exist.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText(translator.translate(getResources().getString(R.string.main_tab_tickets)));
        tabLayout.getTabAt(1).setText(translator.translate(getResources().getString(R.string.main_tab_category)));
        tabLayout.getTabAt(2).setText(translator.translate(getResources().getString(R.string.main_tab_blog)));
    }

    private void showLoginItem() {
        if (prefs.getString("pref_info_login", "").equals("")) {
            loginText.setText(translator.translate(getResources().getString(R.string.main_bar_login)));
        } else {
            loginText.setText(translator.translate(getResources().getString(R.string.main_bar_my_ads)));
        }
    }

    private void applyColors() {
        int barColor = Color.parseColor("#" + colorSettings.getColor(AppSettings.ACT_BG));
        int textColor = Color.parseColor("#" + colorSettings.getColor(AppSettings.ACT_TEXT));
        // setStatusBarColor exists from Lollipop on, and the flag lets the window draw the status
        // bar background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(barColor);
        }
        RelativeLayout root = findViewById(R.id.main_drawer_layout);
        root.setBackgroundColor(Color.parseColor("#" + colorSettings.getColor(AppSettings.MAIN_BG)));
        RelativeLayout bar = findViewById(R.id.bar);
        bar.setBackgroundColor(barColor);
        loginText.setTextColor(textColor);
        loginIcon.setTextColor(textColor);
        addTicketText.setTextColor(textColor);
        addTicketIcon.setTextColor(textColor);
        tabLayout.setBackgroundColor(barColor);
        // Selected and unselected texts share one colour, so only the indicator marks the active
        // tab.
        tabLayout.setTabTextColors(textColor, textColor);
        tabLayout.setSelectedTabIndicatorColor(textColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pages are built anew, with their listeners, after the start-up data: those the
        // framework restored after a recreate are dropped.
        FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
        for (Fragment page : getSupportFragmentManager().getFragments()) {
            restored.remove(page);
        }
        // commitNow removes the pages before the layout is inflated and new pages are added.
        restored.commitNow();
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        prefs = new AppPreferences(context);
        setContentView(R.layout.act_main);
        initViews();
        // Last step: everything else waits for the start-up reply.
        loadStartup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A login made in Act_Login turns the login item into "my ads"; before the tabs it isn't set up.
        if (translator != null) {
            showLoginItem();
        }
    }

    @Override
    public void onBackPressed() {
        // A drilled categories tab goes back to the top level first.
        if (selectedCategory != 0 && viewPager.getCurrentItem() == PAGE_CATEGORY) {
            // The id is reset before reloading. For example, when drilled into category 12 on page
            // 1, the first Back reloads "0" and sets 0, and the next Back closes the screen.
            selectedCategory = 0;
            categoryFragment.loadCategories("0");
            return;
        }
        // On other pages, or at the top level, Back closes the screen as usual.
        super.onBackPressed();
    }
}
