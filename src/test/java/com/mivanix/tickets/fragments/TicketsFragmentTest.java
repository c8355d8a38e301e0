/*
 * Drives the main screen's ticket list under Robolectric against the test site's JSON data. start
 * builds Act_Main and waits for its three fragments. list then waits until the ticket
 * RecyclerView's adapter reports an exact item count. The tests scroll the NestedScrollView to its
 * bottom to page, call the SwipeRefreshLayout's listener to reload, and break the site's data with
 * a "broken" entry to force a failed request. Filter labels are exercised through pick, which runs
 * the picker activity the label starts and feeds its result back to the host; buttons separates
 * the FloatingActionMenu's added buttons from its own menu button.
 */
package com.mivanix.tickets.fragments;

import static com.mivanix.tickets.Act.Act_LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivanix.fab_pro.FloatingActionButton;
import com.mivanix.fab_pro.FloatingActionMenu;
import com.mivanix.tickets.Act.Act_FilterTicket;
import com.mivanix.tickets.Act.Act_Filter_Cat;
import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.Act.Act_Select_Filter;
import com.mivanix.tickets.Act.Act_Select_State;
import com.mivanix.tickets.Act.Act_ShowTickets;
import com.mivanix.tickets.R;
import com.mivanix.tickets.SiteTestBase;
import com.mivanix.tickets.blog.ActFilter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TicketsFragmentTest extends SiteTestBase {

    /**
     * Tests index getFragments() right after this returns and cast entry 0 to TicketsFragment, so
     * the wait guarantees all three fragments are present first.
     */
    public static Act_Main start() {
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 3);
        return main;
    }

    /**
     * Waits for an exact count: an adapter holding more or fewer items than count keeps the wait
     * going. It returns the same RecyclerView so callers can read its laid-out rows.
     */
    public static RecyclerView list(Act_Main main, int count) {
        RecyclerView list = main.findViewById(R.id.frg_tickets_lstview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    /** 35 more published ads, older than the seed's: 40 in all, two pages of 30. */
    JSONArray addAds() throws Exception {
        // The site's own "ads" array is extended in place, so its next replies include the extras;
        // returning it lets a test add and remove entries later.
        JSONArray ads = site.data.getJSONArray("ads");
        for (int i = 0; i < 35; i++) {
            // Dates fall by one per extra and stay below the seed ads', so the order is the five
            // seed ads first, then Extra 0 to Extra 34. That puts Extra 0–24 on page one (5 + 25 =
            // 30) and Extra 25–34 on page two.
            ads.put(new JSONObject().put("id", 100 + i).put("title", "Extra " + i).put("date", 1700000000 - i)
                    .put("expire", 1900000000).put("category", 32).put("city", "Karaj").put("state", "publish")
                    .put("images", new JSONArray()).put("price", "1000"));
        }
        return ads;
    }

    @Test
    public void firstPagePagesOnScrollAfterFullPageAndRefreshesWithoutDuplicates() throws Exception {
        // The extras must exist before start, because the first page is requested while the screen
        // starts.
        addAds();
        Act_Main main = start();
        TicketsFragment fragment = (TicketsFragment) main.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = list(main, 30);
        // Row texts of the newest seed ad: title, formatted date, city and price.
        assertTrue(texts(list).toString(), texts(list).containsAll(Arrays.asList("Gaming laptop", "2024/12/28", "Tehran", "450000000")));

        SwipeRefreshLayout refresh = main.findViewById(R.id.frg_tickets_sw);
        NestedScrollView scroll = main.findViewById(R.id.scrollview);
        // Until the content is taller than the viewport, scrolling to the bottom would not move
        // the view and so could not trigger paging.
        waitFor(() -> scroll.getChildAt(0).getHeight() > scroll.getHeight());
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        list(main, 40);
        // After two pages have loaded the fragment's page counter reads 3; after the refresh below
        // it reads 2, so it holds the number of the next page to ask for.
        assertEquals(3, fragment.page);
        // Scrolling up first makes the next scrollTo a real change of position, since scrolling to
        // the position the view is already at fires no scroll change. The second page held only 10
        // of 30, so this scroll is expected not to start another load.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        assertFalse(refresh.isRefreshing());

        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it by
        // reflection calls the fragment's refresh handler without simulating a swipe, and depends
        // on that field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // A refresh is expected to reload only the first page, dropping the second rather than
        // appending to it.
        list(main, 30);
        assertEquals(2, fragment.page);
        Set<String> titles = new HashSet<>(texts(list));
        // Extra 24 is the last ad of page one and Extra 25 the first of page two, so this shows
        // that exactly the first page is listed.
        assertTrue(titles.contains("Extra 24") && !titles.contains("Extra 25"));

        // Row 0 is the newest seed ad; its started intent is replayed into a real Act_ShowTickets
        // to check the detail texts.
        tap(list, 0);
        Intent show = shadowOf(main).getNextStartedActivity();
        assertEquals(Act_ShowTickets.class.getName(), show.getComponent().getClassName());
        Act_ShowTickets ad = Robolectric.buildActivity(Act_ShowTickets.class, show).setup().get();
        assertTrue(texts(ad).containsAll(Arrays.asList("Toyota Corolla 2015", "2024/12/30", "Clean car, one owner, 90000 km.")));
    }

    @Test
    public void failedPageIsAskedForAgainOnTheNextScroll() throws Exception {
        JSONArray ads = addAds();
        Act_Main main = start();
        list(main, 30);
        NestedScrollView scroll = main.findViewById(R.id.scrollview);
        waitFor(() -> scroll.getChildAt(0).getHeight() > scroll.getHeight());
        // an entry the site can't read: its reply to the page request is an error page (500)
        ads.put("broken");
        // With the broken entry present, the page-two request fails and the resulting message must
        // end with the offline_mode string.
        assertTrue(toast(() -> scroll.scrollTo(0, scroll.getChildAt(0).getHeight())).endsWith(main.getString(R.string.offline_mode)));
        // Removing the broken entry lets the retry succeed; reaching 40 rows shows the failed page
        // was requested again rather than skipped.
        ads.remove(ads.length() - 1);
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        list(main, 40);
    }

    @Test
    public void pageThatFailsAfterTheScreenIsGoneStillShowsItsError() throws Exception {
        // The controller is kept so the activity can be paused, stopped and destroyed inside the
        // locked block below.
        ActivityController<Act_Main> controller = Robolectric.buildActivity(Act_Main.class).setup();
        Act_Main main = controller.get();
        waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 3);
        TicketsFragment fragment = (TicketsFragment) main.getSupportFragmentManager().getFragments().get(0);
        // Without addAds only the five seed ads are listed.
        list(main, 5);
        site.data.getJSONArray("ads").put("broken");
        // the site answers only once the screen is gone
        String shown = toast(() -> {
            synchronized (site) {
                // The refresh request is started inside the block, and the activity is destroyed
                // before the block releases the site's monitor.
                fragment.refreshUi();
                controller.pause().stop().destroy();
            }
        });
        // The failure must still surface as the offline message even though the screen that asked
        // is already destroyed.
        assertTrue(shown.endsWith(main.getString(R.string.offline_mode)));
    }

    /** Taps a label of a screen, then row i of the list it opens, and hands the result back. */
    public static void pick(Activity host, int label, Class<? extends Activity> picker, int row) {
        host.findViewById(label).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The picker is built from the intent the label click started, so it sees the same extras
        // a real launch would.
        Activity activity = Robolectric.buildActivity(picker, intent).setup().get();
        tap(activity.findViewById(R.id.select_cat_lstview), row);
        // Tapping a row is expected to finish the picker; its result code and intent are then
        // delivered to the host through receiveResult.
        assertTrue(activity.isFinishing());
        shadowOf(host).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }

    @Test
    public void stateLabelNarrowsTheListAndRowZeroMeansAll() {
        Act_Main main = start();
        list(main, 5);
        TextView label = main.findViewById(R.id.frg_tickets_txt_filter);
        // The label's initial text names no city, which is the same text row 0 restores below.
        assertEquals("City:همه", label.getText().toString());
        // Row 2 of the state picker is expected to be Isfahan; the choice is stored in
        // pref_filter_selected.
        pick(main, R.id.frg_tickets_txt_filter, Act_Select_State.class, 2);
        assertEquals("Isfahan", prefs.getString("pref_filter_selected", null));
        assertEquals(Arrays.asList("Yamaha motorcycle", "Dell Latitude laptop"), titles(list(main, 2)));
        assertEquals("City:Isfahan", label.getText().toString());
        pick(main, R.id.frg_tickets_txt_filter, Act_Select_State.class, 0);
        list(main, 5);
        assertEquals("City:همه", label.getText().toString());
    }

    /**
     * Reads only the rows currently laid out as children, not the adapter's full count, so it
     * suits short lists such as the two- to five-row ones checked here. Each row must contain a
     * cell_ticket_title TextView, or the cast fails.
     */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.cell_ticket_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void categoryLabelNarrowsTheListAndFabFollowsTheCategory() {
        Act_Main main = start();
        list(main, 5);
        FloatingActionMenu fab = main.findViewById(R.id.frg_tickets_fab_menu);
        // Row 1 of the category picker is Vehicles, stored as "1" in pref_category_selected.
        pick(main, R.id.frg_tickets_txt_cat, Act_Filter_Cat.class, 1);
        assertEquals("1", prefs.getString("pref_category_selected", null));
        assertEquals(Arrays.asList("Toyota Corolla 2015", "Yamaha motorcycle"), titles(list(main, 2)));
        assertEquals("دسته بندی:Vehicles", ((TextView) main.findViewById(R.id.frg_tickets_txt_cat)).getText().toString());

        // Vehicles has a blog: blog and filter buttons
        List<View> buttons = buttons(fab, false);
        assertEquals(2, buttons.size());
        buttons.get(0).performClick();
        Intent blog = shadowOf(main).getNextStartedActivity();
        assertEquals(ActFilter.class.getName(), blog.getComponent().getClassName());
        // The blog button passes "3" as cat_id while the selected ticket category is "1", so the
        // blog's id is checked separately.
        assertEquals("3", blog.getStringExtra("cat_id"));
        buttons.get(1).performClick();
        Intent form = shadowOf(main).getNextStartedActivity();
        // The filter button passes the selected category as ext_catid.
        assertEquals("1", form.getStringExtra("ext_catid"));
        Act_Select_Filter filter = Robolectric.buildActivity(Act_Select_Filter.class, form).setup().get();
        ((EditText) filter.findViewById(R.id.select_filter_edt_words)).setText("toyota");
        filter.findViewById(R.id.select_filter_btn).performClick();
        // Handing the form's result back is expected to make the main screen start
        // Act_FilterTicket with the search.
        shadowOf(main).receiveResult(form, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        Intent found = shadowOf(main).getNextStartedActivity();
        Act_FilterTicket ads = Robolectric.buildActivity(Act_FilterTicket.class, found).setup().get();
        RecyclerView adList = ads.findViewById(R.id.select_cat_lstview);
        waitFor(() -> adList.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Toyota Corolla 2015"), titles(adList));

        // Electronics has no blog: the menu button itself opens the filter form; "all" hides the menu
        pick(main, R.id.frg_tickets_txt_cat, Act_Filter_Cat.class, 3);
        list(main, 3);
        // No added buttons exist, so the menu's own button (buttons with menuButton true) is what
        // opens the form.
        assertEquals(0, buttons(fab, false).size());
        buttons(fab, true).get(0).performClick();
        form = shadowOf(main).getNextStartedActivity();
        assertEquals("3", form.getStringExtra("ext_catid"));
        // A cancelled form result with no data is handed back, and the test goes on.
        shadowOf(main).receiveResult(form, Activity.RESULT_CANCELED, null);
        pick(main, R.id.frg_tickets_txt_cat, Act_Filter_Cat.class, 0);
        // Row 0 stores "-1", and with it the whole list returns and the menu is hidden.
        assertEquals("-1", prefs.getString("pref_category_selected", null));
        list(main, 5);
        assertEquals(View.GONE, fab.getVisibility());
    }

    /** The menu's added buttons, or its own menu button. */
    static List<View> buttons(FloatingActionMenu fab, boolean menuButton) {
        List<View> buttons = new ArrayList<>();
        for (int i = 0; i < fab.getChildCount(); i++) {
            View child = fab.getChildAt(i);
            // Both kinds of button extend the clans FloatingActionButton; labels and other
            // children are skipped. menuButton false picks the fab_pro subclass buttons, and true
            // picks the plain clans button, which is the menu's own.
            if (child instanceof com.github.clans.fab.FloatingActionButton && (child instanceof FloatingActionButton) != menuButton) {
                buttons.add(child);
            }
        }
        return buttons;
    }
}
