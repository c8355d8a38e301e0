/*
 * Tests the blog fragment, the third page of the main pager, against a site seeded with 35 extra
 * posts. The list pages in batches of 30, 40 and so on. Paging is triggered by drag helpers that
 * scroll to the end, and pull-to-refresh resets the list to its first page. Tapping a row opens
 * the post, whose HTML is checked. A page request that fails must stop the spinner and still allow
 * paging to retry.
 */
package com.mivanix.tickets.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.R;
import com.mivanix.tickets.SiteTestBase;
import com.mivanix.tickets.blog.ActViewPost;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class BlogFragmentTest extends SiteTestBase {

    /** A touch from (x, y) moved by dy, then released. */
    static void drag(View view, float x, float y, float dy) {
        // drag sends a DOWN, then ten MOVE events 50 ms apart, each a tenth of dy further on, then
        // an UP at 600 ms; dy of -100 from y 200 moves through 190, 180 … 100. When dy is 0 the
        // moves are skipped.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; dy != 0 && i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Scrolls to the last row and lets the list settle there. */
    static void scrollToEnd(RecyclerView list) {
        // The jump alone is followed by a single 10 ms looper step so that layout runs; the upward
        // drag afterwards gives the list a real scroll at its end.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> true);
        drag(list, 10, 200, -100);
    }

    /** The pull-to-refresh listener the screen set (its spinner animation doesn't run here). */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        // mListener is a private field of SwipeRefreshLayout, so it is read by reflection and its
        // onRefresh is called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private View start() throws Exception {
        // Adds posts 10 to 44 in category 1, with dates rising by id, so the blog has more than
        // one page.
        for (int i = 10; i < 45; i++) {
            site.data.getJSONArray("posts").put(new JSONObject().put("id", i).put("title", "Post " + i)
                    .put("content", "<p>Text</p>").put("date", 1700000000 + i).put("categories", new JSONArray("[1]")));
        }
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        // The blog fragment is the third of the three fragments the pager creates.
        waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 3);
        return main.getSupportFragmentManager().getFragments().get(2).getView();
    }

    @Test
    public void listsPagesRefreshesAndOpensPost() throws Exception {
        View root = start();
        RecyclerView list = root.findViewById(R.id.frg_tickets_lstview);
        // The first page holds 30 rows; the first row shows the title and summary of "App update".
        waitFor(() -> list.getAdapter().getItemCount() == 30);
        assertEquals("[App update, Search and filters are here.]", texts(list.getChildAt(0)).toString());

        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 40);
        scrollToEnd(list);
        // The list's texts are passed as the failure message so that a failing run shows what was
        // on screen.
        assertTrue(texts(list).toString(), texts(list).contains("Post 10"));

        SwipeRefreshLayout swipe = root.findViewById(R.id.frg_blog_sw);
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
        // A refresh drops the paged-in rows and shows the first 30 again.
        assertEquals(30, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        waitFor(() -> true);
        tap(list, 0);
        Intent intent = shadowOf((Act_Main) root.getContext()).getNextStartedActivity();
        assertEquals(ActViewPost.class.getName(), intent.getComponent().getClassName());
        // The first row, "App update", opens post 5.
        assertEquals(5, intent.getIntExtra("id", 0));
        ActViewPost post = Robolectric.buildActivity(ActViewPost.class, intent).setup().get();
        waitFor(() -> texts(post).contains("App update"));
        String page = shadowOf((WebView) post.findViewById(R.id.act_post_web)).getLastLoadDataWithBaseURL().data;
        // The post body goes to the WebView inside an HTML page styled right-to-left.
        assertTrue(page, page.contains("direction: rtl") && page.contains("<p>Search and filters are here.</p>"));
    }

    @Test
    public void failedPageStopsSpinnerAndLetsPagingRetry() throws Exception {
        View root = start();
        RecyclerView list = root.findViewById(R.id.frg_tickets_lstview);
        SwipeRefreshLayout swipe = root.findViewById(R.id.frg_blog_sw);
        waitFor(() -> list.getAdapter().getItemCount() == 30);
        Object posts = site.data.get("posts");
        // A non-array "posts" value makes the next page request fail.
        site.data.put("posts", "broken");
        scrollToEnd(list);
        // The spinner must stop after the failure, or the wait times out.
        waitFor(() -> !swipe.isRefreshing());
        site.data.put("posts", posts);
        scrollToEnd(list);
        // Once the posts are restored, scrolling to the end again loads the second page, so a
        // failed page does not block later paging.
        waitFor(() -> list.getAdapter().getItemCount() == 40);
    }
}
