package com.mivanix.tickets.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.SiteTestBase;
import com.mivanix.tickets.categories.CategoryDb;
import com.mivanix.tickets.fragments.BlogFragment;
import com.mivanix.tickets.fragments.CategoryFragment;
import com.mivanix.tickets.fragments.TicketsFragment;
import com.mivanix.tickets.region.FilterDb;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class Act_MainTest extends SiteTestBase {

    @Test
    public void startStoresStartupDataAndListsFirstPage() {
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 3);
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        assertTrue(fragments.get(0) instanceof TicketsFragment);
        assertTrue(fragments.get(1) instanceof CategoryFragment);
        assertTrue(fragments.get(2) instanceof BlogFragment);

        assertTrue(prefs.getString("pref_setting", "").contains("\"app_setting\""));
        CategoryDb categories = new CategoryDb(main);
        categories.open();
        assertEquals(3, categories.select("parent = 0").size());
        categories.close();
        FilterDb states = new FilterDb(main);
        states.open();
        assertTrue(states.query("").size() > 0);
        states.close();

        RecyclerView list = main.findViewById(R.id.frg_tickets_lstview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertTrue(texts(main).toString(), texts(main).contains("Toyota Corolla 2015"));
    }
}
