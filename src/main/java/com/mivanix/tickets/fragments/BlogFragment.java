/*
 * Shows a paged list of blog posts fetched from the server, appending each page to one list that
 * backs the adapter. onCreateView builds the settings and the translator, then runs initViews,
 * setListeners and the first loadPosts in that order. Pull-to-refresh empties the list and reloads
 * from offset zero. Stopping a scroll at the end loads the next page, but only while the last page
 * came back full. The static loading flag and lastLoadCount carry state between the request
 * callbacks and the two listeners, and tapping a row opens the post view for that item.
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

import com.mivanix.tickets.R;
import com.mivanix.tickets.blog.ActViewPost;
import com.mivanix.tickets.blog.adapter.PostAdapter;
import com.mivanix.tickets.blog.model.Post;
import com.mivanix.tickets.Custom.SpaceItemDecoration;
import com.mivanix.tickets.listener.ItemClickListener;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.prefs.AppPreferences;
import com.mivanix.tickets.submit.ApiUrls;
import com.mivanix.tickets.submit.TicketParser;
import com.mivanix.tickets.submit.UrlFetcher;
import com.mr2app.multilan.Translator;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class BlogFragment extends Fragment {
    /**
     * Guards the scroll listener against starting a second page request while one is pending.
     * Callers set it before loadPosts and onSuccess or onError clears it.
     */
    private static Boolean loading = false;
    /**
     * Number of posts asked of the server per page, and the count a page must reach to count as
     * full; the scroll listener compares lastLoadCount with it.
     */
    private static int pageSize = 30;
    private PostAdapter adapter;
    /**
     * Posts shown so far; its size is the offset sent with the next request, so it only grows by
     * appended pages or is emptied by a refresh.
     */
    private List<Post> items = new ArrayList<>();
    AppPreferences prefs;
    Typeface typeface;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    TextView alarmText;
    Translator lang;
    View rootView;
    LinearLayoutManager layoutManager;
    Context context;
    AppSettings appSettings;
    /**
     * Number of posts in the last parsed reply; it keeps its old value when parsing throws or the
     * request fails.
     */
    private int lastLoadCount = 0;


    private void initViews() {
        typeface = AppPreferences.getTypeface(context);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.frg_tickets_lstview);
        recyclerView.addItemDecoration(new SpaceItemDecoration(16, 16, 16, 16));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        adapter = new PostAdapter(context, items);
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

    }

    /**
     * Requests the page that starts at the current item count and appends it when the reply
     * arrives; callers set loading first, and onSuccess and onError both clear it.
     */
    private void loadPosts() {
        swipeRefresh.setRefreshing(true);
        // With 60 posts already loaded the offset is 60, so with a page size of 30 this asks for
        // up to 30 posts after the first 60.
        String url = ApiUrls.getPostsUrl(context, pageSize, items.size(), appSettings.getSetting(context).value, "", "");
        UrlFetcher fetcher = new UrlFetcher(context, url);
        fetcher.setListener(new UrlFetcher.Listener() {
            @Override
            public void onSuccess(String response, int code) {
                List<Post> tmpItems = new ArrayList<>();

                try {
                    tmpItems = TicketParser.parsePosts(context, response);
                    // Posts are appended rather than replaced; a parse failure skips the append,
                    // the count and the notify, leaving the list as it was.
                    items.addAll(tmpItems);
                    lastLoadCount = tmpItems.size();
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached after a successful parse and after a parse failure, so the spinner and
                // the flag are reset whenever a reply arrives.
                swipeRefresh.setRefreshing(false);
                loading = false;
                // The empty-state text replaces the list only when nothing at all is loaded; an
                // empty later page keeps earlier posts visible.
                if (items.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    alarmText.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    alarmText.setVisibility(View.GONE);

                }
            }

            @Override
            public void onError(Exception e, int code) {
                // A failed request only stops the spinner and frees the flag; the list,
                // lastLoadCount and visibility keep their values, so a later scroll or pull can
                // retry.
                swipeRefresh.setRefreshing(false);
                loading = false;
            }
        });
        fetcher.execute();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_main_blog, container, false);
        context = getActivity();
        prefs=new AppPreferences(context);
        String json_set = prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}");
        appSettings = new AppSettings(json_set);
        // The translator must exist before initViews, which translates the alarm text with it.
        lang = new Translator(context, prefs.getInt("pref_language", 1));
        lang.translateView(rootView);
        initViews();
        // Listeners are added after initViews because they use swipeRefresh, recyclerView,
        // layoutManager and adapter created there.
        setListeners();
        // Set before the first request so a pull or scroll during it starts no second one.
        loading = true;
        loadPosts();
        return rootView;
    }

    private void setListeners() {


        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Emptying items resets the request offset to 0, so the refresh reloads from the
                // first page instead of appending.
                // A pull while a page is still loading is left to that load, so its reply can't
                // land in an emptied list beside the refresh's.
                if (!loading) {
                    items.removeAll(items);
                    adapter.notifyDataSetChanged();
                    loading = true;
                    loadPosts();
                }
            }
        });


        // load the next page once scrolling stops at the end of a full page
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the idle state is checked, so the check runs once when scrolling
                // settles rather than on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // True when the last row is on screen: with 30 items, position 29 passes
                    // because 29 >= 30 - 1.
                    if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {

                        // A full last page (30 of 30) may have more behind it; a short one, say
                        // 12, means the end was reached, so further scrolling loads nothing.
                        if (pageSize - lastLoadCount == 0 && !loading) {
                            loading = true;
                            loadPosts();

                        }
                    }
                }
            }
        });


        recyclerView.addOnItemTouchListener(new ItemClickListener(context, new ItemClickListener.OnItemClick() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(context, ActViewPost.class);
                // The tapped position is used directly as an index into items, so rows and list
                // entries must stay in the same order.
                intent.putExtra("id", items.get(position).getId());
                // Fixed value passed to the post screen under this key, together with the post id
                // and its comment count.
                intent.putExtra("parentList", "notification");
                intent.putExtra("commentCount", items.get(position).getCommentCount());
                startActivity(intent);

            }
        }));

    }


}
