/*
 * Checks that the first fragment of Act_Main fills R.id.Ln_main with its sections, starting with a
 * RecyclerView of category cards. Tapping a card, or the VIP section, must start Act_Ads with the
 * matching extras.
 */
package com.mivanix.tickets.section;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.Act.Act_Ads;
import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.R;
import com.mivanix.tickets.SiteTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BaseFragmentTest extends SiteTestBase {

    @Test
    public void showsSectionsAndRoutesTaps() {
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 3);
        ViewGroup sections = main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.Ln_main);
        RecyclerView cards = (RecyclerView) sections.getChildAt(0);
        // The texts are read only once the three category cards are laid out, so the card titles
        // lead the expected list.
        waitFor(() -> cards.getChildCount() == 3);
        assertEquals("[Vehicles, Real estate, Electronics, Newest ads, VIP ads, Most visited, Vehicles, From the blog, "
                + "How to sell faster, Search]", texts(sections).toString());

        // Card 1 is expected to pass its category id "2" and its label as extras.
        tap(cards, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Act_Ads.class.getName(), intent.getComponent().getClassName());
        assertEquals("2 Real estate", intent.getStringExtra(Act_Ads.EXTRA_CAT_ID) + " " + intent.getStringExtra(Act_Ads.EXTRA_LABEL));
        // Child 2 of the sections is expected to open Act_Ads with EXTRA_VIP set to "1".
        sections.getChildAt(2).performClick();
        assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra(Act_Ads.EXTRA_VIP));
    }
}
