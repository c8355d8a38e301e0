package com.mivanix.tickets.Act;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.R;
import com.mivanix.tickets.adapters.TicketAdapter2;
import com.mivanix.tickets.listener.ItemClickListener;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.Ticket;
import com.mivanix.tickets.prefs.AppPreferences;
import com.mivanix.tickets.submit.ApiUrls;
import com.mivanix.tickets.submit.PostTask;
import com.mivanix.tickets.submit.TicketParser;
import com.mr2app.multilan.Translator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the first page of ads that match a meta filter of Act_Select_Filter in a category; a tap
 * opens Act_ShowTickets.
 */
public class Act_FilterTicket extends AppCompatActivity {

    public static final String EXT_META_FILTER = "meta_filter";
    public static final String EXT_CATEGORY_ID = "ext_catid";

    List<Ticket> tickets = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPreferences prefs = new AppPreferences(this);
        AppSettings appSettings = new AppSettings(prefs.getString("pref_setting", ""));
        final Translator translator = new Translator(this, prefs.getInt("pref_language", 1));
        setContentView(R.layout.act_filterticket);

        TextView titleTextView = findViewById(R.id.bar_txt_title);
        TextView backTextView = findViewById(R.id.bar_txt_back);
        TextView backIconTextView = findViewById(R.id.bar_img_back);
        titleTextView.setText(translator.translate(getResources().getString(R.string.filter)));
        backIconTextView.setTypeface(Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf"));
        backIconTextView.setText(getResources().getString(new RtlHelper(this).isRtl() ? R.string.font_awesome_back : R.string.font_awesome_back_ltr));
        findViewById(R.id.bar).setBackgroundColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_BG)));
        titleTextView.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_TEXT)));
        backTextView.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_TEXT)));
        backIconTextView.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_TEXT)));
        findViewById(R.id.bar_rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        translator.translateView(getWindow().getDecorView().getRootView());

        final TextView alarmText = findViewById(R.id.filterticket_txtalarm);
        final TicketAdapter2 adapter = new TicketAdapter2(this, R.layout.cell_adp_ticket, tickets);
        RecyclerView recyclerView = findViewById(R.id.select_cat_lstview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new ItemClickListener(this, new ItemClickListener.OnItemClick() {
            @Override
            public void onItemClick(View view, int position) {
                startActivity(new Intent(Act_FilterTicket.this, Act_ShowTickets.class).putExtra("ext_json_tickets", tickets.get(position).getJson()));
            }
        }));

        JSONObject filter;
        try {
            filter = new JSONObject(getIntent().getStringExtra(EXT_META_FILTER));
            filter.put("category", getIntent().getStringExtra(EXT_CATEGORY_ID));
        } catch (JSONException e) {
            e.printStackTrace();
            filter = new JSONObject();
        }
        // The search words travel beside the filter, not in it.
        String search = filter.optString("search");
        filter.remove("search");
        PostTask task = new PostTask(this, ApiUrls.getTicketsUrl(), ApiUrls.getTicketsParams(1, 30, filter, search), false);
        task.listener = new PostTask.Listener() {
            @Override
            public void onSuccess(String result, int code) {
                try {
                    tickets.addAll(TicketParser.parseTickets(result));
                    adapter.notifyDataSetChanged();
                    alarmText.setVisibility(tickets.size() == 0 ? View.VISIBLE : View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Act_FilterTicket.this, translator.translate(getResources().getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception ex, int code) {
                Toast.makeText(Act_FilterTicket.this, translator.translate(getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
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
