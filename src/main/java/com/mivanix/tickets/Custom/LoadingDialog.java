/*
 * Shows a modal, title-less dialog with a running progress indicator and a translated message, set
 * right-to-left or left-to-right by RtlHelper. Call setMessage before show(), because onCreate
 * reads the message only once, when the dialog is first shown.
 */
package com.mivanix.tickets.Custom;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.prefs.AppPreferences;
import com.mr2app.multilan.Translator;
import com.rey.material.widget.ProgressView;

public class LoadingDialog extends Dialog {


    public String message;

    public Activity activity;
    RtlHelper rtl;
    AppPreferences prefs;
    Typeface typeface;

    public LoadingDialog(Activity a) {
        super(a);
        this.activity = a;
        this.rtl = new RtlHelper(activity);
        this.prefs= new AppPreferences(activity);

        this.typeface = AppPreferences.getTypeface(a);
    }

    /**
     * Has no effect on a dialog that is already showing, since the text view is filled only in
     * onCreate.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_async);
        TextView txt = findViewById(R.id.custom_dialog_async_txt);
        ProgressView progressView= findViewById(R.id.custom_dialog_async_pview);
        progressView.start();
        // The language default here is -1, while the other dialogs use 1.
        Translator translator= new Translator(this.activity, prefs.getInt("pref_language",-1));
        txt.setText(translator.translate(message));
        txt.setTypeface(typeface);
        if (rtl.isRtl()) {
            txt.setTextDirection(View.TEXT_DIRECTION_RTL);
        }else{
            txt.setTextDirection(View.TEXT_DIRECTION_LTR);

        }

        setCanceledOnTouchOutside(false);
    }
}
