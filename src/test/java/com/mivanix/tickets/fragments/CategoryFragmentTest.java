/*
 * Walks the blog category fragment, the second pager page, from top-level categories down to a
 * leaf and back. A tap on a parent replaces the list with its children, and back returns to the
 * parent level. A tap on a leaf opens ActFilter for that category; tapping one of its posts opens
 * the post by id.
 */
package com.mivanix.tickets.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.R;
import com.mivanix.tickets.SiteTestBase;
import com.mivanix.tickets.blog.ActFilter;
import com.mivanix.tickets.blog.ActViewPost;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CategoryFragmentTest extends SiteTestBase {

    @Test
    public void drillsDownGoesBackAndOpensLeafPosts() {
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 3);
        // The list is taken from the second fragment before the pager is switched to it.
        RecyclerView list = main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.frg_tickets_lstview);
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(1);
        // The top level shows two categories, News and Guides.
        waitFor(() -> texts(list).toString().equals("[News, Guides]"));

        tap(list, 1);
        waitFor(() -> texts(list).toString().equals("[Buying a vehicle, Renting and buying a home]"));
        // Back inside the fragment returns to the top level rather than leaving the activity.
        main.onBackPressed();
        waitFor(() -> texts(list).toString().equals("[News, Guides]"));

        tap(list, 1);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        tap(list, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActFilter.class.getName(), intent.getComponent().getClassName());
        // The leaf's id is passed as a string extra, "3".
        assertEquals("3", intent.getStringExtra("cat_id"));
        ActFilter filter = Robolectric.buildActivity(ActFilter.class, intent).setup().get();
        RecyclerView posts = filter.findViewById(R.id.act_list_lstview);
        waitFor(() -> posts.getAdapter().getItemCount() > 0);
        assertEquals("[Checking a used car, Look at the papers, the body and the engine.]", texts(posts).toString());

        tap(posts, 0);
        // Tapping the first listed post passes id 3 through EXTRA_POST_ID.
        assertEquals(3, shadowOf(filter).getNextStartedActivity().getIntExtra(ActViewPost.EXTRA_POST_ID, 0));
    }
}
