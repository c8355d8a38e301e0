/*
 * Shows the category tree from the local category database one level at a time, starting with the
 * rows whose parent is 0. onCreate loads the colour settings, sets the layout, then runs
 * initViews, loadCategories, setListeners and applyColors in that order, because the listeners and
 * colours need the views and the adapter built first. Tapping a category that has children lists
 * those children in place. Tapping a leaf either opens the ticket-sending screen or, in filter
 * mode, broadcasts the chosen id and closes. Back, from the hardware key or the toolbar, climbs
 * one level through goToParentCategory until the top level is left.
 */
package com.mivanix.tickets.Act;

import android.app.Activity;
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Custom.SpaceItemDecoration;
import com.mivanix.tickets.R;
import com.mivanix.tickets.adapters.CategoryAdapter;
import com.mivanix.tickets.categories.CategoryDb;
import com.mivanix.tickets.listener.ItemClickListener;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.models.Category;
import com.mivanix.tickets.prefs.AppPreferences;
import com.mr2app.multilan.Translator;

import java.util.ArrayList;
import java.util.List;

public class Act_Select_Cat extends AppCompatActivity {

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
    CategoryAdapter adapter;

    List<Category> categories = new ArrayList<>();
    /**
     * Id of the category whose children are listed; 0 means the top level.
     */
    int parentId = 0;
    /**
     * Taken from the "requestCode" extra; 17 means the screen picks a filter category instead of
     * starting a ticket.
     */
    int requestCode = 0;

    private void initViews() {
        appTypeface = AppPreferences.getTypeface(context);
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        titleTextView = findViewById(R.id.bar_txt_title);
        backTextView = findViewById(R.id.bar_txt_back);
        backIconTextView = findViewById(R.id.bar_img_back);
        titleTextView.setTypeface(appTypeface);
        backTextView.setTypeface(appTypeface);

        titleTextView.setText(translator.translate(getResources().getString(R.string.category)));
        backIconTextView.setTypeface(iconTypeface);
        backIconTextView.setText(getResources().getString(R.string.font_awesome_back));

        // The back glyph follows the layout direction, so the value set just above is replaced in
        // either case.
        if (new RtlHelper(this).isRtl()) {
            backIconTextView.setText(getResources().getString(R.string.font_awesome_back));
        } else {
            backIconTextView.setText(getResources().getString(R.string.font_awesome_back_ltr));
        }

        layoutBack = findViewById(R.id.bar_rl_back);
        recyclerView = findViewById(R.id.select_cat_lstview);
        recyclerView.addItemDecoration(new SpaceItemDecoration(16, 16, 0, 0));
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
                List<Category> children;

                CategoryDb categoryDb = new CategoryDb(context);
                categoryDb.open();
                // Children are queried at tap time by adding the tapped id to the selection text,
                // for example "parent = 5".
                children = categoryDb.select("parent = " + categories.get(position).getId());
                categoryDb.close();

                // A leaf outside filter mode opens the ticket form with request 2, and
                // onActivityResult handles its answer.
                if (children.size() == 0 && requestCode != 17) {
                    startActivityForResult(new Intent(Act_Select_Cat.this, Act_Send_Tikets.class)
                            .putExtra("json_cat", Category.toJson(categories.get(position)))
                            .putExtra("ext_idcat", String.valueOf(categories.get(position).getId()))
                            , 2);
                } else if (children.size() == 0 && requestCode == 17) {
                    // Opened for filtering: hand the chosen leaf category back to the main screen
                    sendBroadcast(new Intent("action_filter_actmain")
                            .putExtra("cat_id", categories.get(position).getId()));
                    finish();
                } else {
                    // Descending: tapping id 5 with children 7 and 8 sets parentId to 5, puts the
                    // tapped name in the title, and leaves the list as [7, 8].
                    parentId = categories.get(position).getId();
                    titleTextView.setText(categories.get(position).getName());
                    // The list is emptied and refilled in place rather than replaced, then the
                    // adapter is told to refresh.
                    categories.removeAll(categories);
                    categories.addAll(children);
                    adapter.refresh();
                }
            }
        }));
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void loadCategories() {
        CategoryDb categoryDb = new CategoryDb(context);
        categoryDb.open();
        // This is the only place the list is reassigned, and it runs before the adapter is built
        // from it.
        categories = categoryDb.select("parent = " + parentId);
        categoryDb.close();
        adapter = new CategoryAdapter(this, R.layout.cell_adp_cats, categories);
        // In filter mode rows hide their arrow, since a leaf returns a filter instead of opening a
        // form.
        if (requestCode == 17) {
            adapter.showArrow = false;
        }
        recyclerView.setAdapter(adapter);
    }

    private void applyColors() {
        // Settings hold colours as hex without '#', so the default "ce3b3c" becomes "#ce3b3c";
        // Color.parseColor throws on text it cannot read.
        findViewById(R.id.bar).setBackgroundColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_BG)));
        findViewById(R.id.rl_main).setBackgroundColor(Color.parseColor("#" + appSettings.getColor(AppSettings.MAIN_BG)));

        backTextView.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_TEXT)));
        backIconTextView.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_TEXT)));
        titleTextView.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_TEXT)));
    }

    /**
     * At the top level the default back action closes the screen. Otherwise it loads the current
     * category, its siblings and its parent. For example, parentId 7 whose parent is 3 lists the
     * children of 3, sets parentId to 3 and shows the name of 3.
     */
    void goToParentCategory() {
        if (parentId == 0)
            super.onBackPressed();
        else {
            try {
                CategoryDb categoryDb = new CategoryDb(context);
                categoryDb.open();
                Category current = categoryDb.select("id_cat = " + parentId).get(0);
                List<Category> children = categoryDb.select("parent = " + current.getParentId());
                // The level above is titled with its own parent's name.
                List<Category> above = categoryDb.select("id_cat = ?", String.valueOf(current.getParentId()));
                categoryDb.close();
                categories.removeAll(categories);
                categories.addAll(children);
                adapter.refresh();
                // The new level is read from the first child, so an empty sibling list throws here
                // and the catch below only logs it.
                parentId = children.get(0).getParentId();
                titleTextView.setText(above.size() > 0 ? above.get(0).getName() : current.getName());

                // Back at the top level, the name is replaced by the translated generic category
                // title.
                if (parentId == 0) {
                    titleTextView.setText(translator.translate(getResources().getString(R.string.category)));
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A ticket sent from the form also closes this picker and passes RESULT_OK on to its own
        // caller.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goToParentCategory();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        prefs = new AppPreferences(context);
        // When no settings are stored, this built-in JSON supplies the default colours.
        appSettings = new AppSettings(prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));

        // The status bar colour can only be set from API 21 on, where it takes the toolbar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_BG)));
        }

        if (getIntent().hasExtra("ext_act"))
            getIntent().getExtras().getInt("ext_act");
        if (getIntent().hasExtra("requestCode"))
            requestCode = getIntent().getExtras().getInt("requestCode");

        // The stored language number picks the translation, with 1 used when none is stored.
        translator = new Translator(this, prefs.getInt("pref_language", 1));
        setContentView(R.layout.act_select_cat);
        initViews();
        loadCategories();
        setListeners();
        applyColors();
        // Translation of the view tree runs last, after every view and the adapter exist.
        translator.translateView(getWindow().getDecorView().getRootView());
    }
}
