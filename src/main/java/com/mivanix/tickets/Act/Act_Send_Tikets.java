/*
 * Builds the ad form, lets the user add gallery images and pick a state, and on send checks that
 * title and text are filled before packing contact, price and the picked state into extra JSON
 * data. The session field picks the sending path: null hands everything, images included, to
 * TicketSubmitter, whose reply sets session, userId and totalPrice; a stored session posts
 * straight to the send-ticket URL with TicketRequestCallback as listener. onCreate must set
 * context, prefs, appSettings and session before the view helpers run, since they read these
 * fields.
 */
package com.mivanix.tickets.Act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Module_Register.model.CustomerMeta;
import com.mivanix.tickets.R;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.SettingsLoader;
import com.mivanix.tickets.model.TicketImage;
import com.mivanix.tickets.prefs.AppPreferences;
import com.mivanix.tickets.submit.ApiUrls;
import com.mivanix.tickets.submit.PostTask;
import com.mivanix.tickets.submit.TicketSubmitter;
import com.mr2app.multilan.Translator;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The new-ad form for the category picked in Act_Select_Cat ("json_cat", "ext_idcat"). A logged-in
 * user's ad goes straight to send_ticket; otherwise TicketSubmitter logs the contact phone in (or
 * creates its account) first. Both end in PaymentCallback: RESULT_OK or the payment offer.
 */
public class Act_Send_Tikets extends AppCompatActivity {

    /**
     * Request codes that tell the gallery pick from the state pick in onActivityResult.
     */
    static final int REQUEST_IMAGE = 1;
    static final int REQUEST_STATE = 2;

    // Read by TicketRequestCallback, PaymentCallback, PayCancelListener and WebPayCallback.
    Context context;
    /**
     * Grows by one per picked image, in pick order, and is handed to TicketSubmitter; nothing here
     * removes entries.
     */
    List<TicketImage> images = new ArrayList<>();
    /**
     * Parsed from the trimmed "total" of the submit reply.
     */
    double totalPrice;
    /**
     * Either the dialog shown in send for a logged-in user or the one TicketSubmitter passes back.
     */
    LoadingDialog loadingDialog;
    Translator translator;
    /**
     * Null while no login is stored; send branches on it.
     */
    CustomerMeta session;
    /**
     * The customer id of session, sent as the user id of the ad.
     */
    int userId;

    AppPreferences prefs;
    AppSettings appSettings;
    String categoryId;
    /** The state picked in Act_Select_State, sent under the settings' filter field; "" = none. */
    String city = "";
    TextView titleTextView, backTextView, backIconTextView, cityText;
    EditText titleEdit, contentEdit, contactEdit, priceEdit;
    Button imageButton, sendButton;
    LinearLayout imagesLayout;

    /**
     * Reads context and appSettings, so it must run after onCreate sets them.
     */
    private void initViews() {
        Typeface appTypeface = AppPreferences.getTypeface(context);
        titleTextView = findViewById(R.id.bar_txt_title);
        backTextView = findViewById(R.id.bar_txt_back);
        backIconTextView = findViewById(R.id.bar_img_back);
        titleTextView.setTypeface(appTypeface);
        backTextView.setTypeface(appTypeface);
        backIconTextView.setTypeface(Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf"));
        if (new RtlHelper(this).isRtl()) {
            backIconTextView.setText(getResources().getString(R.string.font_awesome_back));
        } else {
            backIconTextView.setText(getResources().getString(R.string.font_awesome_back_ltr));
        }
        // The toolbar shows the category's "name"; bad JSON leaves the title as in the layout.
        try {
            titleTextView.setText(new JSONObject(getIntent().getStringExtra("json_cat")).getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        titleEdit = findViewById(R.id.act_send_edt_title);
        contentEdit = findViewById(R.id.act_send_edt_content);
        contactEdit = findViewById(R.id.act_send_edt_contact);
        priceEdit = findViewById(R.id.act_send_edt_price);
        cityText = findViewById(R.id.act_send_txt_city);
        // A preset state label is only displayed; city keeps "" until Act_Select_State returns a
        // value.
        String stateLabel = appSettings.getString(AppSettings.SELECTED_STATE, "");
        if (!stateLabel.equals("")) {
            cityText.setText(stateLabel);
        }
        imagesLayout = findViewById(R.id.act_send_ln_images);
        imageButton = findViewById(R.id.act_send_btn_image);
        sendButton = findViewById(R.id.act_send_btn_send);
        titleEdit.setTypeface(appTypeface);
        contentEdit.setTypeface(appTypeface);
        contactEdit.setTypeface(appTypeface);
        priceEdit.setTypeface(appTypeface);
        cityText.setTypeface(appTypeface);
        imageButton.setTypeface(appTypeface);
        sendButton.setTypeface(appTypeface);
    }

    private void setListeners() {
        findViewById(R.id.bar_rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An image from the device's gallery
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE);
            }
        });
        cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Act_Select_State answers with the "state" extra read in onActivityResult.
                startActivityForResult(new Intent(context, Act_Select_State.class), REQUEST_STATE);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });
    }

    private void send() {
        // The fields are not trimmed, so a title or text of only spaces passes the check below;
        // contact may be empty.
        final String title = titleEdit.getText().toString();
        final String content = contentEdit.getText().toString();
        final String contact = contactEdit.getText().toString();
        if (title.equals("") || content.equals("")) {
            Toast.makeText(context, translator.translate(getResources().getString(R.string.send_ad_empty)), Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("contact", contact);
            extraData.put("price", priceEdit.getText().toString());
            // The state goes under the settings' FILTER_FIELD, the same key the filter screen
            // uses, and is "" when none was picked.
            extraData.put(appSettings.getString(AppSettings.FILTER_FIELD, ""), city);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (session == null) {
            // Not logged in: the contact phone is the user name; TicketSubmitter shows its own dialog.
            new TicketSubmitter(this, new TicketSubmitter.SubmitListener() {
                @Override
                public void onSubmitted(String response, LoadingDialog dialog, String subject, String text, String department, int idTicket, Boolean checkRegister) {
                    // Kept so later callbacks can close the dialog TicketSubmitter opened.
                    loadingDialog = dialog;
                    try {
                        // The login is read back from "pref_info_login", so a second send from
                        // this screen takes the logged-in path.
                        session = new CustomerMeta(new JSONObject(prefs.getString("pref_info_login", "")));
                        userId = session.getCustomerId();
                        JSONObject json = new JSONObject(response);
                        totalPrice = Double.valueOf(json.getString("total").trim());
                        // The images are uploaded already: straight on to the payment offer.
                        new PaymentCallback(new TicketRequestCallback(Act_Send_Tikets.this, subject, text, contact),
                                json.getInt("order_id"), idTicket, json.getString("msg")).onComplete(idTicket);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not JSON or lacks "total", "order_id" or "msg" ends
                        // here, with two translated lines joined by a newline.
                        showError(translator.translate(getResources().getString(R.string.internet_error)) + "\n" + translator.translate(getResources().getString(R.string.ErrorServer)), dialog);
                    }
                }

                @Override
                public void showError(String error, LoadingDialog dialog) {
                    // Dismisses the dialog before showing the message.
                    dialog.dismiss();
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                }
            }).start(new SettingsLoader(prefs.getString("pref_setting", "")), Integer.parseInt(categoryId), contact, "", "",
                    extraData, 0, images, title, "", content);
            return;
        }

        // A logged-in send shows its own dialog, which a touch outside cannot close.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.plase));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        // The user id and category id go as strings, with the same extra data as the other path.
        PostTask task = new PostTask(context, ApiUrls.getSendTicketUrl(), ApiUrls.buildSendTicketParams(String.valueOf(userId),
                categoryId, "", "", extraData, 0, title, "", content), false);
        // TicketRequestCallback receives the title, text and contact to pass on.
        task.listener = new TicketRequestCallback(this, title, content, contact);
        task.execute();
    }

    private void applyColors() {
        // Colours are stored as hex digits without "#"; a malformed value makes Color.parseColor
        // throw.
        int barColor = Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_BG));
        int textColor = Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_TEXT));
        findViewById(R.id.bar).setBackgroundColor(barColor);
        findViewById(R.id.rl_main).setBackgroundColor(Color.parseColor("#" + appSettings.getColor(AppSettings.MAIN_BG)));
        backTextView.setTextColor(textColor);
        backIconTextView.setTextColor(textColor);
        titleTextView.setTextColor(textColor);
        imageButton.setBackgroundColor(barColor);
        imageButton.setTextColor(textColor);
        sendButton.setBackgroundColor(barColor);
        sendButton.setTextColor(textColor);
        // The status bar colour takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(barColor);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code check means a cancelled pick adds nothing.
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            // The image is kept as its content URI string.
            TicketImage image = new TicketImage(data.getData().toString());
            images.add(image);
            ImageView thumb = new ImageView(context);
            // Thumbnails are 72 dp: at density 2.0 that is 144 pixels square, and Picasso resizes
            // and crops the image to that.
            int size = (int) (72 * getResources().getDisplayMetrics().density);
            thumb.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imagesLayout.addView(thumb);
            Picasso.with(context).load(image.getPath()).resize(size, size).centerCrop().into(thumb);
        }
        if (requestCode == REQUEST_STATE && resultCode == Activity.RESULT_OK) {
            // An empty "state" means every state: the label shows the translated all_state text,
            // and "" is sent.
            city = data.getStringExtra("state");
            cityText.setText(city.equals("") ? translator.translate(getResources().getString(R.string.all_state)) : city);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The form is fixed to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Set first, since initViews, the listeners and the callbacks read it.
        context = this;
        prefs = new AppPreferences(context);
        appSettings = new AppSettings(prefs.getString("pref_setting", ""));
        translator = new Translator(this, prefs.getInt("pref_language", 1));
        // Kept as a string for the post and parsed to int only for TicketSubmitter.
        categoryId = getIntent().getStringExtra("ext_idcat");
        // A stored login sends the ad at once as that user.
        if (!prefs.getString("pref_info_login", "").equals("")) {
            try {
                session = new CustomerMeta(new JSONObject(prefs.getString("pref_info_login", "")));
                userId = session.getCustomerId();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Views must exist before initViews binds them; setListeners and applyColors use the bound
        // fields, and translateView runs last over the finished tree.
        setContentView(R.layout.act_send_tikets);
        initViews();
        setListeners();
        applyColors();
        translator.translateView(getWindow().getDecorView().getRootView());
    }
}
