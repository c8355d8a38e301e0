/*
 * Shows a paged list of tickets fetched from a server, filtered by a stored filter value and
 * category, with pull-to-refresh, loading of more pages on scroll, and a floating action menu that
 * leads to blog and filter screens. onCreateView wires it in order: initViews finds and styles
 * views, refreshUi resets the list, rebuilds the menu and adapter and fetches page one, then
 * setListeners attaches refresh, scroll, item and label handlers. loadTickets posts the current
 * page and appends parsed tickets to the list the adapter shows, then advances the page. The
 * static isLoading flag gates new requests, and loadedCount compared with pageLimit decides
 * whether another page may exist. Choices made in other screens return through onActivityResult
 * and are passed on to the host listener or used to open a filtered ticket screen.
 */
package com.mivanix.tickets.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.mivanix.fab_pro.FloatingActionButton;
import com.mivanix.fab_pro.FloatingActionMenu;
import com.mivanix.tickets.Act.Act_FilterTicket;
import com.mivanix.tickets.Act.Act_Filter_Cat;
import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.Act.Act_Select_Filter;
import com.mivanix.tickets.Act.Act_Select_State;
import com.mivanix.tickets.Act.Act_ShowTickets;
import com.mivanix.tickets.Custom.IconBuilder;
import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Custom.SpaceItemDecoration;
import com.mivanix.tickets.R;
import com.mivanix.tickets.adapters.TicketAdapter2;
import com.mivanix.tickets.blog.ActFilter;
import com.mivanix.tickets.categories.CategoryDb;
import com.mivanix.tickets.listener.ItemClickListener;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.models.Category;
import com.mivanix.tickets.model.Ticket;
import com.mivanix.tickets.prefs.AppPreferences;
import com.mivanix.tickets.section.SectionItem;
import com.mivanix.tickets.section.SectionItems;
import com.mivanix.tickets.section.base.BaseFragment;
import com.mivanix.tickets.region.FilterDb;
import com.mivanix.tickets.region.State;
import com.mivanix.tickets.submit.ApiUrls;
import com.mivanix.tickets.submit.PostTask;
import com.mivanix.tickets.submit.TicketParser;
import com.mivanix.tickets.utils.FabUtils;
import com.mr2app.multilan.Translator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * The lint check is suppressed because the fragment has a constructor that takes the host
 * listener.
 */
@SuppressLint("ValidFragment")
public class TicketsFragment extends BaseFragment {

    /**
     * Page size sent with every request; more pages are requested only while the last response
     * held exactly this many tickets. The paging fields are static, so they are shared by every
     * instance of this fragment.
     */
    private static int pageLimit = 30;
    /**
     * Count of tickets in the last response. It starts equal to pageLimit so that scrolling may
     * load page two before any response is known; a response of 12 makes pageLimit - loadedCount
     * equal 18, which stops further paging until a refresh.
     */
    private static int loadedCount = 30;
    /**
     * Guards against overlapping requests; it is set true before a request starts and false when a
     * response or error comes back.
     */
    private static boolean isLoading = true;
    /**
     * Holds either the translated "all" label or a category name, set in refreshUi; loadTickets
     * compares it with the "all" label, so it must be set before the first load.
     */
    String categoryTitle;
    View rootView;
    NestedScrollView scrollView;
    LinearLayoutManager layoutManager;
    RecyclerView ticketList;
    TextView alarmText;
    TextView filterText;
    TextView categoryText;
    LinearLayout mainLayout;
    SwipeRefreshLayout refreshLayout;
    Translator translator;
    RtlHelper rtlHelper;
    Context context;
    AppPreferences prefs;
    Typeface typeface;
    AppSettings settings;
    TicketAdapter2 adapter;
    /**
     * Backing list of the adapter; it is cleared on refresh and in refreshUi and appended to on
     * each successful page, and click positions index into it.
     */
    List<Ticket> tickets = new ArrayList<>();
    /**
     * One-based page number sent to the server, reset to 1 on refresh and advanced after each
     * parsed response.
     */
    public int page = 1;
    /**
     * Set only by the one-argument constructor; onActivityResult calls it after a state or
     * category pick.
     */
    Act_Main.TicketsListener listener;
    private FloatingActionMenu fabMenu;
    private Snackbar snackbar;

    @SuppressLint("ValidFragment")
    public TicketsFragment(Act_Main.TicketsListener mListener) {
        listener = mListener;
    }

    /**
     * For the framework, which rebuilds a fragment after a recreate; the host drops it for a new one.
     */
    public TicketsFragment() {
    }


    /**
     * Needs rootView, context, prefs and translator, which onCreateView sets first. Settings are
     * read from the JSON stored under pref_setting and decide which filter labels appear.
     */
    private void initViews() {

        settings = new AppSettings(prefs.getString("pref_setting", ""));
        typeface = AppPreferences.getTypeface(context);
        mainLayout = rootView.findViewById(R.id.Ln_main);
        scrollView = rootView.findViewById(R.id.scrollview);
        fabMenu = rootView.findViewById(R.id.frg_tickets_fab_menu);


        ticketList = rootView.findViewById(R.id.frg_tickets_lstview);

        // Spacing of 16 on each side of every ticket cell.
        SpaceItemDecoration space = new SpaceItemDecoration(16, 16, 16, 16);
        ticketList.addItemDecoration(space);
        ticketList.setHasFixedSize(true);
        ticketList.setItemViewCacheSize(20);
        ticketList.setDrawingCacheEnabled(true);
        // Nested scrolling is off so the outer NestedScrollView does the scrolling, and its scroll
        // listener, not the RecyclerView, drives paging.
        ticketList.setNestedScrollingEnabled(false);

        ticketList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        ticketList.setLayoutManager(layoutManager);

        filterText = rootView.findViewById(R.id.frg_tickets_txt_filter);
        filterText.setTypeface(typeface);

        categoryText = rootView.findViewById(R.id.frg_tickets_txt_cat);
        categoryText.setTypeface(typeface);
        alarmText = rootView.findViewById(R.id.frg_tickets_txtalarm);
        alarmText.setTypeface(typeface);
        translator.translateView(alarmText);
        refreshLayout = rootView.findViewById(R.id.frg_tickets_sw);
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_dark,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark);

        // The empty-list message follows the app's reading direction.
        if (new RtlHelper(context).isRtl()) {

            alarmText.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            alarmText.setTextDirection(View.TEXT_DIRECTION_LTR);
        }

        if (settings.getBoolean(AppSettings.SHOW_STATE_FILTER, false)) {
            filterText.setVisibility(View.VISIBLE);
        } else {
            filterText.setVisibility(View.GONE);

        }
        // The stored states are loaded with an empty query; when none exist, the filter label is
        // hidden even if the setting turned it on, because this check runs after that choice.
        FilterDb filterDb = new FilterDb(context);
        filterDb.open();
        List<State> stateList = filterDb.query("");
        filterDb.close();
        if (stateList.size() == 0) {
            filterText.setVisibility(View.GONE);
        }
        if (settings.getBoolean(AppSettings.SHOW_CATEGORY_FILTER, false)) {
            categoryText.setVisibility(View.VISIBLE);
        } else {
            categoryText.setVisibility(View.GONE);

        }

    }

    /**
     * Shows the refresh spinner when enableRefresh is true, builds the filter JSON, then posts a
     * request for the current page. The caller is expected to have set isLoading to true; each
     * callback clears it again.
     */
    private void loadTickets(final boolean enableRefresh) {
        refreshLayout.setRefreshing(enableRefresh);

        JSONObject filter = new JSONObject();

        try {
            // The JSON key comes from the FILTER_FIELD setting and the value is the stored filter
            // selection, "-1" when nothing is stored.
            filter.put(settings.getString(AppSettings.FILTER_FIELD, ""), prefs.getString("pref_filter_selected", "-1"));
            // The category is sent only when a specific category is selected; the "all" label
            // means no category key at all.
            if (!categoryTitle.trim().equals(translator.translate(getResources().getString(R.string.all_state)))) {
                filter.put("category", prefs.getString("pref_category_selected", ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The listener is attached before execute so no callback is missed.
        PostTask process = new PostTask(context, ApiUrls.getTicketsUrl(), ApiUrls.getTicketsParams(page, pageLimit, filter, ""), false);
        process.listener = new PostTask.Listener() {
            @Override
            public void onError(Exception ex, int code) {
                // Clearing isLoading lets the next scroll or pull retry; page is not advanced, so
                // a retry asks for the same page.
                refreshLayout.setRefreshing(false);
                isLoading = false;

                Toast.makeText(
                        context,
                        (new Translator(context, prefs.getInt("pref_language", 1))).translate(context.getResources().getString(R.string.internet_error)) + "\n" + (new Translator(context, prefs.getInt("pref_language", 1))).translate(context.getResources().getString(R.string.offline_mode)),
                        Toast.LENGTH_SHORT)
                        .show();

            }

            // The dialog variants are left empty because the request is created without a loading
            // dialog.
            @Override
            public void onResultWithDialog(String result, int code, LoadingDialog dialog) {

            }

            @Override
            public void onSuccess(String result, int code) {
                refreshLayout.setRefreshing(false);

                try {

                    // A parse failure jumps to the catch below, leaving the list, page and
                    // loadedCount untouched.
                    List<Ticket> lstTemp = TicketParser.parseTickets(result);

                    // For example, a full page of 30 keeps paging open, while a shorter page marks
                    // the end of the data.
                    loadedCount = lstTemp.size();
                    tickets.addAll(lstTemp);
                    isLoading = false;
                    // The page advances only after a successful parse, so the next scroll asks for
                    // the following page.
                    page++;
                    adapter.notifyDataSetChanged();
                    // The empty message depends on the whole list, not the last page, so a later
                    // empty page does not show it over loaded tickets.
                    if (tickets.size() == 0) {
                        alarmText.setVisibility(View.VISIBLE);
                    } else {
                        alarmText.setVisibility(View.GONE);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    isLoading = false;

                    Toast.makeText(
                            context,
                            (new Translator(context, prefs.getInt("pref_language", 1))).translate(context.getResources().getString(R.string.internet_error)) + "\n" + (new Translator(context, prefs.getInt("pref_language", 1))).translate(context.getResources().getString(R.string.ErrorServer)),
                            Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onErrorWithDialog(Exception ex, int code, LoadingDialog dialog) {

            }
        };
        process.execute();

    }

    /**
     * Must run after initViews and refreshUi, because the handlers use the views and the adapter
     * they create.
     */
    private void setListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passing the list to its own removeAll empties it, and the adapter is told before
                // the new page arrives.
                tickets.removeAll(tickets);
                // isLoading is cleared and then checked at once, so a pull always starts a fresh
                // request for page 1.
                isLoading = false;
                page = 1;
                adapter.notifyDataSetChanged();

                if (!isLoading) {
                    isLoading = true;
                    loadTickets(true);
                }

            }
        });

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // Scrolling down slides the menu out of view by its own height plus 50 pixels;
                // scrolling up brings it back to its place.
                if (scrollY > oldScrollY && scrollY > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {

                        fabMenu.animate().translationY(fabMenu.getHeight() + 50).setInterpolator(new AccelerateInterpolator(2));

                    }
                }
                if (scrollY < oldScrollY) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                        fabMenu.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
                    }
                }

                // load the next page once the bottom is reached and the last page came back full
                View view = v.getChildAt(0);
                // Distance left between the bottom of the content and the bottom of the viewport;
                // a child bottom of 2000, a viewport height of 800 and a scrollY of 1200 give 0,
                // so the end is reached.
                int diff = (view.getBottom() - (scrollView.getHeight() + scrollY));

                if (diff <= 0) {
                    if ((pageLimit - loadedCount) == 0) {
                        if (!isLoading) {
                            // The spinner is turned on here because loadTickets is called with
                            // false.
                            refreshLayout.setRefreshing(true);
                            isLoading = true;
                            loadTickets(false);
                        }
                    }

                }
            }
        });

        ticketList.addOnItemTouchListener(new ItemClickListener(context, new ItemClickListener.OnItemClick() {
            @Override
            public void onItemClick(View view, int position) {
                // The chosen ticket is passed to the detail screen as its JSON string.
                startActivity(new Intent(context, Act_ShowTickets.class).putExtra("ext_json_tickets", tickets.get(position).getJson()));
            }
        }));

        filterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request codes 100, 101 and 9 used in this class are matched in
                // onActivityResult.
                startActivityForResult(new Intent(context, Act_Select_State.class), 100);

            }
        });
        categoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(context, Act_Filter_Cat.class), 101);

            }
        });
    }

    /**
     * Rebuilds the menu from scratch each time: it removes old buttons, anchors the menu to the
     * bottom corner that matches the reading direction, builds blog and filter buttons coloured
     * from the settings' hex values (stored without "#"), and then picks one of four layouts
     * depending on the selected category.
     */
    private void setupFabMenu() {

        fabMenu.setVisibility(View.VISIBLE);
        fabMenu.removeAllMenuButtons();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if (rtlHelper.isRtl()) {
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            fabMenu.setLayoutParams(params);
            fabMenu.setLabelPosition(0);
            fabMenu.setOpenDirection(0);
        } else {
            params.gravity = Gravity.BOTTOM | Gravity.LEFT;
            fabMenu.setLayoutParams(params);
            fabMenu.setLabelPosition(1);
            fabMenu.setOpenDirection(0);


        }
        FloatingActionButton fabBlog = new FloatingActionButton(context);

        IconBuilder blogIconBuilder = IconBuilder.with(context);
        blogIconBuilder.setColor("#" + settings.getColor(AppSettings.ICON_COLOR));
        blogIconBuilder.setIconResource(R.drawable.ic_book_opened_filled_reading_tool);
        blogIconBuilder.apply();

        fabBlog.setImageDrawable(blogIconBuilder.getDrawable());
        fabBlog.setBackgroundColor(Color.parseColor("#" + settings.getColor(AppSettings.BUTTON_COLOR)));
        fabBlog.setColorPressed(Color.parseColor("#" + settings.getColor(AppSettings.BUTTON_COLOR)));
        fabBlog.setColorNormal(Color.parseColor("#" + settings.getColor(AppSettings.BUTTON_COLOR)));
        fabBlog.setLabelText(context.getResources().getString(R.string.blog));
        fabBlog.setShowShadow(true);
        fabMenu.setButtonSpacing(5);

        // The category is looked up again at click time, so the button follows the current
        // selection; if no row matches, the click does nothing.
        fabBlog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.close(true);

                CategoryDb categoryDb = new CategoryDb(context);
                categoryDb.open();
                // The id is placed straight into the selection text; "-2" is the fallback when no
                // category is stored.
                List<Category> lstCategory = categoryDb.select("id_cat = " + prefs.getString("pref_category_selected", "-2"));
                categoryDb.close();
                if (lstCategory.size() > 0) {
                    Intent goTo = new Intent(context, ActFilter.class);
                    goTo.putExtra("cat_id", lstCategory.get(0).getBlogId());
                    startActivity(goTo);
                }
            }
        });

        FloatingActionButton fabFilter = new FloatingActionButton(context);

        IconBuilder filterIconBuilder = IconBuilder.with(context);
        filterIconBuilder.setColor("#" + settings.getColor(AppSettings.ICON_COLOR));
        filterIconBuilder.setIconResource(R.drawable.ic_filter_tool_black_shape);
        filterIconBuilder.apply();
        fabFilter.setImageDrawable(filterIconBuilder.getDrawable());
        fabFilter.setBackgroundColor(Color.parseColor("#" + settings.getColor(AppSettings.BUTTON_COLOR)));
        fabFilter.setColorPressed(Color.parseColor("#" + settings.getColor(AppSettings.BUTTON_COLOR)));
        fabFilter.setColorNormal(Color.parseColor("#" + settings.getColor(AppSettings.BUTTON_COLOR)));
        fabFilter.setLabelText(context.getResources().getString(R.string.filter));
        fabFilter.setShowShadow(true);
        fabMenu.setButtonSpacing(5);

        // Opens the filter picker for the selected category; its result comes back under request
        // code 9.
        fabFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(context, Act_Select_Filter.class).putExtra("ext_catid", prefs.getString("pref_category_selected", "-2")), 9);
                fabMenu.close(true);

            }
        });

        // This holds the category's blog id. An empty value means the selected
        // category has no blog and the blog button is left out.
        String blogId = "";
        // The same lookup as in the click handler decides here, at build time, whether the
        // category has a blog.
        CategoryDb categoryDb = new CategoryDb(context);
        categoryDb.open();
        List<Category> lstCategory = categoryDb.select("id_cat = " + prefs.getString("pref_category_selected", "-2"));
        categoryDb.close();
        if (lstCategory.size() > 0) {
            blogId = lstCategory.get(0).getBlogId();

        }
        int buttonColor = Color.parseColor("#" + settings.getColor(AppSettings.BUTTON_COLOR));
        fabMenu.setMenuButtonColorNormal(buttonColor);
        // The pressed shade is 1000 off the normal color, taken off where adding would carry
        // into the alpha byte.
        fabMenu.setMenuButtonColorPressed((buttonColor & 0xFFFFFF) + 1000 > 0xFFFFFF ? buttonColor - 1000 : buttonColor + 1000);

        // With a blog and a specific category shown (stored "-1" means all), both buttons go into
        // an expandable menu; with only a blog, the menu button itself opens the blog; with only
        // the category filter, it opens the filter picker; otherwise the menu is hidden.
        if (!blogId.equals("") && settings.getBoolean(AppSettings.SHOW_CATEGORY_FILTER, false) && !prefs.getString("pref_category_selected", "-2").equals("-1")) {
            fabMenu.addMenuButton(fabBlog);
            fabMenu.addMenuButton(fabFilter);


            ImageView icon = fabMenu.getMenuIconView();
            IconBuilder menuIconBuilder = IconBuilder.with(context);
            menuIconBuilder.setColor("#" + settings.getColor(AppSettings.ICON_COLOR));
            // The library's own menu icon is recoloured instead of being replaced.
            menuIconBuilder.setIconDrawable(fabMenu.getMenuIconView().getDrawable());
            menuIconBuilder.apply();

            icon.setImageDrawable(menuIconBuilder.getDrawable());
        } else if (!blogId.equals("")) {
            ImageView icon = fabMenu.getMenuIconView();
            IconBuilder menuIconBuilder = IconBuilder.with(context);
            menuIconBuilder.setColor("#" + settings.getColor(AppSettings.ICON_COLOR));
            menuIconBuilder.setIconResource(R.drawable.ic_book_opened_filled_reading_tool);
            menuIconBuilder.apply();
            icon.setImageDrawable(menuIconBuilder.getDrawable());

            // In this layout the menu button acts directly as the blog button and repeats the
            // lookup at click time.
            fabMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CategoryDb categoryDb = new CategoryDb(context);
                    categoryDb.open();
                    List<Category> lstCategory = categoryDb.select("id_cat = " + prefs.getString("pref_category_selected", "-2"));
                    categoryDb.close();
                    if (lstCategory.size() > 0) {
                        Intent goTo = new Intent(context, ActFilter.class);
                        goTo.putExtra("cat_id", lstCategory.get(0).getBlogId());
                        startActivity(goTo);
                    }
                }
            });
        } else if (settings.getBoolean(AppSettings.SHOW_CATEGORY_FILTER, false) && !prefs.getString("pref_category_selected", "-2").equals("-1")) {
            ImageView icon = fabMenu.getMenuIconView();
            IconBuilder menuIconBuilder = IconBuilder.with(context);
            menuIconBuilder.setColor("#" + settings.getColor(AppSettings.ICON_COLOR));
            menuIconBuilder.setIconResource(R.drawable.ic_filter_tool_black_shape);
            menuIconBuilder.apply();

            icon.setImageDrawable(menuIconBuilder.getDrawable());
            // In this layout the menu button opens the filter picker directly, using request code
            // 9 like the filter button.
            fabMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(context, Act_Select_Filter.class).putExtra("ext_catid", prefs.getString("pref_category_selected", "-2")), 9);
                }
            });
        } else {
            fabMenu.setVisibility(View.GONE);

        }

        fabMenu.setClosedOnTouchOutside(true);

        FabUtils.setupMenu(context, fabMenu);
    }

    /**
     * Returns a fragment wired to the given host listener.
     */
    public static TicketsFragment newInstance(Act_Main.TicketsListener listener) {
        return new TicketsFragment(listener);
    }

    /**
     * Resets everything that depends on the stored selections: it rebuilds the menu, updates both
     * labels, empties the list, sets a new adapter on page 1 and loads the first page with the
     * spinner. It needs initViews to have run first.
     */
    public void refreshUi() {
        setupFabMenu();
        alarmText.setVisibility(View.GONE);
        String filterTitle = prefs.getString("pref_filter_selected", "");
        // An empty or missing stored filter is shown as the "all" label.
        if (filterTitle.equals("")) {
            filterTitle = context.getResources().getString(R.string.all_state);
        }
        // The label reads as the translated filter title, a colon, then the translated value, for
        // example "State:All".
        filterText.setText(String.format("%s%s%s", translator.translate(settings.getString(AppSettings.FILTER_TITLE, "")), ":", translator.translate(filterTitle)));
        // "-1" stands for all categories; any other value is treated as a category id, and if no
        // row matches, the raw id stays as the label.
        categoryTitle = prefs.getString("pref_category_selected", "-1");
        if (categoryTitle.equals("-1")) {
            categoryTitle = translator.translate(getResources().getString(R.string.all_state));
        } else {
            CategoryDb categoryDb = new CategoryDb(context);
            categoryDb.open();
            List<Category> lstCategory = categoryDb.select("id_cat = " + categoryTitle);
            categoryDb.close();
            if (lstCategory.size() > 0) {
                categoryTitle = lstCategory.get(0).getName();
            }
        }
        categoryText.setText(String.format("%s%s%s", translator.translate(getResources().getString(R.string.category)), ":", categoryTitle));

        // The list is emptied before a new adapter is built over the same list object.
        tickets.removeAll(tickets);
        page = 1;
        adapter = new TicketAdapter2(context,
                R.layout.cell_adp_ticket,
                tickets);
        ticketList.setAdapter(adapter);

        {
            // The snackbar is anchored to the activity's drawer layout with an indefinite length,
            // and its text is translated and given the app typeface.
            snackbar =
                    Snackbar.make(getActivity().findViewById(R.id.main_drawer_layout), getActivity().getResources().getString(R.string.loading), Snackbar.LENGTH_INDEFINITE);

            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            Translator translator = new Translator(getActivity(), prefs.getInt("pref_language", 1));
            translator.translateView(textView);
            textView.setTypeface(typeface);
            // Start alignment needs API 17; older versions centre the text with gravity instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            } else {
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
            }
        }


        loadTickets(true);

    }

    /**
     * Code 100 stores the picked state and notifies the host; code 101 only notifies the host and
     * stores nothing here; code 9 opens the filtered ticket screen. A cancelled result does
     * nothing for any code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {

            if (resultCode == Activity.RESULT_OK) {
                prefs.putString("pref_filter_selected", data.getExtras().getString("state"));
                listener.onStateChanged();

            }

        }

        if (requestCode == 101) {

            if (resultCode == Activity.RESULT_OK) {

                listener.onCategoryChanged();

            }

        }

        if (requestCode == 9) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The returned filter is parsed as JSON before being passed on, so a malformed
                    // value is logged and no screen opens.
                    JSONObject resultQuery = new JSONObject(data.getExtras().getString("meta_filter"));
                    // The filtered screen receives the filter JSON together with the selected
                    // category id, "-2" if none is stored.
                    startActivity(new Intent(context, Act_FilterTicket.class).putExtra(Act_FilterTicket.EXT_META_FILTER, resultQuery.toString()).putExtra(Act_FilterTicket.EXT_CATEGORY_ID, prefs.getString("pref_category_selected", "-2")));

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        }


    }

    /**
     * Order matters: context, prefs, translator and rtlHelper must exist before initViews, and
     * refreshUi must create the adapter before setListeners attaches handlers that use it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frg_main_tickets, container, false);

        context = getActivity();
        prefs = new AppPreferences(context);
        translator = new Translator(getActivity(), prefs.getInt("pref_language", 1));
        rtlHelper = new RtlHelper(context);
        initViews();

        refreshUi();
        setListeners();

        setMainLayout(mainLayout);

        // The section items are loaded for the activity and handed to the base class along with
        // the main layout.
        List<SectionItem> pathList = new ArrayList<>();
        pathList.addAll(new SectionItems().load(getActivity()));
        setSectionItems(pathList);

        return rootView;
    }


}
