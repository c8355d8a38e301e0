/*
 * Robolectric tests of the main screen Act_Main. They check that start-up fills preferences and
 * the local category and state databases, builds its three pages and lists ads. They also check
 * that after a recreate the pages are built again and their list, filter and category navigation
 * still work. Fragments attach asynchronously, so each test first waits until the fragment manager
 * holds all three pages.
 */
package com.mivanix.tickets.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mivanix.tickets.R;
import com.mivanix.tickets.SiteTestBase;
import com.mivanix.tickets.categories.CategoryDb;
import com.mivanix.tickets.fragments.BlogFragment;
import com.mivanix.tickets.fragments.CategoryFragment;
import com.mivanix.tickets.fragments.TicketsFragment;
import com.mivanix.tickets.fragments.TicketsFragmentTest;
import com.mivanix.tickets.region.FilterDb;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class Act_MainTest extends SiteTestBase {

    @Test
    public void startStoresStartupDataAndListsFirstPage() {
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        // The page fragments are added after setup returns, so the test polls until all three
        // exist.
        waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 3);
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        assertTrue(fragments.get(0) instanceof TicketsFragment);
        assertTrue(fragments.get(1) instanceof CategoryFragment);
        assertTrue(fragments.get(2) instanceof BlogFragment);

        // pref_setting must contain the "app_setting" object that start-up saved.
        assertTrue(prefs.getString("pref_setting", "").contains("\"app_setting\""));
        CategoryDb categories = new CategoryDb(main);
        categories.open();
        // The CategoryDb query "parent = 0" selects top-level categories, and three are expected.
        assertEquals(3, categories.select("parent = 0").size());
        categories.close();
        FilterDb states = new FilterDb(main);
        states.open();
        // The state table filled at start-up must not be empty.
        assertTrue(states.query("").size() > 0);
        states.close();

        RecyclerView list = main.findViewById(R.id.frg_tickets_lstview);
        // The ticket list gets its adapter only after the first page loads.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertTrue(texts(main).toString(), texts(main).contains("Toyota Corolla 2015"));
    }

    @Test
    public void recreatedMainBuildsItsPagesAnewAndTheirListenersWork() {
        ActivityController<Act_Main> controller = Robolectric.buildActivity(Act_Main.class).setup();
        waitFor(() -> controller.get().getSupportFragmentManager().getFragments().size() == 3);
        // recreate replaces the activity instance, so controller.get() afterwards returns a new
        // Act_Main whose pages must be awaited again.
        controller.recreate();
        Act_Main main = controller.get();
        waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 3);
        TicketsFragmentTest.list(main, 5);
        // Picking state row 2 through the filter item narrows the list from 5 ads to 2.
        TicketsFragmentTest.pick(main, R.id.frg_tickets_txt_filter, Act_Select_State.class, 2);
        TicketsFragmentTest.list(main, 2);

        // The fragment at index 1 reuses the list id frg_tickets_lstview in its own layout, so it
        // is looked up in that fragment's view.
        RecyclerView categories = main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.frg_tickets_lstview);
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(1);
        // Tapping row 1 shows that entry's two children.
        tap(categories, 1);
        waitFor(() -> texts(categories).toString().equals("[Buying a vehicle, Renting and buying a home]"));
        // The back press is handled inside the page, which changes the list to News and Guides.
        main.onBackPressed();
        waitFor(() -> texts(categories).toString().equals("[News, Guides]"));
    }
}
