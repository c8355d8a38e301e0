/*
 * Shows a two-button confirmation dialog in the app typeface and passes the user's choice to a
 * ConfirmListener. The constructor only stores the texts and the listener. onCreate inflates the
 * layout, fills in the four views and only then wires the buttons, because bindButtons needs the
 * view fields it sets. Each button calls the listener first and then dismisses the dialog.
 */
package com.mivanix.tickets.Module_Register.model;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.prefs.AppPreferences;

public class ConfirmDialog extends Dialog {
    public Activity activity;
    TextView titleView;
    TextView textView;
    TextView okView;
    TextView cancelView;
    Typeface typeface;
    private ConfirmListener listener;
    String title, text, okText, cancelText;

    public ConfirmDialog(Activity a, ConfirmListener listener, String title, String text, String okText, String cancelText) {
        super(a);
        this.activity = a;
        // Read once here and applied to all four text views in onCreate.
        this.typeface = AppPreferences.getTypeface(activity);
        new AppSettings(new AppPreferences(this.activity).getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        this.listener = listener;
        this.title = title;
        this.text = text;
        this.okText = okText;
        this.cancelText = cancelText;
    }


    /**
     * Must run after the view lookups in onCreate; before that okView and cancelView are null.
     */
    void bindButtons()
    {
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs while the dialog is still showing; dismiss follows it.
                listener.onConfirm();
                dismiss();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this order
        // cannot be swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_alert);

        titleView = (TextView) findViewById(R.id.dlg_alert_title);
        titleView.setTypeface(this.typeface);
        titleView.setText(title);

        textView = (TextView) findViewById(R.id.dlg_alert_text);
        textView.setTypeface(this.typeface);
        textView.setText(text);

        okView = (TextView) findViewById(R.id.dlg_alert_ok);
        okView.setTypeface(this.typeface);
        okView.setText(okText);

        cancelView = (TextView) findViewById(R.id.dlg_alert_cancle);
        cancelView.setTypeface(this.typeface);
        cancelView.setText(cancelText);

        bindButtons();

        // Only outside taps are blocked; the back key can still cancel the dialog, and then
        // neither listener method is called.
        setCanceledOnTouchOutside(false);

    }

    public interface ConfirmListener
    {
        void onConfirm();
        void onCancel();
    }
}
