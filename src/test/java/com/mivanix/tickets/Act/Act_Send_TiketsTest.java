/*
 * Robolectric tests of the ad form Act_Send_Tikets, with helpers also used by other tests. A test
 * builds the form as the category picker would, fills the fields, optionally picks an image or a
 * state, and presses send. It then waits with later() in the condition while the form talks to the
 * site. Results are checked through the toast, the loading dialog, the pay dialog, the activity
 * result, and the user's ads read back from the site's my-tickets URL. Sending logged out by phone
 * stores the ad under a user found by that phone.
 */
package com.mivanix.tickets.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.tickets.Custom.PayDialog;
import com.mivanix.tickets.R;
import com.mivanix.tickets.SiteTestBase;
import com.mivanix.tickets.fragments.TicketsFragmentTest;
import com.mivanix.tickets.submit.ApiUrls;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class Act_Send_TiketsTest extends SiteTestBase {

    /** The form for a category, as the picker opens it. */
    public static Activity form(int categoryId, String name) throws Exception {
        // The category JSON holds only a name, and the id is sent as a string extra.
        return Robolectric.buildActivity(Act_Send_Tikets.class, new Intent()
                .putExtra("json_cat", new JSONObject().put("name", name).toString())
                .putExtra("ext_idcat", String.valueOf(categoryId))).setup().get();
    }

    public static void fill(Activity form, String title, String content, String contact) {
        ((EditText) form.findViewById(R.id.act_send_edt_title)).setText(title);
        ((EditText) form.findViewById(R.id.act_send_edt_content)).setText(content);
        ((EditText) form.findViewById(R.id.act_send_edt_contact)).setText(contact);
    }

    /** Picks a file from the gallery: a small PNG, or one that is gone by the time it is sent. */
    public static void pickImage(Activity form, boolean png) throws Exception {
        form.findViewById(R.id.act_send_btn_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        // The image button must ask for any image type.
        assertEquals("image/*", pick.intent.getType());
        File file = File.createTempFile("pick", ".png");
        if (png) {
            // An 8×8 RGB PNG is enough for the form to load and upload.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        } else {
            // The file is deleted so that the returned URI points at nothing, which makes loading
            // the image fail after the ad is sent.
            file.delete();
        }
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** A garbage collection, which Picasso's weakly held Targets must outlive. */
    public static boolean later() {
        System.gc();
        // Returning true lets it sit in front of the real condition in waitFor, so each poll also
        // runs a collection without changing the result.
        return true;
    }

    /** The user's ad with this title in the stand-in's my_tickets reply. */
    public static JSONObject myAd(int userId, String title) throws Exception {
        // Reads the site's my-tickets reply over HTTP for this user and matches ads by exact
        // title.
        JSONArray ads = new JSONArray(read(ApiUrls.getTicketsUrl(String.valueOf(userId))));
        for (int i = 0; i < ads.length(); i++) {
            if (ads.getJSONObject(i).getString("title").equals(title)) {
                return ads.getJSONObject(i);
            }
        }
        // The failure message lists every ad returned, to show what was sent instead.
        throw new AssertionError(title + " not in " + ads);
    }

    public static String read(String url) throws Exception {
        // The "\\A" delimiter makes the whole body a single token.
        return new Scanner(new URL(url).openStream()).useDelimiter("\\A").next();
    }

    /** Sends the filled form and waits for the pay dialog. */
    static Dialog sendForPay(Activity form) {
        form.findViewById(R.id.act_send_btn_send).performClick();
        // Waits until the latest dialog is a PayDialog, which shows that sending went through and
        // payment is required.
        waitFor(() -> later() && ShadowDialog.getLatestDialog() instanceof PayDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void loggedInSendsAdWithImageAndReturnsOk() throws Exception {
        // Only a customer id is stored here, without a meta entry.
        prefs.putString("pref_info_login", "{\"customer\":{\"id\":2}}");
        Activity form = form(11, "Cars");
        fill(form, "Kia Pride", "Old but good", "09120000002");
        pickImage(form, true);
        form.findViewById(R.id.act_send_btn_send).performClick();
        waitFor(() -> later() && form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JSONObject ad = myAd(2, "Kia Pride");
        // A new ad is stored as pending, with its one uploaded image.
        assertEquals("pending", ad.getString("state"));
        assertEquals(1, ad.getJSONArray("images").length());
    }

    /** Types the price and picks a row of Act_Select_State through the form's city item. */
    static void priceAndCity(Activity form, String price, int row) {
        ((EditText) form.findViewById(R.id.act_send_edt_price)).setText(price);
        TicketsFragmentTest.pick(form, R.id.act_send_txt_city, Act_Select_State.class, row);
    }

    @Test
    public void priceAndCityAreSentLoggedInAndByPhoneAndTheStateFilterFindsTheAd() throws Exception {
        // A state with id 5, Karaj, is added before start-up, so state row 5 names Karaj.
        site.data.getJSONArray("states").put(new JSONObject().put("id", 5).put("name", "Karaj"));
        Act_Main main = TicketsFragmentTest.start();
        prefs.putString("pref_info_login", "{\"customer\":{\"id\":2}}");
        Activity form = form(11, "Cars");
        fill(form, "Kia Rio", "Red", "09120000002");
        priceAndCity(form, "4500000", 5);
        assertEquals("Karaj", ((TextView) form.findViewById(R.id.act_send_txt_city)).getText().toString());
        form.findViewById(R.id.act_send_btn_send).performClick();
        waitFor(() -> later() && form.isFinishing());
        JSONObject ad = myAd(2, "Kia Rio");
        assertEquals("4500000 Karaj", ad.getString("price") + " " + ad.getString("city"));
        JSONArray ads = site.data.getJSONArray("ads");
        // The new ad is the last server entry; it is published so the state filter can list it.
        ads.getJSONObject(ads.length() - 1).put("state", "publish");
        TicketsFragmentTest.pick(main, R.id.frg_tickets_txt_filter, Act_Select_State.class, 5);
        // Filtering the main list by that state must show exactly this ad, with its price and
        // city.
        assertTrue(texts(TicketsFragmentTest.list(main, 1)).containsAll(Arrays.asList("Kia Rio", "4500000", "Karaj")));

        // An empty login string sends as a visitor identified by the contact phone.
        prefs.putString("pref_info_login", "");
        Activity byPhone = form(11, "Cars");
        fill(byPhone, "Bike", "Blue", "09125550000");
        priceAndCity(byPhone, "700", 4);
        byPhone.findViewById(R.id.act_send_btn_send).performClick();
        waitFor(() -> later() && byPhone.isFinishing());
        // The phone-sent ad shows up under user 3, and row 4 names Tabriz.
        ad = myAd(3, "Bike");
        assertEquals("700 Tabriz", ad.getString("price") + " " + ad.getString("city"));
    }

    @Test
    public void emptyRefusedOrUnloadableShowMessageAndStay() throws Exception {
        prefs.putString("pref_info_login", "{\"customer\":{\"id\":2}}");
        Act_Send_Tikets form = (Act_Send_Tikets) form(11, "Cars");
        fill(form, "Kia", "", "");
        form.findViewById(R.id.act_send_btn_send).performClick();
        // With content and contact empty, the form refuses locally; loadingDialog stays null, so
        // no request started.
        assertEquals(form.getString(R.string.send_ad_empty), ShadowToast.getTextOfLatestToast());
        assertNull(form.loadingDialog);

        // A title of spaces passes the form; the site refuses it with result "0".
        fill(form, " ", "Old", "");
        form.findViewById(R.id.act_send_btn_send).performClick();
        waitFor(() -> later() && !form.loadingDialog.isShowing());
        // The toast repeats the site's refusal message.
        assertEquals("Enter a title", ShadowToast.getTextOfLatestToast());

        // The ad is sent, its image can't be read: the dialog closes, the form stays.
        fill(form, "Kia", "Old", "");
        pickImage(form, false);
        form.findViewById(R.id.act_send_btn_send).performClick();
        waitFor(() -> later() && !form.loadingDialog.isShowing());
        // The loading dialog closes but the form stays open, so the user can retry.
        assertFalse(form.isFinishing());
    }

    @Test
    public void paidAdOffersMarketPayOrCancel() throws Exception {
        prefs.putString("pref_info_login", "{\"customer\":{\"id\":2}}");
        // Category 21 needs payment, so sending ends in the pay dialog instead of closing the
        // form.
        Activity form = form(21, "Apartments");
        fill(form, "Flat", "Two rooms", "09120000002");
        sendForPay(form).findViewById(R.id.dlg_pay_market).performClick();
        Intent market = shadowOf(form).getNextStartedActivity();
        assertEquals(Act_PayMarket.class.getName(), market.getComponent().getClassName());
        JSONObject in = new JSONObject(market.getStringExtra("ext_in"));
        JSONObject ad = myAd(2, "Flat");
        // The market screen gets the payment id and post id the site assigned to the new ad.
        assertEquals(ad.getJSONObject("payment").getInt("id"), in.getInt("payment_id"));
        assertEquals(ad.getInt("id"), in.getInt("post_id"));
        assertEquals(PayDialog.SKU_ADS_PAY, market.getStringExtra("ext_sku"));
        // Choosing market payment also closes the form.
        assertTrue(form.isFinishing());

        Activity other = form(21, "Apartments");
        fill(other, "Flat 2", "Two rooms", "09120000002");
        sendForPay(other).cancel();
        // Lets the main looper run the work posted by the cancel.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
        // Cancelling payment still closes the form with RESULT_OK and shows the cancel-payment
        // toast, since the ad has already been sent.
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
        assertEquals(other.getString(R.string.alert_tickets_str_cancle_pay), ShadowToast.getTextOfLatestToast());
    }
}
