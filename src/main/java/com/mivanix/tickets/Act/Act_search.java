/*
 * Wires a search box to the shared ad list helpers in Act_Ads: showList prepares the RecyclerView
 * once, and each search reloads it.
 */
package com.mivanix.tickets.Act;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.model.Ticket;

import org.json.JSONObject;

import java.util.List;

/**
 * The keyboard's search action lists the first 30 ads that hold every typed word.
 */
public class Act_search extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search);
        final RecyclerView list = findViewById(R.id.act_list_lstview);
        // The list returned here is handed back to loadAds on every search, together with the same
        // view.
        final List<Ticket> tickets = Act_Ads.showList(this, list);
        ((TextView) findViewById(R.id.act_search_edt)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, so the system handles them.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                // The meta filter is empty; the typed text and the alarm view are passed on, and
                // returning true consumes the action.
                Act_Ads.loadAds(Act_search.this, list, tickets, findViewById(R.id.act_list_txtalarm), new JSONObject(), v.getText().toString());
                return true;
            }
        });
    }
}
