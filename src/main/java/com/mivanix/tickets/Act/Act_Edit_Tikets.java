/*
 * Lets the owner change an ad's title, content, contact and price, and sends the change to the
 * server. onCreate parses the ad from the ext_json_tickets extra, colours the bar and the button
 * from the stored app settings, and fills the four fields. The button calls save, which posts the
 * ad id with the current field texts. The reply is handled in the dialog callbacks: a saved edit
 * returns RESULT_OK and closes the screen. Otherwise a toast shows and the form stays open for
 * another try.
 */
package com.mivanix.tickets.Act;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
 * Edits the owner's ad (title, content, contact, price); a saved edit returns RESULT_OK.
 */
public class Act_Edit_Tikets extends AppCompatActivity {

    /**
     * Same key that Act_Ads uses when it opens Act_ShowTickets; it holds the whole ad as JSON.
     */
    public static final String EXT_TICKET_JSON = "ext_json_tickets";

    /**
     * Set in onCreate and read later by save and by its callbacks.
     */
    AppPreferences prefs;
    AppSettings appSettings;
    Translator translator;
    Ticket ticket;
    EditText titleEdit, contentEdit, contactEdit, priceEdit;
    Button saveButton;

    private void save() {
        JSONObject json = new JSONObject();
        // Each value is sent as the text of its field, the price included; the id ties the edit to
        // this ad.
        try {
            json.put("id", ticket.getId());
            json.put("title", titleEdit.getText().toString());
            json.put("content", contentEdit.getText().toString());
            json.put("contact", contactEdit.getText().toString());
            json.put("price", priceEdit.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Built with TRUE, and the listener acts only in the two dialog callbacks, each of which
        // closes the LoadingDialog it is handed.
        PostTask postTask = new PostTask(this, ApiUrls.getEditTicketUrl(), ApiUrls.buildEditTicketParams(json), Boolean.TRUE);
        postTask.listener = new PostTask.Listener() {
            @Override
            public void onSuccess(String result, int successCode) {
            }

            @Override
            public void onError(Exception error, int errorCode) {
            }

            @Override
            public void onErrorWithDialog(Exception error, int errorCode, LoadingDialog dialog) {
                // Closing the dialog before the toast keeps it from staying over the screen.
                dialog.dismiss();
                // Two translated lines: the internet error, then the connection error.
                Toast.makeText(Act_Edit_Tikets.this, translator.translate(getResources().getString(R.string.internet_error)) + "\n"
                        + translator.translate(getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResultWithDialog(String result, int successCode, LoadingDialog dialog) {
                dialog.dismiss();
                // Any other error value, a reply that isn't JSON, or a reply without an error key
                // falls through to the ErrorServer toast and keeps the screen open.
                try {
                    // "error" 1 means the ad was saved.
                    if (new JSONObject(result).getInt("error") == 1) {
                        // Only a saved edit sets RESULT_OK; the return skips the error toast
                        // below.
                        setResult(Activity.RESULT_OK);
                        finish();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Toast.makeText(Act_Edit_Tikets.this, translator.translate(getResources().getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();
            }
        };
        postTask.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new AppPreferences(this);
        // Colours of the bar and the button come from these stored settings.
        appSettings = new AppSettings(prefs.getString("pref_setting", ""));
        translator = new Translator(this, prefs.getInt("pref_language", 1));
        setContentView(R.layout.act_edit_tikets);
        // Runs right after inflation, before the ad's values are put into the fields.
        translator.translateView(getWindow().getDecorView().getRootView());
        try {
            // The whole ad arrives as JSON in the extra and is parsed back into a Ticket, whose
            // values fill the form below.
            ticket = TicketParser.parse(getIntent().getExtras().getString(EXT_TICKET_JSON));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RelativeLayout bar = findViewById(R.id.bar);
        // Stored colour values carry no '#', so it is added before parsing.
        bar.setBackgroundColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_BG)));
        TextView barTitle = findViewById(R.id.bar_txt_title);
        barTitle.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_TEXT)));
        titleEdit = findViewById(R.id.edit_tikets_edt_title);
        contentEdit = findViewById(R.id.edit_tikets_edt_content);
        contactEdit = findViewById(R.id.edit_tikets_edt_contact);
        priceEdit = findViewById(R.id.edit_tikets_edt_price);
        saveButton = findViewById(R.id.edit_tikets_btn_save);
        titleEdit.setText(ticket.getTitle());
        contentEdit.setText(ticket.getContent());
        contactEdit.setText(ticket.getContact());
        priceEdit.setText(ticket.getPrice());
        saveButton.setBackgroundColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_BG)));
        saveButton.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_TEXT)));
        // Each tap starts a new post with the texts as they are at that moment.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }
}
