package com.mivanix.tickets.submit;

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

    @Test
    public void notLoggedInLogsPhoneInOrCreatesItsAccountThenSends() throws Exception {
        site.data.getJSONArray("features").put("F-sms-verification");
        Robolectric.buildActivity(Act_Main.class).setup();
        waitFor(() -> prefs.getString("pref_features", "").contains("F-sms-verification"));

        // A known number: the register check's one-time code logs it in; the ad has a price.
        Activity form = form(21, "Apartments");
        fill(form, "Flat", "Two rooms", "09120000002");
        pickImage(form, true);
        form.findViewById(R.id.act_send_btn_send).performClick();
        waitFor(() -> later() && ShadowDialog.getLatestDialog() instanceof PayDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_pay_web).performClick();
        assertNull(site.accounts.pendingCode("09120000002"));
        JSONObject ad = myAd(2, "Flat");
        assertEquals(1, ad.getJSONArray("images").length());
        String page = read(shadowOf(form).getNextStartedActivity().getStringExtra(Act_Webview.EXTRA_URL));
        assertTrue(page, page.contains("Payment " + ad.getJSONObject("payment").getInt("id")));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // An unknown number: verification creates its account.
        prefs.putString("pref_info_login", "");
        Activity next = form(11, "Cars");
        fill(next, "Bike", "Blue", "09125550000");
        next.findViewById(R.id.act_send_btn_send).performClick();
        waitFor(() -> later() && next.isFinishing());
        JSONObject user = site.data.getJSONArray("users").getJSONObject(2);
        assertEquals("09125550000", user.getString("mobile"));
        assertEquals("pending", myAd(user.getInt("id"), "Bike").getString("state"));
    }
}
