/*
 * Shows one blog post. onCreate fetches it by the id in the intent, and showPost fills in the
 * title, an optional image gallery and a WebView page built from the post content. A malformed
 * reply or a network error only shows a toast and leaves the screen unfilled.
 */
package com.mivanix.tickets.blog;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.R;
import com.mivanix.tickets.adapters.GalleryAdapter;
import com.mivanix.tickets.blog.model.Post;
import com.mivanix.tickets.prefs.AppPreferences;
import com.mivanix.tickets.submit.ApiUrls;
import com.mivanix.tickets.submit.HtmlUtils;
import com.mivanix.tickets.submit.UrlFetcher;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One post, fetched by its id: the title, the gallery images and the content as a page.
 */
public class ActViewPost extends AppCompatActivity {

    public static final String EXTRA_POST_ID = "id";
    public static final String EXTRA_SOURCE = "parentList";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_blog_view_post);
        // A missing id extra becomes 0, and that id is still requested.
        UrlFetcher fetcher = new UrlFetcher(this, ApiUrls.getPostUrl(String.valueOf(getIntent().getIntExtra(EXTRA_POST_ID, 0))));
        fetcher.setListener(new UrlFetcher.Listener() {
            @Override
            public void onSuccess(String result, int code) {
                try {
                    // The whole reply is read as the post object; a JSON error shows ErrorServer
                    // instead.
                    showPost(new Post(new JSONObject(result)));
                } catch (JSONException e) {
                    Toast.makeText(ActViewPost.this, getResources().getString(R.string.ErrorServer), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception error, int code) {
                Toast.makeText(ActViewPost.this, getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
            }
        });
        fetcher.execute();
    }

    /**
     * The page direction comes from "pref_direction", right-to-left when unset, and the body text
     * is set to 16px.
     */
    private void showPost(Post post) {
        TextView title = findViewById(R.id.act_post_title);
        title.setTypeface(AppPreferences.getTypeface(this));
        title.setText(post.getTitle());
        // Gallery images are pulled from the post's HTML content; when there are none, the gallery
        // keeps its layout visibility.
        List<String> images = HtmlUtils.parseGalleryImages(post.getContent());
        if (images.size() > 0) {
            Gallery gallery = findViewById(R.id.act_post_gallery);
            gallery.setAdapter(new GalleryAdapter(this, images));
            gallery.setVisibility(View.VISIBLE);
        }
        // No text font file ships in assets/font, so the page keeps the default font.
        String page = HtmlUtils.buildHtmlPage(new AppPreferences(this).getString("pref_direction", RtlHelper.DIRECTION_RTL), "", post.getContent(), "16px");
        ((WebView) findViewById(R.id.act_post_web)).loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);
    }
}
