/*
 * Drives Act_Ads under Robolectric and checks which ad titles it lists for a category, for sorting
 * by visits and for VIP-only ads. Each case is reduced to one comma-joined string, the heading
 * followed by the row titles. Tapping the first row must start an activity whose ext_json_tickets
 * extra contains that row's title.
 */
package com.mivanix.tickets.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.SiteTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class Act_AdsTest extends SiteTestBase {

    /** The titles Act_Ads lists for the extras (key, value, ...), after its own title. */
    private String list(String... extras) {
        Intent intent = new Intent(context, Act_Ads.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        Act_Ads ads = Robolectric.buildActivity(Act_Ads.class, intent).setup().get();
        RecyclerView list = ads.findViewById(R.id.act_list_lstview);
        // Rows arrive after setup returns, so the test waits for the adapter to hold some before
        // reading them.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        StringBuilder out = new StringBuilder(texts(ads).get(0));
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.append(", ").append(title(list, i));
        }
        tap(list, 0);
        assertTrue(shadowOf(ads).getNextStartedActivity().getStringExtra("ext_json_tickets").contains(title(list, 0)));
        return out.toString();
    }

    private static String title(RecyclerView list, int position) {
        // A fresh holder of view type 0 is created and bound, so a title can be read at any
        // position, on screen or not.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.cell_ticket_title)).getText().toString();
    }

    @Test
    public void listsByCategoryVisitsAndVip() {
        assertEquals("Vehicles, Toyota Corolla 2015, Yamaha motorcycle", list(Act_Ads.EXTRA_LABEL, "Vehicles", Act_Ads.EXTRA_CAT_ID, "1"));
        // Cat id -1 is passed for the unfiltered lists, whose heading is then the activity's
        // default title, not a label.
        assertEquals("آگهی ها, Gaming laptop, Toyota Corolla 2015, Yamaha motorcycle, Dell Latitude laptop, Samsung Galaxy A52",
                list(Act_Ads.EXTRA_SORT, "VISIT", Act_Ads.EXTRA_CAT_ID, "-1"));
        assertEquals("آگهی ها, Toyota Corolla 2015, Gaming laptop", list(Act_Ads.EXTRA_VIP, "1", Act_Ads.EXTRA_CAT_ID, "-1"));
    }
}
