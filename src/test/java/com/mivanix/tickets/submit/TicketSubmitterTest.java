/*
 * Sends ads from the send form while no one is logged in, with the site's SMS verification feature
 * turned on. smsVerificationOn adds the feature to the site data and starts Act_Main so the app
 * stores it in pref_features. The first test has a known phone number log in through its one-time
 * code and pay for a priced ad, then has an unknown number get a new account whose ad waits as
 * pending. The second checks that no dialog is left showing after the site refuses an ad, after a
 * failed login, or after an ad whose image cannot be read.
 */
package com.mivanix.tickets.submit;

import static com.mivanix.tickets.Act.Act_LoginTest.toast;
import static com.mivanix.tickets.Act.Act_Send_TiketsTest.fill;
import static com.mivanix.tickets.Act.Act_Send_TiketsTest.form;
import static com.mivanix.tickets.Act.Act_Send_TiketsTest.later;
import static com.mivanix.tickets.Act.Act_Send_TiketsTest.myAd;
import static com.mivanix.tickets.Act.Act_Send_TiketsTest.pickImage;
import static com.mivanix.tickets.Act.Act_Send_TiketsTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.mivanix.tickets.Act.Act_LoginTest;
import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.Act.Act_Webview;
import com.mivanix.tickets.Custom.PayDialog;
import com.mivanix.tickets.R;
import com.mivanix.tickets.SiteTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TicketSubmitterTest extends SiteTestBase {

    /** Turns the site's SMS verification on and lets the main screen store its features. */
    private void smsVerificationOn() throws Exception {
        site.data.getJSONArray("features").put("F-sms-verification");
        Robolectric.buildActivity(Act_Main.class).setup();
        // Act_Main is started only to fetch and store the site's features; the form reads them
        // from pref_features.
        waitFor(() -> prefs.getString("pref_features", "").contains("F-sms-verification"));
    }

    @Test
    public void notLoggedInLogsPhoneInOrCreatesItsAccountThenSends() throws Exception {
        smsVerificationOn();

        // A known number: the register check's one-time code logs it in; the ad has a price.
        Activity form = form(21, "Apartments");
        fill(form, "Flat", "Two rooms", "09120000002");
        pickImage(form, true);
        form.findViewById(R.id.act_send_btn_send).performClick();
        waitFor(() -> later() && ShadowDialog.getLatestDialog() instanceof PayDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_pay_web).performClick();
        // Accounts.checkPassword removes a code once it is accepted, so a null pending code shows
        // the code was used to log in.
        assertNull(site.accounts.pendingCode("09120000002"));
        // Customer 2 is the existing account whose mobile is 09120000002.
        assertEquals(2, Act_LoginTest.customerId(prefs));
        JSONObject ad = myAd(2, "Flat");
        assertEquals(1, ad.getJSONArray("images").length());
        String page = read(shadowOf(form).getNextStartedActivity().getStringExtra(Act_Webview.EXTRA_URL));
        // The web page started for payment must name the payment recorded on the new ad.
        assertTrue(page, page.contains("Payment " + ad.getJSONObject("payment").getInt("id")));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // An unknown number: verification creates its account.
        prefs.putString("pref_info_login", "");
        Activity next = form(11, "Cars");
        fill(next, "Bike", "Blue", "09125550000");
        next.findViewById(R.id.act_send_btn_send).performClick();
        waitFor(() -> later() && next.isFinishing());
        // Accounts.create appends new users, so index 2 is the account made for the unknown
        // number.
        JSONObject user = site.data.getJSONArray("users").getJSONObject(2);
        assertEquals("09125550000", user.getString("mobile"));
        assertEquals("pending", myAd(user.getInt("id"), "Bike").getString("state"));
        assertEquals(user.getInt("id"), Act_LoginTest.customerId(prefs));
    }

    @Test
    public void byPhoneTheLoadingDialogClosesOnRefusalFailedLoginOrUnreadableImage() throws Exception {
        smsVerificationOn();
        // the site refuses an ad whose title is only spaces
        Activity form = form(11, "Cars");
        fill(form, " ", "Blue", "09120000002");
        assertEquals("Enter a title", toast(form.findViewById(R.id.act_send_btn_send)::performClick));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        // a number that is another account's user name: the code sent to it doesn't log that account in
        site.data.getJSONArray("users").put(new JSONObject().put("id", 9).put("username", "09127770000").put("mobile", "09120009999"));
        prefs.putString("pref_info_login", "");
        fill(form, "Bike", "Blue", "09127770000");
        assertEquals(form.getString(R.string.alarm_async_LoginCustomer_invalid_pass), toast(form.findViewById(R.id.act_send_btn_send)::performClick));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        // the ad is sent, its image can't be read
        fill(form, "Bike", "Blue", "09120000002");
        // The picked image is unreadable, yet the ad itself is still expected to be saved under
        // account 2.
        pickImage(form, false);
        form.findViewById(R.id.act_send_btn_send).performClick();
        // Every shown dialog, the loading dialog included, must be closed once the send ends.
        waitFor(() -> later() && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals("Bike", myAd(2, "Bike").getString("title"));
    }
}
