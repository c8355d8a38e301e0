/*
 * Shows an ad's title and expiry and lets its owner order a renewal. onCreate reads the ad from
 * the ext_json_tickets extra and colours the bar and button from the stored settings. The button
 * calls order, which posts the ad id as text. The reply is handled in the dialog callbacks, and an
 * accepted order returns RESULT_OK and closes the screen.
 */
package com.mivanix.tickets.Act;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.R;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.Ticket;
import com.mivanix.tickets.prefs.AppPreferences;
import com.mivanix.tickets.submit.ApiUrls;
import com.mivanix.tickets.submit.PostTask;
import com.mivanix.tickets.submit.TicketParser;
import com.mr2app.multilan.Translator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Orders the renewal of the owner's ad; an accepted order returns RESULT_OK.
 */
public class Act_OrderAds extends AppCompatActivity {

    /**
     * Same key as in Act_Edit_Tikets and Act_Ads, carrying the whole ad as JSON.
     */
    public static final String EXT_TICKET_JSON = "ext_json_tickets";

    AppPreferences prefs;
    AppSettings appSettings;
    Translator translator;
    /**
     * Parsed in onCreate; order uses only its id.
     */
    Ticket ticket;

    private void order() {
        // Built with TRUE, and only the dialog callbacks act. The id is sent as a decimal string,
        // so 42 becomes "42".
        PostTask postTask = new PostTask(this, ApiUrls.getOrderUrl(), ApiUrls.buildOrderParams(String.valueOf(ticket.getId())), Boolean.TRUE);
        postTask.listener = new PostTask.Listener() {
            @Override
            public void onSuccess(String result, int successCode) {
            }

            @Override
            public void onError(Exception error, int errorCode) {
            }

            @Override
            public void onErrorWithDialog(Exception error, int errorCode, LoadingDialog dialog) {
                // Closing the dialog first keeps it from staying over the screen with the toast.
                dialog.dismiss();
                Toast.makeText(Act_OrderAds.this, translator.translate(getResources().getString(R.string.internet_error)) + "\n"
                        + translator.translate(getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResultWithDialog(String result, int successCode, LoadingDialog dialog) {
                dialog.dismiss();
                try {
                    // Needs both result and msg; a missing key or a reply that isn't JSON ends in
                    // the ErrorServer toast.
                    JSONObject jsonObject = new JSONObject(result);
                    // "result" "1" means the renewal was ordered; the server's "msg" is shown either way.
                    if (jsonObject.getString("result").equals("1")) {
                        setResult(Activity.RESULT_OK);
                        // finish doesn't end this method, so the toast below still runs.
                        finish();
                    }
                    Toast.makeText(Act_OrderAds.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Act_OrderAds.this, translator.translate(getResources().getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();
                }
            }
        };
        postTask.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new AppPreferences(this);
        appSettings = new AppSettings(prefs.getString("pref_setting", ""));
        translator = new Translator(this, prefs.getInt("pref_language", 1));
        setContentView(R.layout.act_orderads);
        // Translates right after inflation, before the ad's title and expiry are filled in.
        translator.translateView(getWindow().getDecorView().getRootView());
        try {
            ticket = TicketParser.parse(getIntent().getExtras().getString(EXT_TICKET_JSON));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RelativeLayout bar = findViewById(R.id.bar);
        // Stored colours carry no '#', so it is added here before parsing.
        bar.setBackgroundColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_BG)));
        TextView barTitle = findViewById(R.id.bar_txt_title);
        barTitle.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_TEXT)));
        TextView titleText = findViewById(R.id.order_ads_txt_title);
        titleText.setText(ticket.getTitle());
        TextView expireText = findViewById(R.id.order_ads_txt_expire);
        // Two lines: the translated label, then the expiry time as formatted by
        // Ticket.formatExpire.
        expireText.setText(String.format("%s\n%s", translator.translate(getResources().getString(R.string.date_expire_ads)), Ticket.formatExpire(ticket.getExpireTime())));
        Button orderButton = findViewById(R.id.order_ads_btn_order);
        orderButton.setBackgroundColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_BG)));
        orderButton.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_TEXT)));
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order();
            }
        });
    }
}
