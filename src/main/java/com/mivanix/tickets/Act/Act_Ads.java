/*
 * Shows a list of ads fetched from the server for one category, and lends its list-building and
 * loading steps to other screens. onCreate puts the category id and the optional sort and vip
 * extras into a JSON filter. showList then binds an empty list to the RecyclerView, and loadAds
 * posts the filter and refills that same list when the reply arrives. The two static methods share
 * the Ticket list: showList creates and returns it, and loadAds must be given that list so the
 * adapter and the tap handler see the new tickets.
 */
package com.mivanix.tickets.Act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.adapters.TicketAdapter2;
import com.mivanix.tickets.listener.ItemClickListener;
import com.mivanix.tickets.model.Ticket;
import com.mivanix.tickets.prefs.AppPreferences;
import com.mivanix.tickets.submit.ApiUrls;
import com.mivanix.tickets.submit.PostTask;
import com.mivanix.tickets.submit.TicketParser;
import com.mr2app.multilan.Translator;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The first 30 ads of a category (its label as the title), newest, most visited or VIP only.
 */
public class Act_Ads extends AppCompatActivity {

    /**
     * Intent extras read by onCreate, all as strings; the label sets the title only when that
     * extra is present.
     */
    public static final String EXTRA_LABEL = "label";
    public static final String EXTRA_CAT_ID = "cat_id";
    public static final String EXTRA_VIP = "vip";
    public static final String EXTRA_SORT = "sort";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ads);
        if (getIntent().hasExtra(EXTRA_LABEL)) {
            ((TextView) findViewById(R.id.act_list_title)).setText(getIntent().getStringExtra(EXTRA_LABEL));
        }
        RecyclerView list = findViewById(R.id.act_list_lstview);
        JSONObject filter = new JSONObject();
        try {
            // A missing sort or vip extra (null) puts no key.
            filter.put("category", getIntent().getStringExtra(EXTRA_CAT_ID))
                    .put("sort", getIntent().getStringExtra(EXTRA_SORT))
                    .put("vip", getIntent().getStringExtra(EXTRA_VIP));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty search string sends no search words. The list returned by showList is passed
        // straight on, so loadAds fills the list the adapter already holds.
        loadAds(this, list, showList(this, list), findViewById(R.id.act_list_txtalarm), filter, "");
    }

    /**
     * Gives the list a TicketAdapter2 on the returned tickets; a tap opens Act_ShowTickets. Act_search and
     * Act_FilterTicket list their ads the same way.
     */
    static List<Ticket> showList(final Activity activity, RecyclerView list) {
        // This list is the adapter's data: it starts empty and is later filled in place by
        // loadAds, never replaced by another list.
        final List<Ticket> tickets = new ArrayList<>();
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new TicketAdapter2(activity, R.layout.cell_adp_ticket, tickets));
        list.addOnItemTouchListener(new ItemClickListener(activity, new ItemClickListener.OnItemClick() {
            @Override
            public void onItemClick(View view, int position) {
                // The tap reads the list at tap time, so after a reload a position maps to the new
                // ticket; the whole ticket JSON goes along as the extra.
                activity.startActivity(new Intent(activity, Act_ShowTickets.class).putExtra("ext_json_tickets", tickets.get(position).getJson()));
            }
        }));
        return tickets;
    }

    /**
     * Replaces the tickets with the first 30 ads that match the filter and the search words.
     */
    static void loadAds(final Activity activity, final RecyclerView list, final List<Ticket> tickets, final TextView alarmText, JSONObject filter, String search) {
        // The language index comes from pref_language (1 when unset) and is used here only for the
        // error toasts.
        final Translator translator = new Translator(activity, new AppPreferences(activity).getInt("pref_language", 1));
        // Asks for page 1 with 30 ads per page, together with the filter and the search words.
        PostTask task = new PostTask(activity, ApiUrls.getTicketsUrl(), ApiUrls.getTicketsParams(1, 30, filter, search), false);
        task.listener = new PostTask.Listener() {
            @Override
            public void onSuccess(String result, int code) {
                try {
                    // Clearing and refilling in place keeps the same list object that the adapter
                    // and the tap handler hold.
                    tickets.clear();
                    tickets.addAll(TicketParser.parseTickets(result));
                    list.getAdapter().notifyDataSetChanged();
                    // The alarm text shows only when no ad came back: 0 tickets makes it VISIBLE,
                    // and 3 tickets makes it GONE.
                    alarmText.setVisibility(tickets.size() == 0 ? View.VISIBLE : View.GONE);
                } catch (JSONException e) {
                    // Reached when the reply isn't the ticket JSON that TicketParser expects.
                    Toast.makeText(activity, translator.translate(activity.getResources().getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception ex, int code) {
                Toast.makeText(activity, translator.translate(activity.getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
            }

            // The dialog callbacks are left empty; this task is built with false as its last
            // argument and acts in onSuccess and onError.
            @Override
            public void onErrorWithDialog(Exception ex, int code, LoadingDialog dialog) {

            }

            @Override
            public void onResultWithDialog(String result, int code, LoadingDialog dialog) {

            }
        };
        task.execute();
    }
}
