/*
 * Robolectric tests of the filter form Act_Select_Filter in the action-route mode set by the
 * "ext_actmain" extra. The form reads the field to filter on from pref_setting, and on submit it
 * finishes and starts Act_FilterTicket itself. filter follows that route and builds the started
 * activity. The test checks both a matching city and a city with no ads.
 */
package com.mivanix.tickets.Act;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.SiteTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class Act_Select_FilterTest extends SiteTestBase {

    /** As the "filter" action route opens it: the form opens the filtered list itself. */
    static Act_FilterTicket filter(String city) {
        // ext_catid "3" limits the search to that category, and ext_actmain true makes the form
        // start the results list itself instead of returning a result.
        Act_Select_Filter form = Robolectric.buildActivity(Act_Select_Filter.class, new Intent()
                .putExtra("ext_catid", "3").putExtra("ext_actmain", true)).setup().get();
        ((EditText) form.findViewById(R.id.select_filter_edt_field)).setText(city);
        form.findViewById(R.id.select_filter_btn).performClick();
        // The form finishes as soon as it is submitted.
        assertTrue(form.isFinishing());
        return Robolectric.buildActivity(Act_FilterTicket.class, shadowOf(form).getNextStartedActivity()).setup().get();
    }

    @Test
    public void fromTheActionRouteListsMatchingAdsOrTheNoAdsNotice() {
        // filter_field names the ad field that the typed text is matched against; here it is city.
        prefs.putString("pref_setting", "{\"app_setting\":{\"filter_field\":\"city\"}}");
        Act_FilterTicket found = filter("Tehran");
        // The results screen reuses the list id select_cat_lstview.
        RecyclerView list = found.findViewById(R.id.select_cat_lstview);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(texts(list).contains("Gaming laptop"));

        Act_FilterTicket none = filter("Karaj");
        // A city with no matching ads shows the notice instead of rows.
        waitFor(() -> none.findViewById(R.id.filterticket_txtalarm).getVisibility() == View.VISIBLE);
    }
}
