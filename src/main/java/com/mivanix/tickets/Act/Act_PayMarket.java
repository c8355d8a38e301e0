/*
 * Runs an in-app purchase of the product whose sku comes in the intent, then reports the order to
 * the server. onCreate reads the sku and the ext_in JSON, styles the bar and calls setupBilling;
 * once setup succeeds the inventory query runs, and its listener launches the purchase flow right
 * away. The purchase callback mConsumeListener checks the sku and calls consumeAsync with
 * purchaseListener, which adds the order id to the extra JSON and posts it to the payment URL. A
 * server reply whose action is true sets RESULT_OK and finishes; the reply's msg is toasted either
 * way.
 */
package com.mivanix.tickets.Act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.R;
import com.mivanix.tickets.billing.BillingHelper;
import com.mivanix.tickets.billing.BillingResult;
import com.mivanix.tickets.billing.Inventory;
import com.mivanix.tickets.billing.Purchase;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.submit.ApiUrls;
import com.mivanix.tickets.submit.PostTask;
import com.mivanix.tickets.prefs.AppPreferences;
import com.rey.material.widget.ProgressView;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_PayMarket extends AppCompatActivity {

    BillingHelper billingHelper;
    Context c;
    AppPreferences prefs;
    AppSettings appSetting;
    RtlHelper rtlHelper;
    private Typeface txtFont, iconFont;
    TextView description_text, subject_text;
    ProgressView progressView;
    Button btnBuy;
    /**
     * Starts empty and is replaced in onCreate by the parsed ext_in extra; if that text is not
     * valid JSON it stays empty. purchaseListener later adds transaction_id to it before posting.
     */
    JSONObject extraJson = new JSONObject();
    /**
     * Read from the ext_sku extra; it is used both to launch the purchase and to ignore callbacks
     * for any other product.
     */
    String sku;


    /**
     * This is the listener handed to launchPurchaseFlow, so it receives the purchase outcome. A
     * failure is only logged and stops there; a purchase of this sku is passed to consumeAsync,
     * whose callback is purchaseListener.
     */
    BillingHelper.ConsumeListener mConsumeListener
            = new BillingHelper.ConsumeListener() {
        @Override
        public void onConsumeFinished(BillingResult result, Purchase purchase) {
            if (result.isFailure()) {

                // Handle error
                Log.d("tagg", "Error purchasing: " + result);
                return;
            }
            if (purchase.getSku().equals(sku)) {
                billingHelper.consumeAsync(purchase, purchaseListener);
            }
        }
    };

    /**
     * Called by consumeAsync. Only a successful result continues, so a failed consume never
     * reaches the server.
     */
    BillingHelper.PurchaseListener
            purchaseListener = new BillingHelper.PurchaseListener() {
        @Override
        public void onPurchaseFinished(Purchase purchase, BillingResult result) {
            if (result.isSuccess()) {
                try {
                    // If adding the order id fails, the post still goes out, just without
                    // transaction_id.
                    extraJson.put("transaction_id", purchase.getOrderId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sends the ext_in values plus transaction_id to the payment URL, with ApiUrls
                // turning them into request parameters.
                PostTask postTask = new PostTask(Act_PayMarket.this, ApiUrls.getPaymentUrl(), ApiUrls.buildPaymentParams(extraJson), Boolean.FALSE);
                postTask.listener = new PostTask.Listener() {
                    @Override
                    public void onError(Exception ex, int respondCode) {

                    }

                    @Override
                    public void onSuccess(String result, int respondCode) {
                        // The reply must be a JSON object with a boolean action and a string msg.
                        // A non-JSON reply or a missing key throws JSONException, which is only
                        // printed; if action cannot be read, the screen stays open and no toast
                        // appears.
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getBoolean("action")) {
                                // RESULT_OK tells the caller the payment was recorded; the msg
                                // toast below still shows after finish is called.
                                Act_PayMarket.this.setResult(Activity.RESULT_OK);
                                Act_PayMarket.this.finish();
                            }
                            Toast.makeText(c, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorWithDialog(Exception ex, int respondCode, LoadingDialog dialog) {
                        dialog.dismiss();
                    }

                    // Handles the reply the same way as onSuccess, after dismissing the loading
                    // dialog that PostTask passes in.
                    @Override
                    public void onResultWithDialog(String result, int respondCode, LoadingDialog dialog) {
                        dialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getBoolean("action")) {
                                Act_PayMarket.this.setResult(Activity.RESULT_OK);
                                Act_PayMarket.this.finish();
                            }
                            Toast.makeText(c, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                postTask.execute();
            }
        }
    };

    /**
     * Styles the bar, the back and share labels, and the buy button, and starts the progress view.
     * The back label goes through onBackPressed, not a bare finish.
     */
    private void initViews() {
        txtFont = AppPreferences.getTypeface(getBaseContext());
        iconFont = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        RelativeLayout bar = findViewById(R.id.bar);
        bar.setBackgroundColor(Color.parseColor("#" + appSetting.getColor(AppSettings.ACT_BG)));
        LinearLayout bar_rl_back = findViewById(R.id.bar_rl_back);
        bar_rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Act_PayMarket.this.onBackPressed();
            }
        });
        TextView txt_back = findViewById(R.id.bar_txt_back);
        TextView img_back = findViewById(R.id.bar_img_back);
        img_back.setTypeface(iconFont);
        if (rtlHelper.isRtl()) {
            img_back.setText(getResources().getString(R.string.font_awesome_back));
        } else {
            img_back.setText(getResources().getString(R.string.font_awesome_back_ltr));
        }
        TextView txt_share = findViewById(R.id.bar_txt_share);
        TextView img_share = findViewById(R.id.bar_img_share);
        img_share.setTypeface(iconFont);
        txt_back.setTypeface(txtFont);
        txt_share.setTypeface(txtFont);
        txt_back.setTextColor(Color.parseColor("#" + appSetting.getColor(AppSettings.ACT_TEXT)));
        img_back.setTextColor(Color.parseColor("#" + appSetting.getColor(AppSettings.ACT_TEXT)));
        txt_share.setTextColor(Color.parseColor("#" + appSetting.getColor(AppSettings.ACT_TEXT)));
        img_share.setTextColor(Color.parseColor("#" + appSetting.getColor(AppSettings.ACT_TEXT)));
        btnBuy = findViewById(R.id.btn_buy);
        // Hidden on creation; its click handler from onCreate launches the same purchase flow as
        // the inventory listener.
        btnBuy.setVisibility(View.GONE);
        btnBuy.setTypeface(txtFont);
        btnBuy.setBackgroundColor(Color.parseColor("#" + appSetting.getColor(AppSettings.ACT_BG)));
        btnBuy.setTextColor(Color.parseColor("#" + appSetting.getColor(AppSettings.ACT_TEXT)));
        description_text = findViewById(R.id.pay_market_des);
        description_text.setTypeface(txtFont);
        subject_text = findViewById(R.id.pay_market_subject);
        subject_text.setTypeface(txtFont);
        progressView = findViewById(R.id.pay_market_pview);
        progressView.start();
    }

    /**
     * Builds the billing helper with the public-key string resource and starts its asynchronous
     * setup. If setup succeeds, queryInventoryAsync runs with inventoryListener; a failure is only
     * logged, so no purchase starts.
     */
    private void setupBilling() {
        Resources resources = c.getResources();
        final String base64EncodedPublicKey = resources.getString(R.string.encodedpublickey_market);
        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d("tagg", "Creating IAB helper.");
        billingHelper = new BillingHelper(this, base64EncodedPublicKey);

        // enable debug logging
        billingHelper.enableDebugLogging(true);

        // Start setup; the listener is called once setup completes.
        Log.d("tagg", "Starting setup.");
        billingHelper.startSetup(new BillingHelper.SetupListener() {
                                     @Override
                                     public void onSetupFinished(BillingResult result) {
                                         Log.d("tagg", "Setup finished.");
                                         if (!result.isSuccess() ) {
                                             Log.d("tagg", "Problem setting up In-app Billing: " + result);
                                             return;
                                         }
                                         if (billingHelper == null) return;
                                         Log.d("tagg", "Setup successful. Querying inventory.");
                                         billingHelper.queryInventoryAsync(inventoryListener);
                                     }
                                 }
        );
    }

    /**
     * Shows the message in a dialog whose single OK button has a null listener, so tapping it just
     * closes the dialog.
     */
    void showAlert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d("tagg", "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Logs at error level and shows the message in an alert prefixed with "Error: "; it is used
     * when the inventory query fails.
     */
    void showError(String message) {
        Log.e("tagg", "**** TrivialDrive Error: " + message);
        showAlert("Error: " + message);
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    BillingHelper.InventoryListener inventoryListener
            = new BillingHelper.InventoryListener() {
        // Any successful inventory query launches the purchase flow for sku straight away, with
        // mConsumeListener as the callback.
        @Override
        public void onInventoryFinished(BillingResult result, Inventory inventory) {
            Log.d("tagg", "Query inventory finished.");
            if (billingHelper == null) return;
            if (result.isFailure()) {
                showError("Failed to query inventory: " + result);
                return;
            }
            Log.d("tagg", "Query inventory was successful.");
            billingHelper.launchPurchaseFlow(Act_PayMarket.this, sku, 1000, mConsumeListener, "payload-string");
        }
    };

    /**
     * A result with request code 2 and RESULT_OK reruns setupBilling and skips the helper. Every
     * other result goes to the helper, whose boolean return tells whether it handled it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("tagg", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // start setup again
            setupBilling();
            return;
        }
        // Pass on the activity result to the helper for handling
        if ( !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        c = this;
        prefs = new AppPreferences(c);
        rtlHelper = new RtlHelper(this);
        appSetting = new AppSettings(prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + appSetting.getColor(AppSettings.ACT_BG)));
        }
        setContentView(R.layout.act_pay_market);
        // The intent must carry extras holding ext_sku and ext_in; an ext_in that is not valid
        // JSON leaves extraJson empty.
        sku = this.getIntent().getExtras().getString("ext_sku");
        try {
            extraJson = new JSONObject(getIntent().getExtras().getString("ext_in"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // initViews must come before btnBuy gets its listener, because btnBuy is found there.
        initViews();
        setupBilling();

        // Launches the same purchase flow as the inventory listener, with the same consume
        // listener and payload.
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billingHelper.launchPurchaseFlow(Act_PayMarket.this, sku, 1000, mConsumeListener, "payload-string");
            }
        });
    }
}
