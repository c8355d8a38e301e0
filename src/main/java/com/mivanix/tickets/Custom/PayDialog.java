/*
 * Offers an ad payment at a given price. The constructor gathers the font, the preferences and the
 * colour settings, and onCreate builds the translated layout, styles it and then calls
 * bindButtons. Each button closes the dialog and then reports SKU_ADS_PAY to the Listener, either
 * the web method or the market method, so the caller decides which payment flow to start. The
 * button colours come from the stored "pref_setting" string and are applied when the dialog is
 * first created.
 */
package com.mivanix.tickets.Custom;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.prefs.AppPreferences;
import com.mr2app.multilan.Translator;

/**
 * Shows the price and lets the user pay on the web or through the market. A choice closes the
 * dialog without cancelling it; back or a touch outside cancels it (the caller's cancel listener).
 */
public class PayDialog extends Dialog {

    /**
     * The product the app sells for an ad payment, handed to both listener methods.
     */
    public static final String SKU_ADS_PAY = "ads_pay";

    /**
     * Callbacks for the user's choice. Each gets the SKU, and at most one of them runs per tap.
     */
    public interface Listener {
        void onWebPayResult(String sku);

        void onMarketPayResult(String sku);
    }

    public Activity activity;
    /**
     * Must be non-null, because both buttons call it without a check.
     */
    private Listener listener;
    private String price;
    Typeface typeface;
    /**
     * prefs and settings are filled in the constructor because onCreate reads both, for the
     * language and for the button colours.
     */
    AppPreferences prefs;
    AppSettings settings;
    TextView priceText;
    Button webPayButton;
    Button marketPayButton;

    /**
     * price is shown exactly as given, after the translated label; it is not formatted here.
     */
    public PayDialog(Activity a, Listener listener, String price) {
        super(a);
        this.activity = a;
        this.listener = listener;
        this.price = price;
        this.typeface = AppPreferences.getTypeface(a);
        this.prefs = new AppPreferences(activity);
        this.settings = new AppSettings(prefs.getString("pref_setting", ""));
        setCancelable(true);
    }

    /**
     * Runs at the end of onCreate, after the buttons have been found; calling it earlier would hit
     * null buttons.
     */
    void bindButtons() {
        webPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first means the dialog is already gone when the caller starts whatever
                // the chosen payment needs.
                dismiss();
                listener.onWebPayResult(SKU_ADS_PAY);
            }
        });
        marketPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onMarketPayResult(SKU_ADS_PAY);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window refuses feature requests once its
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_pay);

        // Language index from "pref_language", 1 when unset. The translation runs after
        // setContentView so that it reaches the inflated views.
        Translator translator = new Translator(this.activity, prefs.getInt("pref_language", 1));
        translator.translateView(getWindow().getDecorView().getRootView());

        priceText = findViewById(R.id.dlg_pay_price);
        webPayButton = findViewById(R.id.dlg_pay_web);
        marketPayButton = findViewById(R.id.dlg_pay_market);

        // Example: with the translated label L and price "20", the text reads "L 20".
        priceText.setText(String.format("%s %s", translator.translate(activity.getResources().getString(R.string.dlg_pay_price_text)), price));
        priceText.setTypeface(typeface);
        webPayButton.setTypeface(typeface);
        marketPayButton.setTypeface(typeface);
        // The stored colours are hex digits without the '#', so "ff0000" becomes "#ff0000". A
        // value that is not 6 or 8 hex digits makes parseColor throw from onCreate.
        webPayButton.setBackgroundColor(Color.parseColor("#" + settings.getColor(AppSettings.ACT_BG)));
        webPayButton.setTextColor(Color.parseColor("#" + settings.getColor(AppSettings.ACT_TEXT)));
        marketPayButton.setBackgroundColor(Color.parseColor("#" + settings.getColor(AppSettings.ACT_BG)));
        marketPayButton.setTextColor(Color.parseColor("#" + settings.getColor(AppSettings.ACT_TEXT)));

        bindButtons();
    }
}
