/*
 * Robolectric tests of the market payment screen Act_PayMarket. start reaches it the way a user
 * would: it logs in through Act_MainAdsTest, opens ad 2 (awaiting payment 1), presses pay and then
 * market. The paid case marks the "ads_pay" SKU as paid before start, then checks that the server
 * recorded the order and published the ad. The unpaid case waits for the purchase error in the log
 * and checks that nothing changed.
 */
package com.mivanix.tickets.Act;

import static com.mivanix.tickets.Act.Act_MyTicketTest.ad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mivanix.tickets.R;
import com.mivanix.tickets.SiteTestBase;
import com.mivanix.tickets.billing.BillingHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class Act_PayMarketTest extends SiteTestBase {

    /** Ali's ad 2 awaiting payment 1: Act_MainAds' pay item, market pay. */
    Act_PayMarket start() throws Exception {
        Act_MainAdsTest.setUp(prefs, site, site.data.getJSONObject("app_setting").toString());
        Act_MainAds ads = Act_MainAdsTest.open(1);
        Act_MainAdsTest.click(ads, R.id.ln_pay).findViewById(R.id.dlg_pay_market).performClick();
        Intent intent = shadowOf(ads).getNextStartedActivity();
        // Built from the intent the pay dialog's market button started, so the extras are exactly
        // those the ad screen sends.
        return Robolectric.buildActivity(Act_PayMarket.class, intent).setup().get();
    }

    static JSONObject order(JSONObject data) throws Exception {
        // Only the first order in site.data is inspected.
        return data.getJSONArray("orders").getJSONObject(0);
    }

    @Test
    public void paidSkuIsConsumedAndReported() throws Exception {
        // The SKU must count as paid before the activity starts, since the purchase runs during
        // setup.
        BillingHelper.markPaidForTest("ads_pay");
        Act_PayMarket pay = start();
        waitFor(pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals("Payment received, your ad is published", ShadowToast.getTextOfLatestToast());
        assertTrue(order(site.data).getBoolean("paid"));
        // The server stores a transaction id that starts with "order-".
        assertTrue(order(site.data).getString("transaction_id").startsWith("order-"));
        assertEquals("publish", ad(site, 2).getString("state"));
    }

    @Test
    public void unpaidPurchaseFailsAndReportsNothing() throws Exception {
        Act_PayMarket pay = start();
        // Failure is signalled only through a log line under the tag "tagg" beginning "Error
        // purchasing".
        waitFor(() -> ShadowLog.getLogsForTag("tagg").stream().anyMatch(l -> l.msg.startsWith("Error purchasing")));
        // On failure the screen stays open and the order stays unpaid.
        assertFalse(pay.isFinishing() || order(site.data).getBoolean("paid"));
        assertEquals("pay", ad(site, 2).getString("state"));
    }
}
