package com.mivanix.tickets.Module_Register;

import android.app.Activity;
import android.widget.Toast;

import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Module_Register.api.RegisterUrls;
import com.mivanix.tickets.R;
import com.mivanix.tickets.prefs.AppPreferences;
import com.mivanix.tickets.submit.PostTask;
import com.mr2app.multilan.Translator;

/**
 * Asks the site whether a phone number is registered (register_sms) while a loading dialog is
 * up. show() starts the request; the reply JSON {"result":{"is_register","rand"}} goes to the
 * callback after the dialog closes. A network error only closes the dialog and shows a toast.
 */
public class CheckRegisterTask extends LoadingDialog {

    public interface CheckRegisterCallback {
        void onResult(String json);
    }

    private CheckRegisterCallback callback;
    private String phone;

    public CheckRegisterTask(Activity a, CheckRegisterCallback callback, String phone) {
        super(a);
        this.callback = callback;
        this.phone = phone;
        setMessage(a.getResources().getString(R.string.plase));
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        super.show();
        PostTask task = new PostTask(activity, RegisterUrls.getRegisterSmsUrl(), RegisterUrls.buildMobileParams(phone), false);
        task.listener = new PostTask.Listener() {
            @Override
            public void onSuccess(String result, int code) {
                dismiss();
                callback.onResult(result);
            }

            @Override
            public void onError(Exception ex, int code) {
                dismiss();
                Translator translator = new Translator(activity, new AppPreferences(activity).getInt("pref_language", 1));
                Toast.makeText(activity, translator.translate(activity.getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onErrorWithDialog(Exception ex, int code, LoadingDialog dialog) {

            }

            @Override
            public void onResultWithDialog(String result, int code, LoadingDialog dialog) {

            }
        };
        task.execute();
    }
}
