/*
 * Binds Category items into a RecyclerView. Each row shows the translated name, an image loaded by
 * Picasso, and a chevron only for categories that have child rows in CategoryDb. The constructor
 * fills static fields (context, fonts, preferences, parsed settings, translator) that
 * CategoryHolder's constructor reads. An adapter must therefore be built before any holder is
 * created, and the most recently constructed adapter's values apply to holders of every instance.
 * Title, chevron and border all take the settings text color, and the chevron points toward the
 * stored layout direction.
 */
package com.mivanix.tickets.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.models.Category;
import com.mivanix.tickets.model.SettingsLoader;
import com.mivanix.tickets.prefs.AppPreferences;
import com.mivanix.tickets.categories.CategoryDb;

import com.squareup.picasso.Picasso;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

    /**
     * This layout resource is inflated for every row in onCreateViewHolder.
     */
    int cellLayout;
    /**
     * False hides the chevron on every row.
     */
    public boolean showArrow = true;
    private List<Category> categories;
    /**
     * These are static because the static CategoryHolder class has no reference to its adapter.
     * Building a second adapter overwrites them for all holders.
     */
    static AppPreferences prefs;
    static AppSettings settings;
    static com.mr2app.multilan.Translator lang;
    static Context context;
    static Typeface textFont, iconFont;

    public CategoryAdapter(Context cnt, int cellLayout, List<Category> items) {
        this.categories = items;
        context = cnt;
        textFont = AppPreferences.getTypeface(cnt);
        iconFont = Typeface.createFromAsset(context.getAssets(),
                "font/fontawesome-webfont.ttf");
        this.cellLayout = cellLayout;
        prefs = new AppPreferences(context);
        // The JSON literal is the fallback used when "pref_setting" is not stored. SettingsLoader
        // below receives the same preference value.
        String settingsJson = prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}");
        settings = new AppSettings(settingsJson);
        new SettingsLoader(prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
	// -1 is the fallback when no language has been stored.
	lang = new com.mr2app.multilan.Translator(context,prefs.getInt("pref_language", -1));

    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(cellLayout, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(final CategoryHolder holder, int position) {

        holder.title.setText(categories.get(position).getName());
	 // The name is trimmed and then replaced with the translator's result, so the first setText
	 // only serves as the source text.
	 holder.title.setText(lang.translate(holder.title.getText().toString().trim()));
        // Each bind opens, queries and closes the database once, through hasChildren.
        boolean isparent = hasChildren(categories.get(position).getId());
        // The chevron is shown only when the category has children and showArrow is true.
        if (isparent && showArrow) {
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);

        }
        holder.image.setVisibility(View.VISIBLE);
        // Clearing first stops a recycled row from showing the previous category's picture while
        // the new load runs.
        holder.image.setImageBitmap(null);
        try {
            // The catch only covers exceptions thrown while the request is being set up. In that
            // case the image view is hidden. Failures during the asynchronous load do not reach
            // the catch.
            Picasso.with(context).load(categories.get(position).getImage()).into( holder.image);
        } catch (Exception e) {

            holder.image.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Counts rows whose parent column equals cat_id. Example: if one row has parent = 5, then
     * hasChildren(5) returns true, and with no such rows it returns false.
     */
    public boolean hasChildren(int cat_id) {
        CategoryDb cdb = new CategoryDb(context);
        cdb.open();
        List<Category> subCats = cdb.select("parent = " + cat_id);
        cdb.close();
        if (subCats.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static class CategoryHolder extends RecyclerView.ViewHolder {

        TextView title, icon;
        ImageView image;
        LinearLayout border;

        CategoryHolder(View view) {
            super(view);
            title = view.findViewById(R.id.cell_cats_txt);
            title.setTypeface(textFont);
            // "#" is prefixed to the stored hex, so "5d5c5b" becomes "#5d5c5b". A malformed value
            // makes Color.parseColor throw IllegalArgumentException while the holder is being
            // built.
            title.setTextColor(Color.parseColor("#" + settings.getString(AppSettings.TEXT_COLOR, AppSettings.TEXT_COLOR_DEFAULT)));

            icon = view.findViewById(R.id.cell_cats_img);
            icon.setTypeface(iconFont);
            icon.setTextColor(Color.parseColor("#" + settings.getString(AppSettings.TEXT_COLOR, AppSettings.TEXT_COLOR_DEFAULT)));

            image = view.findViewById(R.id.cell_cats_imgcat);
            border = view.findViewById(R.id.cell_cats_border);
            border.setBackgroundColor(Color.parseColor("#" + settings.getString(AppSettings.TEXT_COLOR, AppSettings.TEXT_COLOR_DEFAULT)));
            RtlHelper rtlHelper = new RtlHelper(context);
            // When no direction is stored, RTL is assumed.
            rtlHelper.setDirection(prefs.getString("pref_direction", RtlHelper.DIRECTION_RTL));
            if (rtlHelper.isRtl()) {
                // In RTL the chevron points left, toward the side where reading ends.
                icon.setText(context.getResources().getString(R.string.font_awesome_chevron_left));
                title.setTextDirection(View.TEXT_DIRECTION_RTL);
            } else {
                title.setTextDirection(View.TEXT_DIRECTION_LTR);
                icon.setText(context.getResources().getString(R.string.font_awesome_chevron_right));
            }
        }


    }
}
