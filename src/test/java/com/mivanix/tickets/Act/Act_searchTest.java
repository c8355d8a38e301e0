/*
 * Searches ads from the search screen. Text is typed and the keyboard's search action is fired,
 * then the test waits until the list's item count changes to the expected value. A matching word
 * lists both laptop ads; a word with no match leaves the query and an empty-list message as the
 * only visible texts.
 */
package com.mivanix.tickets.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.SiteTestBase;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class Act_searchTest extends SiteTestBase {

    @Test
    public void typedWordsListMatchingAds() {
        Act_search search = Robolectric.buildActivity(Act_search.class).setup().get();
        EditText words = search.findViewById(R.id.act_search_edt);
        RecyclerView list = search.findViewById(R.id.act_list_lstview);
        words.setText("laptop");
        // Calling onEditorAction with IME_ACTION_SEARCH acts as if the search key on the keyboard
        // were pressed.
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(texts(list).containsAll(Arrays.asList("Gaming laptop", "Dell Latitude laptop")));

        words.setText("nothing like it");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        // With zero rows the list adds no texts, so only the edit field's text and the message
        // line remain, in tree order.
        assertEquals("[nothing like it, آگهی یافت نشد]", texts(search).toString());
    }
}
