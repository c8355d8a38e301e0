/*
 * Binds Category items into card cells of a RecyclerView, showing a bold translated name and an
 * image loaded by Picasso. Unlike CategoryAdapter, it does no child lookup and shows no chevron.
 * The constructor fills static fields (context, font, preferences, parsed settings, translator)
 * that CategoryCardHolder's constructor reads. An adapter must exist before any holder is created,
 * and the most recently constructed adapter's values apply to holders of every instance. Each card
 * takes the settings text color for its title and the background color for its container.
 */
package com.mivanix.tickets.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.models.Category;
import com.mivanix.tickets.model.SettingsLoader;
import com.mivanix.tickets.prefs.AppPreferences;

import com.squareup.picasso.Picasso;

import java.util.List;

public class CategoryCardAdapter extends RecyclerView.Adapter<CategoryCardAdapter.CategoryCardHolder> {

    /**
     * These are static so the static holder class can reach them. Constructing another adapter
     * overwrites them for every holder.
     */
    static AppPreferences prefs;
    static AppSettings settings;
    static Context context;
    static com.mr2app.multilan.Translator lang;
    static Typeface textFont;
    private List<Category> categories;
    int cellLayout;

    public CategoryCardAdapter(Context cnt, int cellLayout, List<Category> items) {
        this.categories = items;
        context = cnt;
        textFont = AppPreferences.getTypeface(cnt);
        Typeface.createFromAsset(context.getAssets(),
                "font/fontawesome-webfont.ttf");
        this.cellLayout = cellLayout;
        prefs = new AppPreferences(context);
        // The JSON literal is the fallback used when "pref_setting" has not been saved.
        String settingsJson = prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}");
        settings = new AppSettings(settingsJson);
        new SettingsLoader(prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
	// -1 is the fallback language when none is stored.
	lang = new com.mr2app.multilan.Translator(context,prefs.getInt("pref_language", -1));
    }

    @Override
    public CategoryCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(cellLayout, parent, false);
        return new CategoryCardHolder(view);
    }

    @Override
    public void onBindViewHolder(final CategoryCardHolder holder, int position) {

        holder.title.setText(categories.get(position).getName());
        // The trimmed name is passed through the translator, and the translated text is what stays
        // on screen.
        holder.title.setText(lang.translate(holder.title.getText().toString().trim()));
        holder.image.setVisibility(View.VISIBLE);
        // Clearing first stops a recycled card from briefly showing the previous image.
        holder.image.setImageBitmap(null);
        try {
            // Only exceptions thrown while the request is being set up are caught here, and they
            // hide the image. Asynchronous load failures do not reach the catch.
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


    public static class CategoryCardHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView image;


        CategoryCardHolder(View view) {
            super(view);
            title = view.findViewById(R.id.cell_cats_txt);
            // The bold style is applied on top of the stored typeface.
            title.setTypeface(textFont, Typeface.BOLD);
            // The stored hex gets a "#" prefix, so "5d5c5b" becomes "#5d5c5b". An invalid value
            // throws IllegalArgumentException here.
            title.setTextColor(Color.parseColor("#" + settings.getString(AppSettings.TEXT_COLOR, AppSettings.TEXT_COLOR_DEFAULT)));
            View rl = view.findViewById(R.id.cell_adp_t2_rlmain);
            // The card container uses the settings background color, not the text color.
            rl.setBackgroundColor(Color.parseColor("#" + settings.getString(AppSettings.BACKGROUND_COLOR, AppSettings.BACKGROUND_COLOR_DEFAULT)));
            image = view.findViewById(R.id.cell_cats_imgcat);
            RtlHelper rtlHelper = new RtlHelper(context);
            rtlHelper.setDirection(prefs.getString("pref_direction", RtlHelper.DIRECTION_RTL));
        }


    }
}
