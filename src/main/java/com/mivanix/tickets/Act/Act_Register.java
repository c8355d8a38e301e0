/*
 * Collects a user name, e-mail and password, checks them in that order and posts them to the
 * register URL through PostTask. Only the dialog callbacks of the task's listener act; the plain
 * onSuccess and onError are left empty. The dialog callbacks dismiss the loading dialog and then
 * either close the screen with result 9002, show the server's translated "msg", or show a fixed
 * translated message when the reply cannot be read or the connection fails.
 */
package com.mivanix.tickets.Act;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Module_Register.model.FormField;
import com.mivanix.tickets.R;
import com.mivanix.tickets.prefs.AppPreferences;
import com.mivanix.tickets.submit.ApiUrls;
import com.mivanix.tickets.submit.PostTask;
import com.mr2app.multilan.Translator;

import org.json.JSONObject;

/**
 * Register with user name, e-mail and password (the site without F-register); success returns
 * result code 9002 to Act_Login.
 */
public class Act_Register extends AppCompatActivity {

    /**
     * Bound in onCreate after setContentView; the click listener reads them again on every tap.
     */
    EditText usernameEdit, mailEdit, passEdit;
    Button registerButton;
    Translator translator;

    void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register);
        // The language index comes from the "pref_language" preference, 1 when unset; the same
        // translator turns every toast text below.
        translator = new Translator(this, new AppPreferences(this).getInt("pref_language", 1));
        translator.translateView(getWindow().getDecorView().getRootView());
        usernameEdit = findViewById(R.id.act_register_edt_username);
        mailEdit = findViewById(R.id.act_register_edt_mail);
        passEdit = findViewById(R.id.act_register_edt_pas);
        registerButton = findViewById(R.id.act_register_btn_register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // User name and e-mail are trimmed, so "  " counts as empty, while the password is
                // taken as typed and only an exactly empty one is refused.
                String user = usernameEdit.getText().toString().trim();
                String mail = mailEdit.getText().toString().trim();
                String pass = passEdit.getText().toString();
                // Only the first failing check is reported; register runs only when all three
                // pass.
                if (user.equals("")) {
                    toast(translator.translate(getResources().getString(R.string.act_login_edt_username_isnull)));
                } else if (!FormField.isValidEmail(mail)) {
                    // The message is built from the e-mail field's hint plus the translated "is
                    // not correct" text, so it names the field as the user sees it.
                    toast(String.format("%s %s", mailEdit.getHint(), translator.translate(getResources().getString(R.string.is_not_correct))));
                } else if (pass.equals("")) {
                    toast(translator.translate(getResources().getString(R.string.act_login_edt_pas_isnull)));
                } else {
                    register(user, mail, pass);
                }
            }
        });
    }

    private void register(String user, String mail, String pass) {
        // The params come from ApiUrls.buildRegisterParams with the three checked values.
        PostTask task = new PostTask(this, ApiUrls.getRegisterUrl(), ApiUrls.buildRegisterParams(user, mail, pass), Boolean.TRUE);
        task.listener = new PostTask.Listener() {
            @Override
            public void onSuccess(String result, int request) {
            }

            @Override
            public void onError(Exception error, int request) {
            }

            @Override
            public void onErrorWithDialog(Exception error, int request, LoadingDialog loadingDialog) {
                // The dialog is dismissed before any message, on both the failure and the result
                // path.
                loadingDialog.dismiss();
                toast(translator.translate(getResources().getString(R.string.ErrorConnection)));
            }

            @Override
            public void onResultWithDialog(String result, int request, LoadingDialog loadingDialog) {
                loadingDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(result);
                    // Success is read as "error" equal to 1; any other number falls to the
                    // server's own message, and a missing or non-numeric "error" throws into the
                    // catch below.
                    if (json.getInt("error") == 1) {
                        toast(translator.translate(getResources().getString(R.string.register_done)));
                        // The result code is set before finish so the opener receives 9002.
                        setResult(9002);
                        finish();
                    } else {
                        toast(translator.translate(json.optString("msg")));
                    }
                } catch (Exception ex) {
                    // Also catches reply text that is not a JSON object at all.
                    toast(translator.translate(getResources().getString(R.string.server_error)));
                }
            }
        };
        task.execute();
    }
}
