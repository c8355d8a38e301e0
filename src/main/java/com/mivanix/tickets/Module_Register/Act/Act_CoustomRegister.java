/*
 * Builds a registration form at run time from a field list the server sends, then posts the typed
 * values back. onCreate translates the layout, wires the button and calls loadForm. loadForm
 * fetches the form, keeps the fields that are both active and marked for registration, and adds
 * one EditText for each. register checks each value and sends them all in one encoded request. The
 * lists fields and edits are filled together, so index i in one matches index i in the other, and
 * register relies on that pairing.
 */
package com.mivanix.tickets.Module_Register.Act;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Module_Register.api.RegisterUrls;
import com.mivanix.tickets.Module_Register.api.UrlFetchTask;
import com.mivanix.tickets.Module_Register.model.FormField;
import com.mivanix.tickets.R;
import com.mivanix.tickets.prefs.AppPreferences;
import com.mivanix.tickets.submit.PostTask;
import com.mr2app.multilan.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Register with the fields of the site's register form (F-register); success returns result
 * code 9002 to Act_Login.
 */
public class Act_CoustomRegister extends AppCompatActivity {

    LinearLayout fieldsLayout;
    Button registerButton;
    Translator translator;
    /**
     * Parallel to edits: the field at index i describes the EditText at index i. Both lists grow
     * only in loadForm.
     */
    List<FormField> fields = new ArrayList<>();
    List<EditText> edits = new ArrayList<>();

    void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_coustomregister);
        translator = new Translator(this, new AppPreferences(this).getInt("pref_language", 1));
        translator.translateView(getWindow().getDecorView().getRootView());
        fieldsLayout = findViewById(R.id.act_coustomregister_ln_fields);
        registerButton = findViewById(R.id.act_coustomregister_btn_register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        loadForm();
    }

    /**
     * Only the dialog variants of the callbacks act here; the plain onSuccess and onError are left
     * empty.
     */
    private void loadForm() {
        UrlFetchTask task = new UrlFetchTask(this, RegisterUrls.getRegisterFormUrl(), Boolean.TRUE);
        task.setListener(new UrlFetchTask.ResponseListener() {
            @Override
            public void onSuccess(String response, int code) {
            }

            @Override
            public void onError(Exception e, int code) {
            }

            @Override
            public void onErrorWithDialog(Exception e, int code, LoadingDialog loadingDialog) {
                loadingDialog.dismiss();
                toast(translator.translate(getResources().getString(R.string.ErrorConnection)));
            }

            @Override
            public void onSuccessWithDialog(String response, int code, LoadingDialog loadingDialog) {
                loadingDialog.dismiss();
                try {
                    // The form sits under "register_form". A missing key or a malformed reply
                    // jumps to the catch and shows server_error before any field is added.
                    List<FormField> form = FormField.parseFields(new JSONObject(response).getJSONArray("register_form"));
                    // Sorted in FormField's own order, which fixes the order of the inputs on
                    // screen.
                    Collections.sort(form);
                    for (FormField field : form) {
                        // Both flags must be the string "1". A field that is inactive or hidden
                        // from registration gets no input and is never sent.
                        if (field.getActive().equals("1") && field.getDisplayRegister().equals("1")) {
                            EditText edit = new EditText(Act_CoustomRegister.this);
                            edit.setHint(translator.translate(field.getTitle()));
                            edit.setInputType(FormField.toInputType(field.getType()));
                            // The server's default value is pre-filled, so a field the user never
                            // touches still sends it.
                            edit.setText(field.getDefaultValue());
                            fieldsLayout.addView(edit);
                            fields.add(field);
                            edits.add(edit);
                        }
                    }
                } catch (JSONException e) {
                    toast(translator.translate(getResources().getString(R.string.server_error)));
                }
            }
        });
        task.execute();
    }

    /**
     * Checks the fields in screen order and stops at the first bad one, so nothing is sent until
     * every field passes.
     */
    private void register() {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < fields.size(); i++) {
                FormField field = fields.get(i);
                String value = edits.get(i).getText().toString();
                // A value of only whitespace counts as empty. For example, "   " in a required
                // field fails; in an optional field it passes and is sent as typed, spaces
                // included.
                boolean empty = value.trim().equals("");
                // The email check runs on the trimmed value, while the phone check and the sent
                // body use the value as typed.
                if ((empty && field.getRequired().equals("1"))
                        || (!empty && field.getValidate().equals(FormField.typeEmail) && !FormField.isValidEmail(value.trim()))
                        || (!empty && field.getValidate().equals(FormField.typePhone) && !FormField.isValidPhone(value))) {
                    // The message starts with the input's hint, which is the translated field
                    // title.
                    toast(String.format("%s %s", edits.get(i).getHint(), translator.translate(getResources().getString(R.string.is_not_correct))));
                    return;
                }
                body.put(field.getName(), value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Here too only the dialog callbacks do any work.
        PostTask task = new PostTask(this, RegisterUrls.getRegisterUrl(), RegisterUrls.buildEncodedParams(body), Boolean.TRUE);
        task.listener = new PostTask.Listener() {
            @Override
            public void onSuccess(String result, int request) {
            }

            @Override
            public void onError(Exception error, int request) {
            }

            @Override
            public void onErrorWithDialog(Exception error, int request, LoadingDialog loadingDialog) {
                loadingDialog.dismiss();
                toast(translator.translate(getResources().getString(R.string.ErrorConnection)));
            }

            @Override
            public void onResultWithDialog(String result, int request, LoadingDialog loadingDialog) {
                loadingDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(result);
                    // The server's msg is shown whatever the outcome; an absent msg gives an empty
                    // string to translate.
                    toast(translator.translate(json.optString("msg")));
                    // Only an error value of 1 returns 9002 and closes the screen. Any other value
                    // leaves the user on the form, and a missing error field throws into the
                    // server_error toast.
                    if (json.getInt("error") == 1) {
                        setResult(9002);
                        finish();
                    }
                } catch (JSONException ex) {
                    toast(translator.translate(getResources().getString(R.string.server_error)));
                }
            }
        };
        task.execute();
    }
}
