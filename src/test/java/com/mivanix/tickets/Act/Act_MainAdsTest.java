/*
 * Robolectric tests of the single-ad screen Act_MainAds, run against the SiteServer data that
 * SiteTestBase provides. Before each test, setUp stores a login as customer 1 plus the settings
 * and server time. open then taps a row of the my-ads list and builds Act_MainAds from the intent
 * that tap starts. Tests click items and check visibility, colours, dialogs and toasts, then read
 * site.data through Act_MyTicketTest.ad to see what the server changed. Requests finish
 * asynchronously, so results are awaited with waitFor.
 */
package com.mivanix.tickets.Act;

import static com.mivanix.tickets.Act.Act_MyTicketTest.ad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.SiteTestBase;
import com.mivanix.tickets.model.Ticket;
import com.mivanix.tickets.prefs.AppPreferences;

import java.net.URLDecoder;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import site.SiteServer;

public class Act_MainAdsTest extends SiteTestBase {

    /** Logged in as ali, with the start-up settings and server time Act_Main stores. */
    static void setUp(AppPreferences prefs, SiteServer site, String settings) throws Exception {
        // Both customer and meta id are 1, so the my-ads list that openAd taps holds this user's
        // five ads.
        Act_MyTicketTest.login(prefs, 1);
        // Callers pass only the inner settings object; it is wrapped under "app_setting" here. A
        // changed copy, as in expiredAdIsPayableUnlessPayIsOff, changes which items the screen
        // shows.
        prefs.putString("pref_setting", new JSONObject().put("app_setting", new JSONObject(settings)).toString());
        // The time comes from site.data, not from the device clock.
        prefs.putLong("pref_time_server", site.data.getLong("time_server"));
    }

    /** Act_MainAds for row i of my ads (see Act_MyTicketTest.openAd). */
    static Act_MainAds open(int i) {
        // Each call builds a new Act_MyTicket to get the intent, so the ad screen always starts
        // from freshly loaded data. setup() runs create, start and resume.
        return Robolectric.buildActivity(Act_MainAds.class, Act_MyTicketTest.openAd(i)).setup().get();
    }

    /**
     * Returns whatever dialog ShadowDialog saw last, which may be an older one if this click
     * opened none. Callers use the result only where a dialog is expected.
     */
    static Dialog click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Both INVISIBLE and GONE count as not shown.
     */
    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Before
    public void login() throws Exception {
        // The site's own app_setting is passed unchanged, so pay and edit stay at their site
        // defaults.
        setUp(prefs, site, site.data.getJSONObject("app_setting").toString());
    }

    @Test
    public void showsAdAndDeletesAfterConfirm() throws Exception {
        // Per openAd's ordering, row 2 is ad 1, the id the later ad(site, 1) checks use.
        Act_MainAds ads = open(2);
        // The expiry line is the label, a newline, then Ticket.formatExpire of the stored epoch
        // value. The test follows formatExpire's output instead of a fixed string.
        assertTrue(texts(ads).containsAll(Arrays.asList("Toyota Corolla 2015", ads.getString(R.string.state_publish),
                ads.getString(R.string.date_expire_ads) + "\n" + Ticket.formatExpire(1738108800))));
        assertFalse(shown(ads, R.id.ln_update) || shown(ads, R.id.ln_pay));
        // A published, unexpired ad keeps the normal date colour; compare the expired row 4 below.
        assertTrue(((TextView) ads.findViewById(R.id.txt_date_expire)).getCurrentTextColor() != Color.RED);

        Dialog confirm = click(ads, R.id.ln_del);
        // The dialog's text views are checked in order: title, message, ok, cancel.
        assertEquals(Arrays.asList(ads.getString(R.string.alert_del_title), ads.getString(R.string.alert_del_alert),
                ads.getString(R.string.alert_del_ok), ads.getString(R.string.alert_del_cancle)), texts(confirm.getWindow().getDecorView()));
        confirm.findViewById(R.id.dlg_alert_cancle).performClick();
        // Cancelling closes only the dialog; the screen stays open and nothing is deleted.
        assertFalse(confirm.isShowing() || ads.isFinishing());
        // A second click opens a new dialog, and this time ok is pressed.
        click(ads, R.id.ln_del).findViewById(R.id.dlg_alert_ok).performClick();
        // Deletion waits on the server reply, and the screen finishes only after it.
        waitFor(ads::isFinishing);
        assertEquals(ads.getString(R.string.sucs_del_tickets), ShadowToast.getTextOfLatestToast());
        // ad returns null when no entry has the id, which proves the server removed ad 1.
        assertNull(ad(site, 1));
    }

    @Test
    public void toggleFlipsStatusAndServerErrorLeavesIt() throws Exception {
        Act_MainAds ads = open(2);
        TextView icon = ads.findViewById(R.id.ico_status_buy);
        // The status icon starts with the "ok" glyph, then flips to "close" once the toggle
        // request returns.
        assertEquals(ads.getString(R.string.font_awesome_ok), icon.getText().toString());
        click(ads, R.id.ln_status_buy);
        waitFor(() -> icon.getText().toString().equals(ads.getString(R.string.font_awesome_close)));
        assertEquals(0, ad(site, 1).getInt("status"));

        // After the first site ad is removed, the next toggle gets a server error. The icon must
        // keep the glyph it already had.
        site.data.getJSONArray("ads").remove(0);
        click(ads, R.id.ln_status_buy);
        waitFor(() -> ads.getString(R.string.ErrorServer).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ads.getString(R.string.font_awesome_close), icon.getText().toString());
    }

    @Test
    public void editSavesAdAndCloses() throws Exception {
        Act_MainAds ads = open(2);
        click(ads, R.id.ln_edit);
        Intent intent = shadowOf(ads).getNextStartedActivity();
        // The edit form is built from the exact intent the edit item started, so it is prefilled
        // from the ad screen's extras.
        Act_Edit_Tikets edit = Robolectric.buildActivity(Act_Edit_Tikets.class, intent).setup().get();
        EditText title = edit.findViewById(R.id.edit_tikets_edt_title);
        assertEquals("Toyota Corolla 2015", title.getText().toString());
        assertEquals("850000000", ((EditText) edit.findViewById(R.id.edit_tikets_edt_price)).getText().toString());
        title.setText("Toyota Corolla 2016");
        click(edit, R.id.edit_tikets_btn_save);
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Toyota Corolla 2016", ad(site, 1).getString("title"));
        // Sending RESULT_OK back to the ad screen must close it, so the user sees the edited ad
        // reloaded elsewhere.
        shadowOf(ads).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(ads.isFinishing());
    }

    @Test
    public void updateOrdersRenewal() throws Exception {
        // Row 0 is ad 3, the pending one, whose renewal item opens Act_OrderAds.
        Act_MainAds ads = open(0);
        click(ads, R.id.ln_update);
        Intent intent = shadowOf(ads).getNextStartedActivity();
        Act_OrderAds order = Robolectric.buildActivity(Act_OrderAds.class, intent).setup().get();
        assertTrue(texts(order).contains("Honda CG 125"));
        click(order, R.id.order_ads_btn_order);
        waitFor(order::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
        // After ordering, the server's expire value for ad 3 must exceed this fixed bound.
        assertTrue(ad(site, 3).getLong("expire") > 1738195200L);
        shadowOf(ads).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(ads.isFinishing());
    }

    @Test
    public void expiredAdIsPayableUnlessPayIsOff() throws Exception {
        // Row 4 is the expired ad 4: renewal and edit are shown and the date is red.
        Act_MainAds ads = open(4);
        assertTrue(shown(ads, R.id.ln_update) && shown(ads, R.id.ln_edit));
        assertEquals(Color.RED, ((TextView) ads.findViewById(R.id.txt_date_expire)).getCurrentTextColor());

        // pay_enable is passed as the string "false" and edit_ads as a boolean. With both off,
        // neither item is shown, even for the expired ad.
        setUp(prefs, site, site.data.getJSONObject("app_setting").put("pay_enable", "false").put("edit_ads", false).toString());
        ads = open(4);
        assertFalse(shown(ads, R.id.ln_update) || shown(ads, R.id.ln_edit));
    }

    @Test
    public void previewAndPay() throws Exception {
        Act_MainAds ads = open(1);
        // Row 1 is ad 2, which is awaiting payment: it offers pay instead of renewal.
        assertTrue(shown(ads, R.id.ln_pay) && !shown(ads, R.id.ln_update));
        click(ads, R.id.txt_preview);
        Intent preview = shadowOf(ads).getNextStartedActivity();
        assertEquals(Act_ShowTickets.class.getName(), preview.getComponent().getClassName());
        // The preview gets the whole ad as JSON in ext_json_tickets.
        assertEquals(2, new JSONObject(preview.getStringExtra("ext_json_tickets")).getInt("id"));

        Dialog pay = click(ads, R.id.ln_pay);
        // The dialog's joined text must contain the price 2500.
        assertTrue(texts(pay.getWindow().getDecorView()).toString().contains("2500"));
        // Cancelling the pay dialog gives the cancel-payment toast.
        pay.cancel();
        waitFor(() -> ads.getString(R.string.alert_tickets_str_cancle_pay).equals(ShadowToast.getTextOfLatestToast()));

        click(ads, R.id.ln_pay).findViewById(R.id.dlg_pay_market).performClick();
        Intent market = shadowOf(ads).getNextStartedActivity();
        assertEquals(Act_PayMarket.class.getName(), market.getComponent().getClassName());
        JSONObject in = new JSONObject(market.getStringExtra("ext_in"));
        // The three ids are joined into one string so that payment 1, customer 1 and post 2 are
        // checked in one assertion.
        assertEquals("1 1 2", in.getInt("payment_id") + " " + in.getInt("customer_id") + " " + in.getInt("post_id"));
        assertEquals("ads_pay", market.getStringExtra("ext_sku"));

        click(ads, R.id.ln_pay).findViewById(R.id.dlg_pay_web).performClick();
        Intent web = shadowOf(ads).getNextStartedActivity();
        // The web payment URL carries URL-encoded JSON, so it is decoded before checking.
        String url = URLDecoder.decode(web.getStringExtra(Act_Webview.EXTRA_URL), "UTF-8");
        // Here the ids appear as quoted strings, unlike the ext_in extra, which getInt reads.
        assertTrue(url, url.startsWith(prefs.getString("pref_site_url", "") + "/mr2app/pay?in=")
                && url.contains("\"payment_id\":\"1\"") && url.contains("\"customer_id\":\"1\""));
        // Even a cancelled web payment closes the ad screen.
        shadowOf(ads).receiveResult(web, Activity.RESULT_CANCELED, null);
        assertTrue(ads.isFinishing());
    }
}
