/*
 * Dialog that offers to call or text a phone number given at construction, and reports the choice
 * or a cancel through CallChoiceListener. onCreateView styles the rows with the app text font and
 * an icon font and wires the three click handlers; onStart then stretches the window to full
 * width.
 */
package com.mivanix.tickets.fragments;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mivanix.tickets.R;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.prefs.AppPreferences;

@SuppressLint("ValidFragment")
public class CallChoiceDialog extends DialogFragment {
    /**
     * Receives the user's choice; the three click handlers call it directly, so it must be set
     * through the two-argument constructor.
     */
    public CallChoiceListener listener;
    String number;
    AppPreferences prefs;
    Typeface textTypeface, iconTypeface;
    TextView callIcon, callText, smsIcon, smsText;
    RelativeLayout callRow, smsRow;

    public CallChoiceDialog(CallChoiceListener listener, String number) {
        this.listener = listener;
        this.number = number;
    }

    /**
     * For the framework, which rebuilds a fragment after a recreate; the host drops it.
     */
    public CallChoiceDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_choice_call, container, false);
        // Drops the dialog's title bar; window features have to be requested before the dialog's
        // content is installed, which happens after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        prefs=new AppPreferences(getContext());
        textTypeface = AppPreferences.getTypeface(getActivity());
        // Icon font from the app assets, applied to the two icon views so their text renders as
        // glyphs.
        iconTypeface = Typeface.createFromAsset(getActivity().getAssets(), "font/fontawesome-webfont.ttf");
        TextView title = (TextView) rootView.findViewById(R.id.frg_choice_call_txt_title);
        title.setTypeface(textTypeface);
        String json = prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}");
        AppSettings appSettings = new AppSettings(json);
        callText = (TextView) rootView.findViewById(R.id.frg_choice_call_txtcall);
        callText.setTypeface(textTypeface);
        // Row label is a fixed prefix followed directly by the number; the space between them is
        // the one already at the end of the prefix.
        callText.setText(String.format("%s%s", "تماس ", number));
        callIcon = (TextView) rootView.findViewById(R.id.frg_choice_call_iccall);
        callIcon.setTypeface(iconTypeface);

        smsText = (TextView) rootView.findViewById(R.id.frg_choice_call_txtsms);
        smsText.setTypeface(textTypeface);
        smsText.setText(String.format("%s%s", "پیامک ", number));
        smsIcon = (TextView) rootView.findViewById(R.id.frg_choice_call_icsms);
        smsIcon.setTypeface(iconTypeface);
        callRow = (RelativeLayout) rootView.findViewById(R.id.frg_choice_call_rlcall);
        smsRow = (RelativeLayout) rootView.findViewById(R.id.frg_choice_call_rlsms);
        TextView backBtn = (TextView) rootView.findViewById(R.id.frg_choice_call_txt_cancle);
        backBtn.setTypeface(textTypeface);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog first and then tells the listener; the call and SMS
                // rows do the reverse, handing over the number before closing.
                getDialog().cancel();
                listener.onCancel();
            }
        });
        smsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSms(number);
                getDialog().cancel();

            }
        });
        callRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCall(number);
                getDialog().cancel();

            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is shown inside a layout rather than as a dialog,
        // and then there is no window to size.
        if (getDialog() == null)
            return;
        int dialogWidth = WindowManager.LayoutParams.MATCH_PARENT;
        int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        // Runs after super.onStart(), which shows the dialog, so this full width and content
        // height replace the window's default size.
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    /**
     * One of these methods is called for each tap on the call row, the SMS row or the cancel text.
     */
    public interface CallChoiceListener {
        void onCancel();

        void onCall(String number);

        void onSms(String number);
    }


}
