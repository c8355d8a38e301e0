/*
 * Shows a title-less dialog with one text field and a submit button for a forgotten password,
 * coloured from the stored app settings. The constructor loads the typeface, preferences, settings
 * and RTL helper. onCreate runs when the dialog is first shown: it inflates and translates the
 * layout, then sets text direction, hint, colours and the click handler. A submit hands the typed
 * text and this dialog to the SubmitListener, and the dialog does not close itself.
 */
package com.mivanix.tickets.Custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatEditText;

import com.mivanix.tickets.R;
import com.mivanix.tickets.Module_Register.model.SmsSettings;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.prefs.AppPreferences;
import com.mr2app.multilan.Translator;

public class ForgetPasswordDialog extends Dialog  {
    /**
     * Called on every button press with no null check, so a non-null listener must be supplied.
     */
    private SubmitListener listener;

    public interface SubmitListener{
        void onSubmit(String email, ForgetPasswordDialog dialog);
    }

    public ForgetPasswordDialog(Activity a , SubmitListener listener) {
        super(a);
        this.activity = a;
        this.typeface= AppPreferences.getTypeface(a);
        this.prefs= new AppPreferences(activity);
        this.listener=listener;
        // The long JSON literal is the second, default argument to getString; it carries colours
        // such as clr_act_bg ce3b3c used by onCreate.
        this.settings = new AppSettings(prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        this.rtl= new RtlHelper(activity);
    }
    public Activity activity;
    Typeface  typeface;
    AppPreferences prefs;
    AppSettings settings;
    RtlHelper rtl;


    AppCompatEditText emailInput;
    Button submitButton;



    /**
     * Must run after onCreate has looked up submitButton. The text is read at click time, so an
     * empty field submits an empty string.
     */
    void bindSubmit(){
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSubmit(emailInput.getText().toString(),
                        ForgetPasswordDialog.this);
            }
        });
    }

    @Override
    @SuppressLint("RestrictedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_forget_password);

        Translator translator= new Translator(this.activity, prefs.getInt("pref_language",1));
        // Runs after setContentView so the inflated views exist to be translated.
        translator.translateView(getWindow().getDecorView().getRootView());



        emailInput = findViewById(R.id.dlg_forget_edt_mail);
        submitButton = findViewById(R.id.dlg_forget_btnforget);

        if (rtl.isRtl()) {
            emailInput.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            emailInput.setTextDirection(View.TEXT_DIRECTION_LTR);
        }

        SmsSettings smsSettings = new SmsSettings(this.prefs.getString("pref_register_frm",""));

        emailInput.setHint(smsSettings.getLoginFieldLabel(activity));
        // Colours are stored as bare hex such as ce3b3c, so "#" is prepended for parseColor. The
        // support tint call is the restricted API that the annotation allows.
        emailInput.setSupportBackgroundTintList(
                ColorStateList.valueOf(Color.parseColor("#"+settings.getColor(AppSettings.ACT_BG))));
        emailInput.setHintTextColor(
                ColorStateList.valueOf(Color.parseColor("#"+settings.getColor(AppSettings.ACT_BG))));

        submitButton.setBackgroundColor(Color.parseColor("#"+settings.getColor(AppSettings.ACT_BG)));
        submitButton.setTextColor(Color.parseColor("#"+settings.getColor(AppSettings.ACT_TEXT)));

        submitButton.setTypeface(typeface);

        emailInput.setTypeface(typeface);
        bindSubmit();

        // Only taps outside are ignored; the back key can still cancel the dialog.
        setCanceledOnTouchOutside(false);

    }
}
