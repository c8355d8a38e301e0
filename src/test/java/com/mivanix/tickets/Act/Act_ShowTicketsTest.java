/*
 * Checks the ad detail screen against the local site server that SiteTestBase starts. The tests
 * open ads by id, either directly or from rows tapped in the main list. They then read the visible
 * texts, the image gallery and the call dialog, and check which intent each dialog choice starts.
 * An unknown id should show only an error toast, and the call dialog should not come back after
 * the activity is recreated.
 */
package com.mivanix.tickets.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.SiteTestBase;
import com.mivanix.tickets.fragments.CallChoiceDialog;
import com.mivanix.tickets.fragments.TicketsFragmentTest;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class Act_ShowTicketsTest extends SiteTestBase {

    /**
     * The id goes in as the "ext_id_tickets" string extra, and setup() takes the activity through
     * create, start and resume before returning it.
     */
    static Act_ShowTickets open(String id) {
        return Robolectric.buildActivity(Act_ShowTickets.class,
                new Intent().putExtra("ext_id_tickets", id)).setup().get();
    }

    @Test
    public void adByIdShowsTextAndImagesAndCallItemOffersCallSmsOrCancel() {
        Act_ShowTickets ad = open("10");
        ListView gallery = ad.findViewById(R.id.showtickets_lst_gallery);
        // The gallery has no adapter until the ad's response has been handled, so this wait is
        // also what lets the text checks below see loaded content.
        waitFor(() -> gallery.getAdapter() != null);
        assertTrue(texts(ad).containsAll(Arrays.asList("Gaming laptop", "2024/12/28", "RTX graphics, 16 GB RAM.")));
        assertEquals(2, gallery.getAdapter().getCount());

        // The two arrays pair by index: the call row should start a VIEW intent on tel:, the SMS
        // row a SENDTO intent on smsto:, and cancel should start nothing (null).
        int[] rows = {R.id.frg_choice_call_rlcall, R.id.frg_choice_call_rlsms, R.id.frg_choice_call_txt_cancle};
        String[] started = {Intent.ACTION_VIEW + " tel:09120000002", Intent.ACTION_SENDTO + " smsto:09120000002", null};
        for (int i = 0; i < rows.length; i++) {
            // The dialog is opened again on every pass because each row click closes it.
            ad.findViewById(R.id.showtickets_ln_call).performClick();
            waitFor(() -> ad.getSupportFragmentManager().findFragmentByTag("call") != null);
            Dialog dialog = ((CallChoiceDialog) ad.getSupportFragmentManager().findFragmentByTag("call")).getDialog();
            assertTrue(texts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList("تماس 09120000002", "پیامک 09120000002")));
            dialog.findViewById(rows[i]).performClick();
            // Waiting for the "call" tag to clear makes sure the dismissal and any start request
            // have run before the started intent is read.
            waitFor(() -> ad.getSupportFragmentManager().findFragmentByTag("call") == null);
            Intent intent = shadowOf(ad).getNextStartedActivity();
            // Action and data are joined into one string so that the null expected for cancel fits
            // the same assertEquals; the first pass gives "android.intent.action.VIEW
            // tel:09120000002".
            assertEquals(started[i], intent == null ? null : intent.getAction() + " " + intent.getData());
        }
    }

    @Test
    public void callDialogIsDroppedOnRecreateAndOpensAgain() {
        ActivityController<Act_ShowTickets> controller = Robolectric.buildActivity(Act_ShowTickets.class,
                new Intent().putExtra("ext_id_tickets", "10")).setup();
        // The call row gets its listener only once the ad has loaded, so clicking earlier would do
        // nothing.
        waitFor(() -> controller.get().findViewById(R.id.showtickets_ln_call).hasOnClickListeners());
        controller.get().findViewById(R.id.showtickets_ln_call).performClick();
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("call") != null);
        controller.recreate();
        Act_ShowTickets ad = controller.get();
        // After recreate() the fragment manager holds no "call" fragment, so the dialog is not
        // restored.
        assertNull(ad.getSupportFragmentManager().findFragmentByTag("call"));
        waitFor(() -> ad.findViewById(R.id.showtickets_ln_call).hasOnClickListeners());
        ad.findViewById(R.id.showtickets_ln_call).performClick();
        waitFor(() -> ad.getSupportFragmentManager().findFragmentByTag("call") != null);
        ((CallChoiceDialog) ad.getSupportFragmentManager().findFragmentByTag("call")).getDialog().findViewById(R.id.frg_choice_call_rlcall).performClick();
        assertEquals("tel:09120000002", shadowOf(ad).getNextStartedActivity().getData().toString());
    }

    @Test
    public void tappedRowsShowTheirOwnPriceAndCity() {
        Act_Main main = TicketsFragmentTest.start();
        RecyclerView list = TicketsFragmentTest.list(main, 5);
        String[][] shown = {{"850000000", "Tehran"}, {"120000000", "Isfahan"}};
        for (int i = 0; i < shown.length; i++) {
            tap(list, i);
            // The screen is built from the intent the main activity started, so the price and city
            // come from the extras the tapped row passed; row 0 expects 850000000 and Tehran.
            Act_ShowTickets ad = Robolectric.buildActivity(Act_ShowTickets.class, shadowOf(main).getNextStartedActivity()).setup().get();
            assertEquals(Arrays.asList(shown[i]), Arrays.asList(((TextView) ad.findViewById(R.id.showtickets_txt_price)).getText().toString(),
                    ((TextView) ad.findViewById(R.id.showtickets_txt_city)).getText().toString()));
        }
    }

    @Test
    public void unknownAdShowsServerError() {
        // Id 999 is not among the ads the site serves.
        Act_ShowTickets ad = open("999");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(ad.getString(R.string.ErrorServer), ShadowToast.getTextOfLatestToast());
        // A failed load leaves the gallery without an adapter.
        assertNull(((ListView) ad.findViewById(R.id.showtickets_lst_gallery)).getAdapter());
    }
}
