/*
 * Lists categories read from the local CategoryDb for a parent id and lets the user drill down the
 * tree. onCreateView sets up the views, adds the click listener and then fills the list through
 * loadCategories, which installs a CategoryAdapter over the categories list. A tap on a category
 * with children swaps those children into the same list and reports the id to the host's listener.
 * A tap on a category without children opens ActFilter for it, and pull-to-refresh is switched
 * off.
 */
package com.mivanix.tickets.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.R;
import com.mivanix.tickets.blog.ActFilter;
import com.mivanix.tickets.blog.adapter.CategoryAdapter;
import com.mivanix.tickets.blog.adapter.PostAdapter;
import com.mivanix.tickets.blog.model.Category;
import com.mivanix.tickets.blog.model.CategoryDb;
import com.mivanix.tickets.blog.model.Post;
import com.mivanix.tickets.Custom.SpaceItemDecoration;
import com.mivanix.tickets.listener.ItemClickListener;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.prefs.AppPreferences;
import com.mr2app.multilan.Translator;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class CategoryFragment extends Fragment {
    AppPreferences prefs;
    Typeface typeface;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    TextView alarmText;
    Translator lang;
    View rootView;
    LinearLayoutManager layoutManager;
    Context context;
    private CategoryAdapter categoryAdapter;
    private PostAdapter adapter;
    private List<Post> items = new ArrayList<>();
    private List<Category> categories = new ArrayList<>();
    /**
     * Host callback told of each category the user drills into.
     */
    Act_Main.CategoryListener listener;
    /**
     * Parent id whose children are shown first; it is concatenated into the database filter
     * string.
     */
    String parentId;

    public CategoryFragment(Act_Main.CategoryListener listener, String parentId) {
        this.listener = listener;
        this.parentId = parentId;
    }

    /**
     * For the framework, which rebuilds a fragment after a recreate; the host drops it for a new one.
     */
    public CategoryFragment() {
    }


    private void initViews() {
        typeface = AppPreferences.getTypeface(context);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.frg_tickets_lstview);
        // The spacing differs from the blog list's 16, 16, 16, 16: the last two values are zero
        // here.
        recyclerView.addItemDecoration(new SpaceItemDecoration(16, 16, 0, 0));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        adapter = new PostAdapter(context, items);
        // This post adapter is replaced once loadCategories runs, so clicks and rows end up
        // referring to categories, not items.
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        alarmText = (TextView) rootView.findViewById(R.id.frg_blog_txtalarm);
        alarmText.setTypeface(typeface);
        lang.translateView(alarmText);


        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.frg_blog_sw);
        swipeRefresh.setColorSchemeResources(
                android.R.color.holo_blue_dark,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark);
        // The list comes from the local database and has no refresh gesture, so the swipe layout
        // is kept but disabled.
        swipeRefresh.setEnabled(false);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_main_blog, container, false);
        context = getActivity();
        prefs = new AppPreferences(context);
        String json_set = prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}");
        AppSettings appSettings = new AppSettings(json_set);
        lang = new Translator(context, prefs.getInt("pref_language", 1));
        lang.translateView(rootView);
        initViews();
        setListeners();

        // Must follow initViews, since loadCategories sets its adapter on recyclerView.
        loadCategories(parentId);
        return rootView;
    }

    private void setListeners() {
        recyclerView.addOnItemTouchListener(new ItemClickListener(context, new ItemClickListener.OnItemClick() {
            @Override
            public void onItemClick(View view, int position) {
                CategoryDb categoryDb = new CategoryDb(context);
                categoryDb.open();

                // position is used as an index into categories, the list whose rows are on screen
                // after loadCategories.
                int categoryId=categories.get(position).getId();
                // Children are found with a filter such as "parent=7" for category 7; the database
                // is closed before the result is acted on.
                List<Category> categoryList = categoryDb.getCategories("parent=" + categoryId);
                categoryDb.close();
                // No children means a leaf: ActFilter gets the id as a string under its
                // EXTRA_CAT_ID key, and the current list stays as it is.
                if (categoryList.size() == 0) {
                    Intent intent = new Intent(context, ActFilter.class);
                    intent.putExtra(ActFilter.EXTRA_CAT_ID, String.valueOf(categories.get(position).getId()));
                    startActivity(intent);
                } else {


                    // The list is changed in place and the existing adapter notified, so the view
                    // keeps its adapter and scroll setup while showing the children.
                    categories.removeAll(categories);
                    categories.addAll(categoryList);
                    categoryAdapter.notifyDataSetChanged();
                    listener.onCategorySelected(categoryId);
                }


            }
        }));

    }

    /**
     * Replaces the contents with the children of parent and installs a fresh CategoryAdapter;
     * recyclerView must already exist, so this works only after onCreateView. A parent with no
     * children leaves an empty list, and the alarm text is not shown for it.
     */
    public void loadCategories(String parent) {
        categories.removeAll(categories);
        CategoryDb categoryDb = new CategoryDb(context);
        categoryDb.open();
        categories.addAll(categoryDb.getCategories("parent=" + parent));
        categoryDb.close();
        categoryAdapter = new CategoryAdapter(context, R.layout.cell_adp_cats, categories);
        recyclerView.setAdapter(categoryAdapter);
    }


}
