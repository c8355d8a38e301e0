/*
 * Inserts the home sections at the top of a LinearLayout supplied by the host, ahead of its
 * existing children. Each section becomes either a tappable title that sends its type, cat_id and
 * content to ActionRouter, or a horizontal card list of the child categories of its cat_id, read
 * from the local categories table. A tapped card opens that category's ads. The host calls
 * setMainLayout before setSectionItems.
 */
package com.mivanix.tickets.section.base;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.actions.ActionRouter;
import com.mivanix.tickets.adapters.CategoryCardAdapter;
import com.mivanix.tickets.categories.CategoryDb;
import com.mivanix.tickets.listener.ItemClickListener;
import com.mivanix.tickets.models.Category;
import com.mivanix.tickets.prefs.AppPreferences;
import com.mivanix.tickets.section.SectionItem;
import com.mr2app.multilan.Translator;

import java.util.List;

/**
 * Shows the home sections at the top of the main layout, in their order. A section is its title,
 * and a tap runs its action; a "category-cards" section is a horizontal row of the ad categories
 * under its cat_id instead.
 */
public class BaseFragment extends Fragment {

    private LinearLayout mainLayout;

    public void setMainLayout(LinearLayout mainLayout) {
        this.mainLayout = mainLayout;
    }

    /**
     * setMainLayout must come first.
     */
    public void setSectionItems(List<SectionItem> sectionItems) {
        // index counts only views actually added, so sections keep their order above the layout's
        // existing children. For example, with items A, B and C where B yields no cards, A goes to
        // position 0 and C to position 1.
        int index = 0;
        for (SectionItem item : sectionItems) {
            View view;
            if (item.getType().equals("category-cards")) {
                view = buildCategoryCards(item);
            } else {
                view = buildTitle(item);
            }
            if (view != null) {
                mainLayout.addView(view, index);
                index++;
            }
        }
    }

    private TextView buildTitle(final SectionItem item) {
        Context context = getActivity();
        // pref_language defaults to 1 when unset.
        Translator translator = new Translator(context, new AppPreferences(context).getInt("pref_language", 1));
        int padding = dp(16);
        TextView title = new TextView(context);
        title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Padding is 16dp on the sides and 8dp above and below. At density 1.5 that is 24px and
        // 12px.
        title.setPadding(padding, padding / 2, padding, padding / 2);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTypeface(AppPreferences.getTypeface(context));
        title.setText(translator.translate(item.getTitle()));
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The section's own type is the action name, so any non-card section type is
                // routed when tapped.
                new ActionRouter(getActivity()).routeAction(item.getType(), item.getCatId(), item.getContent());
            }
        });
        return title;
    }

    /**
     * Null when the category has no children.
     */
    private RecyclerView buildCategoryCards(SectionItem item) {
        Context context = getActivity();
        int parent = 0;
        try {
            // An empty or non-numeric cat_id keeps parent at 0 and lists the top-level categories.
            // Surrounding spaces are trimmed, so " 12 " gives 12.
            parent = Integer.parseInt(item.getCatId().trim());
        } catch (NumberFormatException e) {
            // no number: the top level
        }
        CategoryDb categoryDb = new CategoryDb(context);
        categoryDb.open();
        // parent is always an int, so the where text is "parent = " plus a number. The database is
        // closed right after, because select has already copied every row into the list.
        final List<Category> categories = categoryDb.select("parent = " + parent);
        categoryDb.close();
        if (categories.size() == 0) {
            return null;
        }
        RecyclerView cards = new RecyclerView(context);
        cards.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        cards.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Turned off so that vertical scrolling of the surrounding screen is not held by this
        // horizontal list.
        cards.setNestedScrollingEnabled(false);
        cards.setAdapter(new CategoryCardAdapter(context, R.layout.cell_adp_cats_card, categories));
        cards.addOnItemTouchListener(new ItemClickListener(context, new ItemClickListener.OnItemClick() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter shows this same list, so the adapter position indexes it directly.
                Category category = categories.get(position);
                // Opens the ads of the tapped category, with its id as text and its name as the
                // action content.
                new ActionRouter(getActivity()).routeAction("ad-by-cat", String.valueOf(category.getId()), category.getName());
            }
        }));
        return cards;
    }

    private int dp(int value) {
        // Converts dp to pixels with rounding. For example, 16dp at density 2.0 gives 32px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
