/*
 * Robolectric tests of the my-ads screen Act_MyTicket, plus shared helpers for other tests. login
 * writes the login JSON into preferences, and ad looks up an ad in site.data by id. openAd builds
 * the list screen and taps a row, then returns the intent that tap started; Act_MainAdsTest and
 * Act_PayMarketTest rely on it. Without a stored login, the screen toasts and finishes before
 * setting an adapter.
 */
package com.mivanix.tickets.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.SiteTestBase;
import com.mivanix.tickets.prefs.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import site.SiteServer;

public class Act_MyTicketTest extends SiteTestBase {

    /** The login info as Act_Login stores it ({"customer": user, "meta": user}). */
    static void login(AppPreferences prefs, int id) {
        // Both "customer" and "meta" carry the same id.
        prefs.putString("pref_info_login", "{\"customer\":{\"id\":" + id + "},\"meta\":{\"id\":" + id + "}}");
    }

    static JSONObject ad(SiteServer site, int id) throws Exception {
        // Linear search over the server's ads array; the returned object is the live entry, so
        // later server changes show through it.
        JSONArray ads = site.data.getJSONArray("ads");
        for (int i = 0; i < ads.length(); i++) {
            if (ads.getJSONObject(i).getInt("id") == id) {
                return ads.getJSONObject(i);
            }
        }
        // Callers use null to prove that the server deleted the ad.
        return null;
    }

    static RecyclerView list(Act_MyTicket activity, int count) {
        RecyclerView list = activity.findViewById(R.id.myticket_lstview);
        // The wait requires an exact count, so a list that loads more or fewer rows times out.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    /** Taps row i of ali's ads (newest first: 3 pending, 2 pay, 1, 5, 4 expired); the intent it starts. */
    static Intent openAd(int i) {
        // Needs a login stored beforehand, or the activity finishes without loading.
        Act_MyTicket activity = Robolectric.buildActivity(Act_MyTicket.class).setup().get();
        RecyclerView list = list(activity, 5);
        // RecyclerView binds only laid-out rows, so the list scrolls until row i has a view holder
        // before it is clicked.
        list.scrollToPosition(i);
        waitFor(() -> list.findViewHolderForAdapterPosition(i) != null);
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void myAdsItemListsAdsOpensOneAndReloads() throws Exception {
        login(prefs, 1);
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 3);
        // When logged in, the bar's login item opens the my-ads screen.
        main.findViewById(R.id.bar_ln_login).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<Act_MyTicket> controller = Robolectric.buildActivity(Act_MyTicket.class, intent).setup();
        RecyclerView list = list(controller.get(), 5);
        assertTrue(texts(controller.get()).contains("Honda CG 125"));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Act_MainAds.class.getName(), opened.getComponent().getClassName());
        // Row 0 is ad 3, passed whole as JSON under Act_MainAds.jsonTicketsKey.
        assertEquals(3, new JSONObject(opened.getStringExtra(Act_MainAds.jsonTicketsKey)).getInt("id"));

        // After the first server ad is removed, pause and resume must reload the list, dropping it
        // from 5 rows to 4.
        site.data.getJSONArray("ads").remove(0);
        controller.pause().resume();
        list(controller.get(), 4);
    }

    @Test
    public void noLoginClosesWithoutRequestAndNoAdsShowsAlarm() {
        Act_MyTicket activity = Robolectric.buildActivity(Act_MyTicket.class).setup().get();
        assertEquals(activity.getString(R.string.invalid_id_user), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // No adapter was ever set, which shows that no request ran.
        assertNull(((RecyclerView) activity.findViewById(R.id.myticket_lstview)).getAdapter());

        // User 9 has no ads: the list loads zero rows and the empty notice becomes visible.
        login(prefs, 9);
        Act_MyTicket empty = Robolectric.buildActivity(Act_MyTicket.class).setup().get();
        list(empty, 0);
        waitFor(() -> empty.findViewById(R.id.myticket_txtalarm).getVisibility() == View.VISIBLE);
    }
}
