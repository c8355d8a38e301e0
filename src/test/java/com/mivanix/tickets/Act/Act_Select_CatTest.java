/*
 * Robolectric tests of the category picker Act_Select_Cat, opened from the main screen's new-ad
 * item. The picker walks down the category tree as rows are tapped, sets the bar title to the
 * current parent, and goes back up one level on the back item. It finishes at the top level, and a
 * leaf category starts the ad form Act_Send_Tikets for a result. names reads the rows that are
 * laid out, and tap finds a row by its shown name.
 */
package com.mivanix.tickets.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.SiteTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class Act_Select_CatTest extends SiteTestBase {

    /** The category names the list shows. */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Only attached children are read, so the result is the rows currently on screen, in
        // screen order, not the whole adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.cell_cats_txt)).getText().toString());
        }
        return names;
    }

    /** Taps the list row showing name, through the list's touch listener. */
    static void tap(RecyclerView list, String name) {
        waitFor(() -> names(list).contains(name));
        // The child's index is converted to an adapter position, because the inherited tap works
        // with positions and the two differ once the list scrolls.
        tap(list, list.getChildAdapterPosition(list.getChildAt(names(list).indexOf(name))));
    }

    @Test
    public void newAdItemOpensPickerThatWalksTheTreeToTheForm() throws Exception {
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        View newAd = main.findViewById(R.id.bar_ln_addtikets);
        // The new-ad item gets its listener only after start-up work finishes, so a click before
        // that would do nothing.
        waitFor(newAd::hasOnClickListeners);
        newAd.performClick();
        Act_Select_Cat picker = Robolectric.buildActivity(Act_Select_Cat.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = picker.findViewById(R.id.select_cat_lstview);
        TextView title = picker.findViewById(R.id.bar_txt_title);
        waitFor(() -> names(list).equals(Arrays.asList("Vehicles", "Real estate", "Electronics")));

        tap(list, "Real estate");
        waitFor(() -> names(list).equals(Arrays.asList("Apartments", "Land")));
        assertEquals("Real estate", title.getText().toString());
        // At a sub-level, back returns to the parent list, resets the title to the category string
        // and keeps the picker open.
        picker.findViewById(R.id.bar_rl_back).performClick();
        waitFor(() -> names(list).contains("Vehicles"));
        assertEquals(picker.getString(R.string.category), title.getText().toString());
        assertTrue(!picker.isFinishing());

        tap(list, "Vehicles");
        // Cars is a leaf, so tapping it opens the form instead of another level.
        tap(list, "Cars");
        ShadowActivity.IntentForResult form = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Act_Send_Tikets.class.getName(), form.intent.getComponent().getClassName());
        // The category id travels as the string "11", and the category JSON under "json_cat".
        assertEquals("11", form.intent.getStringExtra("ext_idcat"));
        assertEquals("Cars", new JSONObject(form.intent.getStringExtra("json_cat")).getString("name"));
        // A successful form result closes the picker with RESULT_OK as well.
        shadowOf(picker).receiveResult(form.intent, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        Act_Select_Cat top = Robolectric.buildActivity(Act_Select_Cat.class).setup().get();
        // At the top level the back item finishes the picker.
        top.findViewById(R.id.bar_rl_back).performClick();
        assertTrue(top.isFinishing());
    }
}
