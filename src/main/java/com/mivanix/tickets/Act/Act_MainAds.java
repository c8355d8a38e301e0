/*
 * Shows a single ticket passed in as JSON through an intent extra and lets the user delete it,
 * switch its status, edit it, renew it, pay for it or preview it. onCreate first loads stored
 * preferences, app settings, rules and the translator, then sets the window direction and status
 * bar colour, inflates the layout, and parses the ticket and the saved login info. It then calls
 * initViews, fillData, setListeners and applyColors in that order; the last three use the view
 * fields that initViews binds. Deletion and the status switch post requests through TextLoader and
 * handle the reply in its dialog callbacks. Editing, renewal and payment open other activities for
 * a result, and onActivityResult closes this screen when they report back.
 */
package com.mivanix.tickets.Act;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.R;
import com.mivanix.tickets.Module_Register.model.ConfirmDialog;
import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.PayDialog;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Module_Register.model.CustomerMeta;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.PayUtils;
import com.mivanix.tickets.model.SettingsLoader;
import com.mivanix.tickets.model.Ticket;
import com.mivanix.tickets.prefs.AppPreferences;
import com.mivanix.tickets.submit.ApiUrls;
import com.mivanix.tickets.submit.TextLoader;
import com.mivanix.tickets.submit.TicketParser;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * اکتیویتی نمایش تبلیغ
 */
public class Act_MainAds extends AppCompatActivity {
    /**
     * Intent extra key under which the caller supplies the ticket JSON; onCreate reads it, and the
     * preview handler passes the same literal key on to Act_ShowTickets.
     */
    public static String jsonTicketsKey = "ext_json_tickets";
    Context context;
    ImageView adsImage;
    TextView barTitleText, barBackText, barBackIcon;
    TextView adsTitleText, dateText, expireDateText, previewText, statusText, statusDescText;
    TextView updateText, editText, deleteText, buyStatusText, payText;
    TextView updateIcon, editIcon, deleteIcon, buyStatusIcon, payIcon;
    LinearLayout updateLayout, editLayout, deleteLayout, buyStatusLayout, payLayout, backLayout;
    Typeface textFont, iconFont;        //فونت
    /**
     * Parsed from the intent in onCreate; the status switch handler changes its status field in
     * place.
     */
    Ticket ticket;
    AppPreferences prefs;
    /**
     * Built from the same stored settings string as appSettings; it decides whether editing is
     * offered and whether payment is supported.
     */
    SettingsLoader rules;
    AppSettings appSettings;
    /**
     * Built from the stored login JSON; the payment handlers read the customer from it, and it
     * stays null if that JSON does not parse.
     */
    CustomerMeta loginInfo;
    RtlHelper layoutDirection;
    com.mr2app.multilan.Translator translator;    // ترجمه گر

    /**
     * Binds every view and applies fonts. It reads prefs and ticket, so onCreate must have set
     * both before calling it.
     */
    private void initViews() {
        textFont = AppPreferences.getTypeface(context);
        // Icon TextViews show glyphs from this asset font; the glyph characters come from the
        // font_awesome string resources.
        iconFont = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        barTitleText = (TextView) findViewById(R.id.bar_txt_mainads);
        barBackText = (TextView) findViewById(R.id.bar_txt_back);
        barBackIcon = (TextView) findViewById(R.id.bar_img_back);
        barTitleText.setTypeface(textFont);
        barBackText.setTypeface(textFont);
        barBackIcon.setTypeface(iconFont);
        barBackIcon.setText(getResources().getString(R.string.font_awesome_back));
        // The back glyph is chosen by the stored direction, defaulting to RTL when the preference
        // is unset, so that the arrow matches the layout direction set in onCreate.
        if (prefs.getString("pref_direction", RtlHelper.DIRECTION_RTL).equals(RtlHelper.DIRECTION_RTL)) {
            barBackIcon.setText(getResources().getString(R.string.font_awesome_back));
        } else {
            barBackIcon.setText(getResources().getString(R.string.font_awesome_back_ltr));
        }
        backLayout = (LinearLayout) findViewById(R.id.bar_rl_back);
        adsImage = (ImageView)findViewById(R.id.img_ads);
        adsTitleText = (TextView) findViewById(R.id.txt_ads);
        dateText = (TextView) findViewById(R.id.txt_date);
        expireDateText = (TextView) findViewById(R.id.txt_date_expire);

        previewText = (TextView) findViewById(R.id.txt_preview);
        statusText = (TextView) findViewById(R.id.txt_status_ads);
        statusDescText = (TextView) findViewById(R.id.txt_status_ads_des);

        updateText = (TextView) findViewById(R.id.txt_update);
        editText = (TextView) findViewById(R.id.txt_edit);
        deleteText = (TextView) findViewById(R.id.txt_del);
        buyStatusText = (TextView) findViewById(R.id.txt_status_buy);
        payText = (TextView) findViewById(R.id.txt_pay);
        updateIcon = (TextView) findViewById(R.id.ico_update);
        editIcon = (TextView) findViewById(R.id.ico_edit);
        deleteIcon = (TextView) findViewById(R.id.ico_del);
        buyStatusIcon = (TextView) findViewById(R.id.ico_status_buy);
        payIcon = (TextView) findViewById(R.id.ico_pay);

        adsTitleText.setTypeface(textFont);
        dateText.setTypeface(textFont);
        expireDateText.setTypeface(textFont);
        previewText.setTypeface(textFont);
        statusText.setTypeface(textFont);
        statusDescText.setTypeface(textFont);

        updateText.setTypeface(textFont);
        editText.setTypeface(textFont);
        deleteText.setTypeface(textFont);
        buyStatusText.setTypeface(textFont);
        payText.setTypeface(textFont);
        updateIcon.setTypeface(iconFont);
        editIcon.setTypeface(iconFont);
        deleteIcon.setTypeface(iconFont);
        buyStatusIcon.setTypeface(iconFont);
        payIcon.setTypeface(iconFont);
        updateLayout = (LinearLayout) findViewById(R.id.ln_update);
        editLayout = (LinearLayout) findViewById(R.id.ln_edit);
        buyStatusLayout = (LinearLayout) findViewById(R.id.ln_status_buy);
        deleteLayout = (LinearLayout) findViewById(R.id.ln_del);
        payLayout = (LinearLayout) findViewById(R.id.ln_pay);

        // Shows the icon for the ticket's current status, so it is correct before any switch
        // happens.
        updateStatusIcon(ticket.getStatus());
    }

    /**
     * Fills the ticket's texts and image and decides which action rows are visible, using the
     * rules and the helper checks below.
     */
    private void fillData() {
        adsTitleText.setText(ticket.getTitle());
        dateText.setText(Ticket.formatDate(ticket.getDate(), this.context));
        statusText.setText(Ticket.getStatusText(ticket, this.context));
        ticket.prepareDisplay();
        String imageUrl=ticket.getImageUrl();
        try {
            // The Picasso callback covers load failures by trying the default image from
            // appSettings and hiding the view if that also throws. The outer catch covers
            // exceptions thrown before loading starts, with the same fallback.
            Picasso.with(context).load(imageUrl).into(adsImage,new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    // fall back to the default image
                    try {
                        Picasso.with(context).load(appSettings.getDefaultImageUrl()).into(adsImage);
                    }catch (Exception ex){
                        adsImage.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception ex) {
            try {
                Picasso.with(context).load(appSettings.getDefaultImageUrl()).into(adsImage);
            }catch (Exception ex2){
                adsImage.setVisibility(View.GONE);
            }
        }

        // Shows the translated label and the formatted expiry time on two lines.
        expireDateText.setText(String.format("%s\n%s", translator.translate(getResources().getString(R.string.date_expire_ads)), Ticket.formatExpire(ticket.getExpireTime())));
        //نمایش یا عدم نمایش دکمه به روز رسانی و پرداخت
        if (ticket.getState().equals(Ticket.STATE_PAY) && ticket.getPayment() != null) {
            payLayout.setVisibility(View.VISIBLE);
            updateLayout.setVisibility(View.GONE);
        } else {
            payLayout.setVisibility(View.GONE);
            updateLayout.setVisibility(View.VISIBLE);
        }

        //نمایش پنهان سازی دکمه آپدیت
        if (!isUpdateAllowed() && !isPayable())
            updateLayout.setVisibility(View.GONE);

        //نمایش پنهان سازی دکمه اصلاح
        if (rules.isEditable())
            editLayout.setVisibility(View.VISIBLE);
        else
            editLayout.setVisibility(View.GONE);
    }

    /**
     * Wires a click handler to each action row. Each handler reads ticket, loginInfo and the
     * settings at click time, not when it is registered.
     */
    private void setListeners() {
        //بستن اکتیویتی
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //حذف تبلیغ
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete request is sent only from onConfirm; cancelling the dialog does
                // nothing.
                AppCompatActivity activity = Act_MainAds.this;
                ConfirmDialog dialog = new ConfirmDialog(activity, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The delete endpoint is keyed by the ticket id converted to text.
                        String url = ApiUrls.deleteTicketUrl(String.valueOf(ticket.getId()));
                        // Only the dialog-carrying callbacks are filled in for this loader; each
                        // receives the LoadingDialog, which it dismisses before showing a toast.
                        TextLoader loader = new TextLoader(context, url, Boolean.TRUE);
                        loader.listener = new TextLoader.Listener() {
                            @Override
                            public void onError(Exception e, int id) {

                            }

                            @Override
                            public void onResult(String result, int id) {

                            }

                            @Override
                            public void onErrorWithDialog(Exception e, int id, LoadingDialog dialog) {
                                dialog.dismiss();
                                Toast.makeText(context, translator.translate(context.getResources().getString(R.string.internet_error)) + "\n" +
                                        translator.translate(context.getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResultWithDialog(String result, int id, LoadingDialog dialog) {
                                dialog.dismiss();
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // An error field equal to 1 is taken as success: the user is
                                    // told the ticket was deleted and the screen closes. Any other
                                    // value, or a reply that is not a JSON object with an integer
                                    // error field, shows the server error toast and leaves the
                                    // screen open.
                                    if (jsonObject.getInt("error") == 1) {
                                        Toast.makeText(context, translator.translate(context.getResources().getString(R.string.sucs_del_tickets)), Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        Toast.makeText(context, translator.translate(context.getResources().getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(context, translator.translate(context.getResources().getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();
                                }
                            }
                        };

                        loader.execute();
                    }

                    @Override
                    public void onCancel() {
                    }
                }, activity.getResources().getString(R.string.alert_del_title), getResources().getString(R.string.alert_del_alert),
                        getResources().getString(R.string.alert_del_ok), getResources().getString(R.string.alert_del_cancle));
                dialog.show();
            }
        });

        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 2; the editor gets the full ticket JSON and the category id as
                // text. A RESULT_OK reply closes this screen in onActivityResult.
                startActivityForResult(new Intent(context, Act_Edit_Tikets.class)
                        .putExtra(Act_Edit_Tikets.EXT_TICKET_JSON, ticket.getJson())
                        .putExtra("ext_cateid", String.valueOf(ticket.getCategoryId())), 2);
            }
        });

        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 3 for renewal; as with editing, only a RESULT_OK reply closes this
                // screen.
                startActivityForResult(new Intent(Act_MainAds.this, Act_OrderAds.class)
                        .putExtra(Act_OrderAds.EXT_TICKET_JSON, ticket.getJson()), 3);
            }
        });

        payLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pay row is made visible only when getPayment() was non-null in fillData,
                // which is what this handler relies on when reading the payment price and id. The
                // dialog offers two routes, web and market, each with its own request code.
                PayDialog dialog = new PayDialog(Act_MainAds.this, new PayDialog.Listener() {
                    @Override
                    public void onWebPayResult(String appSku) {
                        // The web route builds a payment URL from the payment id, the chosen sku
                        // and the customer, then turns it into a web URL. Request code 5 closes
                        // this screen on any result.
                        Intent i = new Intent(context, Act_Webview.class)
                                .putExtra(Act_Webview.EXTRA_URL, ApiUrls.toWebUrl(ApiUrls.buildPaymentUrl(String.valueOf(ticket.getPayment().id), appSku, loginInfo.getCustomer())));
                        startActivityForResult(i, 5);
                    }

                    @Override
                    public void onMarketPayResult(String appSku) {
                        // The market route passes the payment id, customer id and ticket id, with
                        // the remaining four parameters empty, plus the sku. Request code 4 closes
                        // this screen only on RESULT_OK.
                        Intent i = new Intent(Act_MainAds.this, Act_PayMarket.class)
                                .putExtra("ext_in", PayUtils.buildPayParams(ticket.getPayment().id, loginInfo.getCustomerId(), ticket.getId(), "", "", "", ""))
                                .putExtra("ext_sku", appSku);
                        startActivityForResult(i, 4);
                    }
                }, ticket.getPayment().price);

                // Dismissing the pay dialog without choosing a route only shows a cancellation
                // toast.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        Toast.makeText(Act_MainAds.this, translator.translate(getResources()
                                .getString(R.string.alert_tickets_str_cancle_pay)), Toast.LENGTH_SHORT).show();
                    }
                });
                dialog.show();
            }
        });


        //تغییر وضعیت
        buyStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the server to switch the ticket's status. The reply is handled the same way
                // as in deletion: an error field of 1 means success.
                TextLoader loader = new TextLoader(Act_MainAds.this, ApiUrls.toggleStatusUrl(ticket.getId()), Boolean.TRUE);
                loader.listener = new TextLoader.Listener() {
                    @Override
                    public void onError(Exception e, int id) {

                    }

                    @Override
                    public void onResult(String result, int id) {

                    }

                    @Override
                    public void onErrorWithDialog(Exception e, int id, LoadingDialog dialog) {
                        dialog.dismiss();
                        Toast.makeText(Act_MainAds.this, translator.translate(getResources()
                                .getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResultWithDialog(String result, int id, LoadingDialog dialog) {
                        dialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("error") == 1) {
                                // On success the status is flipped locally without re-reading the
                                // ticket: 1 becomes 0, and any other value becomes 1. The icon is
                                // then refreshed to match.
                                if (ticket.getStatus() == 1) {
                                    ticket.status = 0;
                                } else {
                                    ticket.status = 1;
                                }

                                updateStatusIcon(ticket.getStatus());
                            } else {
                                Toast.makeText(Act_MainAds.this, translator.translate(getResources()
                                        .getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Act_MainAds.this, translator.translate(getResources()
                                    .getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                loader.execute();
            }
        });

        previewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the ticket view with the same JSON this screen received; the screen stays
                // open underneath.
                startActivity(new Intent(context, Act_ShowTickets.class)
                        .putExtra("ext_json_tickets", ticket.getJson()));
            }
        });
    }

    /**
     * Setting colours are stored as hex digits without a leading '#', so each one is prefixed
     * before Color.parseColor, which throws IllegalArgumentException for a string it cannot parse.
     */
    private void applyColors() {
        //رنگ پس زمینه
        RelativeLayout container = (RelativeLayout) findViewById(R.id.main_drawer_layout);
        container.setBackgroundColor(Color.parseColor("#" + appSettings.getColor(appSettings.MAIN_BG)));

        //رنگ بندی نوار
        RelativeLayout bar = (RelativeLayout) findViewById(R.id.bar);

        bar.setBackgroundColor(Color.parseColor("#" + appSettings.getColor(appSettings.ACT_BG)));
        barBackText.setTextColor(Color.parseColor("#" + appSettings.getColor(appSettings.ACT_TEXT)));
        barTitleText.setTextColor(Color.parseColor("#" + appSettings.getColor(appSettings.ACT_TEXT)));
        barBackIcon.setTextColor(Color.parseColor("#" + appSettings.getColor(appSettings.ACT_TEXT)));

        previewText.setTextColor(Color.parseColor("#" + appSettings.getColor(appSettings.ACT_TEXT)));
        previewText.setBackgroundColor(Color.parseColor("#" + appSettings.getColor(appSettings.ACT_BG)));
        updateText.setTextColor(Color.parseColor("#" + appSettings.getColor(appSettings.KEY_ACCENT_TEXT)));
        updateIcon.setTextColor(Color.parseColor("#" + appSettings.getColor(appSettings.KEY_ACCENT_TEXT)));
        editText.setTextColor(Color.parseColor("#" + appSettings.getColor(appSettings.KEY_ACCENT_TEXT)));
        editIcon.setTextColor(Color.parseColor("#" + appSettings.getColor(appSettings.KEY_ACCENT_TEXT)));
        deleteText.setTextColor(Color.parseColor("#" + appSettings.getColor(appSettings.KEY_ACCENT_TEXT)));
        deleteIcon.setTextColor(Color.parseColor("#" + appSettings.getColor(appSettings.KEY_ACCENT_TEXT)));
        // Expiry is judged by the stored server time, not the device clock. With a server time of
        // 1000 and an expiry of 900, the status and expiry date turn red; with an expiry of 1000
        // or more, the status uses the accent colour.
        if (prefs.getLong("pref_time_server", AppPreferences.DEFAULT_SERVER_TIME) <= ticket.getExpireTime()) {
            statusText.setTextColor(Color.parseColor("#" + appSettings.getColor(appSettings.KEY_ACCENT_TEXT)));
        } else {
            statusText.setTextColor(Color.RED);
            expireDateText.setTextColor(Color.RED);
        }
        buyStatusText.setTextColor(Color.parseColor("#" + appSettings.getColor(appSettings.KEY_ACCENT_TEXT)));
        buyStatusIcon.setTextColor(Color.parseColor("#" + appSettings.getColor(appSettings.KEY_ACCENT_TEXT)));
        payText.setTextColor(Color.parseColor("#" + appSettings.getColor(appSettings.KEY_ACCENT_TEXT)));
        payIcon.setTextColor(Color.parseColor("#" + appSettings.getColor(appSettings.KEY_ACCENT_TEXT)));
    }

    /**
     * A status of 1 shows the check glyph; every other value shows the close glyph.
     */
    private void updateStatusIcon(int status) {
        if (status == 1)
            buyStatusIcon.setText(getResources().getString(R.string.font_awesome_ok));
        else
            buyStatusIcon.setText(getResources().getString(R.string.font_awesome_close));
    }

    /**
     * Payment is offered when pay is supported and the pay-enabled setting parses as true through
     * Boolean.valueOf, which returns false for null or any text other than "true" in any case. The
     * ticket must also be pending or active and already past its expiry by server time. For
     * example, an active ticket with expiry 900 and server time 1000 qualifies.
     */
    public Boolean isPayable() {
        if (this.rules.isPaySupported() && Boolean.valueOf(this.rules.getSetting(SettingsLoader.KEY_PAY_ENABLED))) {
            if ((this.ticket.getState().equals(Ticket.STATE_PENDING) || this.ticket.getState().equals(Ticket.STATE_ACTIVE)) && prefs.getLong("pref_time_server", AppPreferences.DEFAULT_SERVER_TIME) > ticket.getExpireTime()) {
                return Boolean.valueOf(true);
            }
        }
        return Boolean.valueOf(false);
    }

    /**
     * Renewal is allowed only when the pay config's payMode is not "0" and the ticket is pending.
     */
    public Boolean isUpdateAllowed() {
        if (!this.appSettings.getPayConfig().payMode.equals("0") && ticket.getState().equals(Ticket.STATE_PENDING)) {
            return Boolean.valueOf(true);
        }
        return Boolean.valueOf(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("Place", "requestCode<>" + requestCode);
        Log.i("Place", "resultCode<>" + resultCode);
        // Editing (2), renewal (3) and market payment (4) close this screen only when they return
        // RESULT_OK; other results keep it open.
        if ((requestCode == 2 || requestCode == 3 || requestCode == 4) && resultCode == RESULT_OK)
            finish();
        // Web payment (5) closes this screen whatever result comes back.
        if (requestCode == 5)
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Set first because prefs, the direction helper, the translator and the view code all use
        // it.
        context = this;
        prefs = new AppPreferences(context);
        layoutDirection = new RtlHelper(context);
        layoutDirection.setDirection(prefs.getString("pref_direction", RtlHelper.DIRECTION_RTL));
        // Parses the stored settings string, or the built-in default JSON when none is stored yet;
        // rules below parses the same string.
        appSettings = new AppSettings(prefs.getString("pref_setting", "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        rules = new SettingsLoader(prefs.getString("pref_setting", "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        // Language comes from the pref_language preference, defaulting to 1 when it is unset.
        this.translator = new com.mr2app.multilan.Translator(this, this.prefs.getInt("pref_language", 1));

        // Window.setStatusBarColor exists only from Lollipop on, so older devices keep their
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + appSettings.getColor(appSettings.ACT_BG)));
        }
        // The decor view direction follows the same preference and RTL default used for the back
        // glyph in initViews.
        if (prefs.getString("pref_direction", RtlHelper.DIRECTION_RTL).equals(RtlHelper.DIRECTION_RTL))
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        else
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        setContentView(R.layout.act_mainads);
        // Must run after setContentView so that the inflated view tree exists to be translated.
        this.translator.translateView(getWindow().getDecorView().getRootView());

        try {
            // A JSONException here is only logged, and ticket stays null.
            ticket = TicketParser.parse(getIntent().getExtras().getString(jsonTicketsKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // An empty stored login string fails to parse; the exception is only logged and
            // loginInfo stays null.
            loginInfo = new CustomerMeta(new JSONObject(prefs.getString("pref_info_login", "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Views must be bound before fillData, setListeners and applyColors touch them.
        initViews();
        fillData();
        setListeners();
        applyColors();
    }
}
