package com.mivanix.tickets.Act;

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
import com.mivanix.tickets.submit.ApiUrls;
import com.mivanix.tickets.submit.PostTask;
import com.mivanix.tickets.submit.TicketParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The first 30 ads of a category (its label as the title), newest, most visited or VIP only.
 */
public class Act_Ads extends AppCompatActivity {

    public static final String EXTRA_LABEL = "label";
    public static final String EXTRA_CAT_ID = "cat_id";
    public static final String EXTRA_VIP = "vip";
    public static final String EXTRA_SORT = "sort";

    List<Ticket> tickets = new ArrayList<>();
    TicketAdapter2 adapter;
    TextView alarmText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ads);
        alarmText = findViewById(R.id.act_list_txtalarm);
        if (getIntent().hasExtra(EXTRA_LABEL)) {
            ((TextView) findViewById(R.id.act_list_title)).setText(getIntent().getStringExtra(EXTRA_LABEL));
        }
        RecyclerView list = findViewById(R.id.act_list_lstview);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TicketAdapter2(this, R.layout.cell_adp_ticket, tickets);
        list.setAdapter(adapter);
        list.addOnItemTouchListener(new ItemClickListener(this, new ItemClickListener.OnItemClick() {
            @Override
            public void onItemClick(View view, int position) {
                startActivity(new Intent(Act_Ads.this, Act_ShowTickets.class).putExtra("ext_json_tickets", tickets.get(position).getJson()));
            }
        }));
        JSONObject filter = new JSONObject();
        try {
            // A missing sort or vip extra (null) puts no key.
            filter.put("category", getIntent().getStringExtra(EXTRA_CAT_ID))
                    .put("sort", getIntent().getStringExtra(EXTRA_SORT))
                    .put("vip", getIntent().getStringExtra(EXTRA_VIP));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostTask task = new PostTask(this, ApiUrls.getTicketsUrl(), ApiUrls.getTicketsParams(1, 30, filter, ""), false);
        task.listener = new PostTask.Listener() {
            @Override
            public void onSuccess(String result, int code) {
                try {
                    tickets.addAll(TicketParser.parseTickets(result));
                    adapter.notifyDataSetChanged();
                    alarmText.setVisibility(tickets.size() == 0 ? View.VISIBLE : View.GONE);
                } catch (JSONException e) {
                    Toast.makeText(Act_Ads.this, getResources().getString(R.string.ErrorServer), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception ex, int code) {
                Toast.makeText(Act_Ads.this, getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
            }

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
