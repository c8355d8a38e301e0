/*
 * Builds the toolbar from stored settings, then fills the detail views either at once from the
 * passed ad JSON or after an asynchronous fetch of the ad by id. showTicket is the shared step for
 * both: it parses the ad's own JSON for price and city, binds the gallery adapter and wires the
 * call item to a CallChoiceDialog tagged "call". onCreate looks for that tag to drop a dialog left
 * over from a recreate before anything is shown again.
 */
package com.mivanix.tickets.Act;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.R;
import com.mivanix.tickets.adapters.GalleryAdapter;
import com.mivanix.tickets.fragments.CallChoiceDialog;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.Ticket;
import com.mivanix.tickets.prefs.AppPreferences;
import com.mivanix.tickets.submit.ApiUrls;
import com.mivanix.tickets.submit.TicketParser;
import com.mivanix.tickets.submit.UrlFetcher;
import com.mr2app.multilan.Translator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad as everyone sees it: from the ad JSON in "ext_json_tickets", else fetched by the id in
 * "ext_id_tickets". The call item offers a call or an SMS to the ad's contact.
 */
public class Act_ShowTickets extends AppCompatActivity {

    /**
     * A field rather than a local because the fetch callbacks read it after onCreate returns.
     */
    Translator translator;

    /**
     * Throws JSONException when ticket.getJson() is not a JSON object; both callers catch it.
     */
    private void showTicket(final Ticket ticket) throws JSONException {
        ((TextView) findViewById(R.id.showtickets_txt_title)).setText(ticket.getTitle());
        ((TextView) findViewById(R.id.showtickets_txt_date)).setText(Ticket.formatDate(ticket.getDate(), this));
        // Price and city are read from the ad's JSON, as in the list row.
        JSONObject json = new JSONObject(ticket.getJson());
        ((TextView) findViewById(R.id.showtickets_txt_price)).setText(json.optString("price"));
        ((TextView) findViewById(R.id.showtickets_txt_city)).setText(json.optString("city"));
        ((TextView) findViewById(R.id.showtickets_txt_content)).setText(ticket.getContent());
        ((ListView) findViewById(R.id.showtickets_lst_gallery)).setAdapter(new GalleryAdapter(this, ticket.getImages()));
        // Each tap creates a new dialog with the ad's contact; the tag "call" is the one onCreate
        // removes after a recreate.
        findViewById(R.id.showtickets_ln_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CallChoiceDialog(new CallChoiceDialog.CallChoiceListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onCall(String number) {
                        // ACTION_VIEW on a tel: URI opens the dialer with the number filled in
                        // rather than placing the call.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + number)));
                    }

                    @Override
                    public void onSms(String number) {
                        // ACTION_SENDTO with smsto: opens a messaging app addressed to the number.
                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
                    }
                }, ticket.getContact()).show(getSupportFragmentManager(), "call");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A call dialog that the framework restored after a recreate has lost its number and
        // listener: it is dropped.
        Fragment call = getSupportFragmentManager().findFragmentByTag("call");
        if (call != null) {
            // commitNow removes it at once, before the layout and any new dialog.
            getSupportFragmentManager().beginTransaction().remove(call).commitNow();
        }
        AppPreferences prefs = new AppPreferences(this);
        AppSettings appSettings = new AppSettings(prefs.getString("pref_setting", ""));
        translator = new Translator(this, prefs.getInt("pref_language", 1));
        setContentView(R.layout.act_showtickets);

        // One FontAwesome typeface serves both the back icon and the call icon.
        Typeface iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        TextView titleTextView = findViewById(R.id.bar_txt_title);
        TextView backIconTextView = findViewById(R.id.bar_img_back);
        backIconTextView.setTypeface(iconTypeface);
        backIconTextView.setText(getResources().getString(new RtlHelper(this).isRtl() ? R.string.font_awesome_back : R.string.font_awesome_back_ltr));
        findViewById(R.id.bar).setBackgroundColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_BG)));
        titleTextView.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_TEXT)));
        backIconTextView.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_TEXT)));
        backIconTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.showtickets_ic_call)).setTypeface(iconTypeface);
        translator.translateView(getWindow().getDecorView().getRootView());

        // The passed JSON wins; the fetch below runs only when it is absent.
        if (getIntent().hasExtra("ext_json_tickets")) {
            try {
                // A parse failure is only logged, leaving the views as in the layout.
                showTicket(TicketParser.parse(getIntent().getStringExtra("ext_json_tickets")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        // The id extra goes to ApiUrls.getTicketUrl as is, null when absent.
        UrlFetcher urlFetcher = new UrlFetcher(this, ApiUrls.getTicketUrl(getIntent().getStringExtra("ext_id_tickets")));
        urlFetcher.setListener(new UrlFetcher.Listener() {
            @Override
            public void onSuccess(String result, int status) {
                try {
                    JSONObject json = new JSONObject(result);
                    // An unknown ad comes back as {"error":0}, without an id.
                    json.getInt("id");
                    // Any parse failure, including the missing id, shows the translated server
                    // error.
                    showTicket(new Ticket(json));
                } catch (JSONException e) {
                    Toast.makeText(Act_ShowTickets.this, translator.translate(getResources().getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception ex, int status) {
                // Network failures get a different message from bad replies.
                Toast.makeText(Act_ShowTickets.this, translator.translate(getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
            }
        });
        urlFetcher.execute();
    }
}
