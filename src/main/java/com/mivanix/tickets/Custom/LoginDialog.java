/*
 * Collects a phone number in a dialog, logs the user in over the network and stores the login data
 * in preferences. A TextWatcher keeps phone in step with the field. The button requires 11
 * characters, then a CheckRegisterTask asks whether the number is registered. Registered numbers
 * take a numeric code from that answer and go through loginRegistered, which picks one of two
 * login endpoints by a feature flag. Other numbers go through the customer check in
 * loginUnregistered. Each path shows a LoadingDialog and reports success or a translated error to
 * the LoginListener, passing that dialog along.
 */
package com.mivanix.tickets.Custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.mivanix.tickets.R;
import com.mivanix.tickets.Module_Register.CheckRegisterTask;
import com.mivanix.tickets.Module_Register.api.RegisterUrls;
import com.mivanix.tickets.Module_Register.model.SmsSettings;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.flags.FeatureCheck;
import com.mivanix.tickets.prefs.AppPreferences;
import com.mivanix.tickets.submit.ApiUrls;
import com.mivanix.tickets.submit.PostTask;
import com.mr2app.multilan.Translator;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog extends Dialog  {
    /**
     * Called from the network callbacks. After onLoginSuccess this dialog calls its own dismiss().
     * showError leaves the login dialog open so the user can try again.
     */
    private LoginListener listener;
    public interface LoginListener {
        /**
         * The LoadingDialog passed in is either the one the login method created or the one handed
         * to an onErrorWithDialog callback.
         */
        void onLoginSuccess(String phoneNumber, LoadingDialog progressDialog);
        void showError(String errorText, LoadingDialog progressDialog);
    }
    /**
     * Filled from the register check's rand value and sent as the password by loginRegistered; it
     * stays empty for unregistered numbers.
     */
    String passcode ="";
    /**
     * Replaced by a new LoadingDialog on each login attempt. Callbacks read this field, so it
     * refers to the latest attempt.
     */
    LoadingDialog progressDialog;
    public LoginDialog(Activity a, LoginListener listener) {
        super(a);
        this.activity = a;
        this.typeface= AppPreferences.getTypeface(a);
        this.prefs= new AppPreferences(activity);
        this.translator=new Translator(activity,prefs.getInt("pref_language",1));
        this.listener=listener;
        // The JSON literal is the default argument for pref_setting and supplies the ACT_BG and
        // ACT_TEXT colours used in onCreate.
        this.settings = new AppSettings(prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        this.rtl= new RtlHelper(activity);
    }
    public Activity activity;
    Typeface  typeface;
    AppPreferences prefs;
    Translator translator;
    /**
     * Kept equal to the field text by the TextWatcher in onCreate. The button check and every
     * request read this string, not the view.
     */
    String phone="";

    AppSettings settings;
    AppCompatEditText phoneInput;
    Button loginButton;
    RtlHelper rtl;

    /**
     * Must run after onCreate has looked up loginButton and phoneInput.
     */
    void bindLoginButton(){
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Length is counted after trimming. " 01234567890 " passes with 11 characters,
                // while a 10-character entry shows a toast of the translated hint plus the "is not
                // correct" text and sends nothing.
                if(phone.trim().length()!=11){
                    Toast.makeText(activity, String.format("%s %s",translator.translate(phoneInput.getHint().toString()),translator.translate(activity.getResources().getString(R.string.is_not_correct))), Toast.LENGTH_SHORT).show();
                }else {
                    // Registered numbers log in with the code returned by the check, others via the customer check
                    new CheckRegisterTask(activity,new CheckRegisterTask.CheckRegisterCallback(){

                        @Override
                        public void onResult(String json) {
                            try {
                                // Expects a body shaped like
                                // {"result":{"is_register":...,"rand":...}}. A missing key or a
                                // non-JSON body lands in the catch below.
                                JSONObject jo=new JSONObject(json).getJSONObject("result");
                                isRegistered=jo.getBoolean("is_register");
                                if(isRegistered){
                                    // getInt also accepts a numeric string, so a rand of 4821
                                    // becomes the passcode "4821".
                                    passcode=String.valueOf(jo.getInt("rand"));
                                    loginRegistered();
                                }else{
                                    loginUnregistered();
                                }
                            } catch (JSONException e) {
                               e.printStackTrace();
                                // If this fails before any login attempt has been made,
                                // progressDialog is still null when passed here.
                                listener.showError(translator.translate(activity.getResources().getString(R.string.error_parsjson)),progressDialog);
                            }
                        }
                    },phone).show();
                }
            }
        });
    }

    /**
     * Written and read only inside the register-check callback.
     */
    Boolean isRegistered=false;


    /**
     * Sends phone and the passcode from the register check. With the F-register flag on, it posts
     * to the register-module login URL; otherwise it posts to the general login URL, whose
     * response has a different shape.
     */
    private void loginRegistered(){
        progressDialog= new LoadingDialog(activity);
        progressDialog.setMessage(activity.getResources().getString(R.string.plase));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        if(FeatureCheck.isFeatureEnabled("F-register")) {
            PostTask loginCustomerTask = new PostTask(activity, RegisterUrls.getLoginRegisterFormUrl(),
                    RegisterUrls.buildLoginParams(phone, passcode), false);
            loginCustomerTask.listener = new PostTask.Listener() {
                @Override
                public void onResultWithDialog(String result, int status_code, LoadingDialog progressDialog) {
                    // This progressDialog is the parameter supplied by PostTask, which shadows the
                    // field of the same name.
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(String result, int status_code) {
                    try {
                        JSONObject jo = null;

                        jo = new JSONObject(result);
                        // In this response an error value of 1 means success, -2 means an invalid
                        // user and -3 an invalid password. Any other value is reported as a server
                        // error.
                        if(jo.getInt("error")==1) {
                            JSONObject customer= jo.getJSONObject("customer");
                            // The typed phone becomes the customer's username. id, username and
                            // email are then copied to the top level, so a customer without an
                            // email throws and is reported as a server error.
                            customer.put("username",phone);
                            jo.remove("customer");
                            jo.put("customer",customer);
                            jo.put("id",customer.getString("id"));
                            jo.put("username",customer.getString("username"));
                            jo.put("email",customer.getString("email"));
                            // pref_info_login holds the whole edited response, and pref_userlogin
                            // holds the typed phone.
                            prefs.putString("pref_info_login", jo.toString());
                            prefs.putString("pref_userlogin", phone);

                            listener.onLoginSuccess(phone, progressDialog);
                            // Closes only the login dialog; the progress dialog goes to the
                            // listener with the success call.
                            dismiss();
                        }else if(jo.getInt("error")==-2){
                            listener.showError(translator.translate(activity.getResources().getString(R.string.alarm_async_LoginCustomer_ivalid_user)),progressDialog);

                        }else if(jo.getInt("error")==-3){
                            listener.showError(translator.translate(activity.getResources().getString(R.string.alarm_async_LoginCustomer_invalid_pass)),progressDialog);

                        }else{
                            listener.showError(translator.translate(activity.getResources().getString(R.string.server_error)),progressDialog);
                        }


                    }catch (Exception ex){
                        // Any missing key, such as customer or id, also ends up here.
                        listener.showError(translator.translate(activity.getResources().getString(R.string.server_error)),progressDialog);
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onError(Exception ex, int id_request) {
                    // Uses the progressDialog field, because this callback receives no dialog
                    // argument.
                    listener.showError(translator.translate(activity.getResources().getString(R.string.ErrorConnection)),progressDialog);
                }

                @Override
                public void onErrorWithDialog(Exception ex, int id_request, LoadingDialog progressDialog) {
                    // The dialog is dismissed first, then still passed to showError.
                    progressDialog.dismiss();
                    listener.showError(translator.translate(activity.getResources().getString(R.string.ErrorConnection)),progressDialog);
                }
            };
            loginCustomerTask.execute();
        }else {
            PostTask loginCustomerTask = new PostTask(activity, ApiUrls.getLoginUrl(),
                    ApiUrls.buildLoginParams(phone, passcode), false);
            loginCustomerTask.listener = new PostTask.Listener() {
                @Override
                public void onResultWithDialog(String result, int status_code, LoadingDialog progressDialog) {
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(String result, int status_code) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        // Reshapes the general login response into the customer/meta layout the
                        // other paths store: the same user object goes under both keys, with
                        // user_login copied from username.
                        JSONObject loginInfo= new JSONObject();
                        if (jo.getInt("error") == 1) {
                            JSONObject user = jo.getJSONObject("user");
                            user.put("user_login", user.getString("username"));
                            loginInfo.put("customer",user);
                            loginInfo.put("meta",user);
                            prefs.putString("pref_info_login", loginInfo.toString());
                            prefs.putString("pref_userlogin", phone);

                            listener.onLoginSuccess(phone,progressDialog);
                            dismiss();
                        } else if (jo.getInt("error") == 0) {
                            listener.showError(translator.translate(activity.getResources().getString(R.string.act_login_str_ResultApi_0)),progressDialog);

                        } else {
                            listener.showError(translator.translate(activity.getResources().getString(R.string.internet_error)) + "\n" + translator.translate(activity.getResources().getString(R.string.ErrorServer)),progressDialog);

                        }

                    } catch (Exception ex) {
                        listener.showError(translator.translate(activity.getResources().getString(R.string.internet_error)) + "\n" + translator.translate(activity.getResources().getString(R.string.ErrorServer)),progressDialog);
                        ex.printStackTrace();

                    }

                }

                @Override
                public void onError(Exception ex, int id_request) {
                    listener.showError(translator.translate(activity.getResources().getString(R.string.internet_error)) + "\n" + translator.translate(activity.getResources().getString(R.string.ErrorServer))
                            ,progressDialog);
                    ex.printStackTrace();

                }

                @Override
                public void onErrorWithDialog(Exception ex, int id_request, LoadingDialog progressDialog) {
                    progressDialog.dismiss();
                    // Reports a connection error, while onError above reports a server error.
                    listener.showError(translator.translate(activity.getResources().getString(R.string.internet_error)) + "\n" + translator.translate(activity.getResources().getString(R.string.ErrorConnection)),progressDialog);
                    ex.printStackTrace();
                }
            };
            loginCustomerTask.execute();
        }

    }
    /**
     * Used when the register check says the number is not registered. It posts only the phone to
     * the customer check URL and needs no passcode.
     */
    private void loginUnregistered(){
        progressDialog= new LoadingDialog(activity);
        progressDialog.setMessage(activity.getResources().getString(R.string.plase));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        PostTask customerCheckTask = new PostTask(activity, ApiUrls.getCustomerCheckUrl(),
                ApiUrls.buildCustomerCheckParams(phone), false);
        customerCheckTask.listener = new PostTask.Listener() {
            @Override
            public void onErrorWithDialog(Exception ex, int id_request, LoadingDialog progressDialog) {
                progressDialog.dismiss();
                ex.printStackTrace();
            }
            @Override
            public void onResultWithDialog(String result, int status_code, LoadingDialog progressDialog) {
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(String result, int status_code) {
                try {
                    JSONObject jo=null;

                    jo=new JSONObject(result);
                    // Status is read from the nested result object: 1 logs in, -1 shows the
                    // server's own msg translated, and anything else shows the generic error.
                    JSONObject jr=jo.getJSONObject("result");
                    JSONObject loginInfo= new JSONObject();
                    if (jr.getInt("status") == 1) {
                        JSONObject user = jr.getJSONObject("user");
                        user.put("user_login", user.getString("username"));
                        // The pass entry is removed before the user object is stored in
                        // preferences.
                        user.remove("pass");
                        loginInfo.put("customer",user);
                        loginInfo.put("meta",user);

                        prefs.putString("pref_info_login", loginInfo.toString());
                        // The stored name is the server's username, while the listener still
                        // receives the typed phone.
                        prefs.putString("pref_userlogin", user.getString("username"));

                        listener.onLoginSuccess(phone,progressDialog);
                        dismiss();
                    }else if (jr.getInt("status") == -1) {
                        listener.showError(translator.translate(jr.getString("msg")),progressDialog);
                    } else {

                        listener.showError(translator.translate(activity.getResources().getString(R.string.internet_error)) + "\n" + translator.translate(activity.getResources().getString(R.string.ErrorServer)),progressDialog);

                    }
                }catch (Exception ex){
                    Log.i("Place","error<>"+ex.getMessage());
                    listener.showError(translator.translate(activity.getResources().getString(R.string.internet_error)) + "\n" + translator.translate(activity.getResources().getString(R.string.ErrorServer)),progressDialog);
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(Exception ex, int id_request) {
                // Reports a connection error through the latest progressDialog.
                listener.showError(translator.translate(activity.getResources().getString(R.string.internet_error)) + "\n" + translator.translate(activity.getResources().getString(R.string.ErrorConnection)),progressDialog);
                ex.printStackTrace();
            }
        };
        customerCheckTask.execute();
    }
    /**
     * Runs on first show. The field lookups must come before bindLoginButton, which uses
     * loginButton.
     */
    @Override
    @SuppressLint("RestrictedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_login);

        // This local translator only translates the layout; the constructor's translator handles
        // the messages.
        Translator translator= new Translator(this.activity, prefs.getInt("pref_language",1));
        translator.translateView(getWindow().getDecorView().getRootView());



        phoneInput = findViewById(R.id.dlg_login_edt_mail);
        loginButton = findViewById(R.id.dlg_login);


        if (rtl.isRtl()) {
            phoneInput.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            phoneInput.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        SmsSettings smsSettings = new SmsSettings(this.prefs.getString("pref_register_frm",""));
        phoneInput.setHint(smsSettings.getLoginFieldLabel(activity));
        // The input type also comes from the registration form settings, but the 11-character
        // check applies whatever the type.
        phoneInput.setInputType(smsSettings.getLoginFieldType());
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change, including deletions, so phone tracks the field contents.
                phone=s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Stored colours are bare hex, so "#" is prepended for parseColor.
        loginButton.setBackgroundColor(Color.parseColor("#"+settings.getColor(AppSettings.ACT_BG)));
        loginButton.setTextColor(Color.parseColor("#"+settings.getColor(AppSettings.ACT_TEXT)));

        loginButton.setTypeface(typeface);

        phoneInput.setTypeface(typeface);
        bindLoginButton();


        // Taps outside are ignored; the back key can still cancel the dialog.
        setCanceledOnTouchOutside(false);

    }
}
