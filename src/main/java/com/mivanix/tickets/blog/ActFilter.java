/*
 * Lists blog posts filtered by a category id or a tag from the intent, with a single network
 * request made in onCreate. The reply is parsed into posts and appended to the list the adapter
 * shares, and the empty-state text is shown when nothing came back. Tapping a row opens
 * ActViewPost with that post's id.
 */
package com.mivanix.tickets.blog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.blog.adapter.PostAdapter;
import com.mivanix.tickets.blog.model.Post;
import com.mivanix.tickets.listener.ItemClickListener;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.prefs.AppPreferences;
import com.mivanix.tickets.submit.ApiUrls;
import com.mivanix.tickets.submit.TicketParser;
import com.mivanix.tickets.submit.UrlFetcher;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The first 30 posts of a blog category or of a tag (EXTRA_LABEL as the title), in EXTRA_SORT
 * order, else the site's blog sort.
 */
public class ActFilter extends AppCompatActivity {

    public static final String EXTRA_LABEL = "label";
    public static final String EXTRA_CAT_ID = "cat_id";
    public static final String EXTRA_SORT = "sort";
    public static final String EXTRA_TAG = "tag";

    /**
     * Shared with the adapter, and the click handler indexes it by the tapped position, so it must
     * stay in step with what the adapter shows.
     */
    List<Post> items = new ArrayList<>();
    PostAdapter adapter;
    TextView alarmText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_blog_filter);
        alarmText = findViewById(R.id.act_list_txtalarm);
        // When no label extra is given, the title stays as it is in the layout.
        if (getIntent().hasExtra(EXTRA_LABEL)) {
            ((TextView) findViewById(R.id.act_list_title)).setText(getIntent().getStringExtra(EXTRA_LABEL));
        }
        RecyclerView list = findViewById(R.id.act_list_lstview);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PostAdapter(this, items);
        list.setAdapter(adapter);
        list.addOnItemTouchListener(new ItemClickListener(this, new ItemClickListener.OnItemClick() {
            @Override
            public void onItemClick(View view, int position) {
                // The id travels under ActViewPost.EXTRA_POST_ID, which ActViewPost reads as an
                // int.
                startActivity(new Intent(ActFilter.this, ActViewPost.class).putExtra(ActViewPost.EXTRA_POST_ID, items.get(position).getId()));
            }
        }));
        String sort = getIntent().getStringExtra(EXTRA_SORT);
        if (sort == null) {
            // Used only when the caller passed no sort; the site settings come from the stored
            // "pref_setting" string.
            sort = new AppSettings(new AppPreferences(this).getString("pref_setting", "")).getSetting(this).value;
        }
        // The category id and tag extras are passed on as they are, so either one is null when the
        // caller set only the other.
        UrlFetcher fetcher = new UrlFetcher(this, ApiUrls.getPostsUrl(this, 30, 0, sort,
                getIntent().getStringExtra(EXTRA_CAT_ID), getIntent().getStringExtra(EXTRA_TAG)));
        fetcher.setListener(new UrlFetcher.Listener() {
            @Override
            public void onSuccess(String result, int code) {
                try {
                    // Results are appended rather than replacing the list. There is one fetch per
                    // onCreate, so the list starts empty and this is the full result.
                    items.addAll(TicketParser.parsePosts(ActFilter.this, result));
                    adapter.notifyDataSetChanged();
                    // Example: a reply with no posts leaves items empty and shows the alarm text.
                    // On a parse failure this line is skipped, so the alarm keeps its layout
                    // visibility.
                    alarmText.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
                } catch (JSONException e) {
                    Toast.makeText(ActFilter.this, getResources().getString(R.string.ErrorServer), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception error, int code) {
                // A network error only shows a toast; the list stays empty and the alarm text is
                // left unchanged.
                Toast.makeText(ActFilter.this, getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
            }
        });
        fetcher.execute();
    }
}
