/*
 * Lets the user pick an ad category to filter by. onCreate styles the bar, reads the top-level
 * categories (parent = 0) from the local CategoryDb, puts an "all" row with id -1 in front and
 * shows the list. A tap writes the chosen id as a string to pref_category_selected, sets RESULT_OK
 * and closes. The caller therefore reads the choice from preferences, not from the result intent.
 */
package com.mivanix.tickets.Act;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.R;
import com.mivanix.tickets.adapters.CategoryAdapter;
import com.mivanix.tickets.categories.CategoryDb;
import com.mivanix.tickets.listener.ItemClickListener;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.models.Category;
import com.mivanix.tickets.prefs.AppPreferences;
import com.mr2app.multilan.Translator;

import java.util.List;

/**
 * Lists the top-level ad categories under an "all" row. A tap stores the category id in
 * pref_category_selected ("-1" for all) and returns RESULT_OK.
 */
public class Act_Filter_Cat extends AppCompatActivity {

    /**
     * Kept as fields for the tap handler, which writes the choice and looks up the row by its
     * position.
     */
    Context context;
    AppPreferences prefs;
    List<Category> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        prefs = new AppPreferences(context);
        AppSettings appSettings = new AppSettings(prefs.getString("pref_setting", ""));
        Translator translator = new Translator(this, prefs.getInt("pref_language", 1));
        setContentView(R.layout.act_select_cat);

        TextView titleTextView = findViewById(R.id.bar_txt_title);
        TextView backTextView = findViewById(R.id.bar_txt_back);
        TextView backIconTextView = findViewById(R.id.bar_img_back);
        titleTextView.setText(translator.translate(getResources().getString(R.string.category)));
        backIconTextView.setTypeface(Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf"));
        backIconTextView.setText(getResources().getString(new RtlHelper(this).isRtl() ? R.string.font_awesome_back : R.string.font_awesome_back_ltr));
        findViewById(R.id.bar).setBackgroundColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_BG)));
        titleTextView.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_TEXT)));
        backTextView.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_TEXT)));
        backIconTextView.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_TEXT)));
        findViewById(R.id.bar_rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The database is opened only for this one query and closed right after; the screen keeps
        // the returned rows.
        CategoryDb categoryDb = new CategoryDb(context);
        categoryDb.open();
        categories = categoryDb.select("parent = 0");
        categoryDb.close();
        // Inserting at index 0 keeps list positions equal to adapter positions, so position 0 is
        // the "all" row and stores "-1". For example, with rows [all, A(7), B(9)], a tap at
        // position 2 stores "9".
        categories.add(0, new Category(-1, getResources().getString(R.string.all_state), 0, "", ""));
        CategoryAdapter adapter = new CategoryAdapter(this, R.layout.cell_adp_cats, categories);
        adapter.showArrow = false;
        RecyclerView recyclerView = findViewById(R.id.select_cat_lstview);
        // A vertical list, not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new ItemClickListener(context, new ItemClickListener.OnItemClick() {
            @Override
            public void onItemClick(View view, int position) {
                // The id is stored as text, and the result intent carries no data.
                prefs.putString("pref_category_selected", String.valueOf(categories.get(position).getId()));
                setResult(RESULT_OK);
                finish();
            }
        }));
        // Translation runs last, after the list is attached.
        translator.translateView(getWindow().getDecorView().getRootView());
    }
}
