/*
 * Runs the login screen. It builds and styles its views from stored preferences, wires their
 * listeners, and posts the typed credentials to one of two login endpoints chosen by the
 * "F-register" feature flag. onCreate must set context, prefs, rtlHelper and themeSettings,
 * inflate the layout and create the translator before it calls initViews, bindListeners and
 * applyTheme, because each step reads fields that earlier steps set. A successful login rewrites
 * the server reply into a JSON string saved under "pref_info_login", and the typed identifier is
 * saved under "pref_userlogin". The forgot-password dialog calls either a check-user URL or a
 * reset-password URL, chosen by the SMS settings' enabled flag.
 */
package com.mivanix.tickets.Act;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.mivanix.tickets.Custom.ForgetPasswordDialog;
import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Module_Register.Act.Act_CoustomRegister;
import com.mivanix.tickets.Module_Register.api.RegisterUrls;
import com.mivanix.tickets.Module_Register.model.SmsSettings;
import com.mivanix.tickets.R;
import com.mivanix.tickets.flags.FeatureCheck;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.prefs.AppPreferences;
import com.mivanix.tickets.submit.ApiUrls;
import com.mivanix.tickets.submit.PostTask;
import com.mivanix.tickets.submit.TextLoader;
import com.mr2app.multilan.Translator;

import org.json.JSONObject;

public class Act_Login extends AppCompatActivity {

    /**
     * Set to this activity in onCreate; used as the target for toasts and passed to the
     * plain-login PostTask.
     */
    Context context;
    //layout
    LinearLayout backLayout;
    //imgview
    TextView imgBack, imgLogin;
    //txtview
    TextView barBackText, barLoginText;
    /**
     * Tapping forgetPassText opens the forgot-password dialog; tapping txtRegister opens a
     * registration screen for a result.
     */
    TextView forgetPassText,txtRegister;
    //edt
    EditText mailEdit, passEdit;
    //chbox
    AppCompatCheckBox showPassCheck;
    //btn
    Button loginButton;
    /**
     * Created in onCreate before anything else reads it; supplies language, register form, theme
     * settings and both login prefs, and is written on a successful login.
     */
    AppPreferences prefs;
    /**
     * textTypeface comes from AppPreferences for normal text; iconTypeface is loaded from the
     * bundled FontAwesome asset so the icon TextViews can show glyph strings.
     */
    Typeface textTypeface, iconTypeface;
    Translator translator;
    /**
     * Decides which back-arrow glyph and which checkbox text direction initViews applies.
     */
    RtlHelper rtlHelper;
    /**
     * Parsed from the stored "pref_setting" JSON, or from the default JSON in onCreate; every
     * colour in applyTheme and the status bar colour come from it.
     */
    AppSettings themeSettings;

    /**
     * Needs prefs and rtlHelper to be set already (it dereferences both), and needs setContentView
     * to have run so that findViewById finds the views.
     */
    void initViews() {
        textTypeface = AppPreferences.getTypeface(getBaseContext());
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        //bar:
        backLayout = findViewById(R.id.bar_rl_back);
        LinearLayout l_login = findViewById(R.id.bar_rl_login);

        barBackText = findViewById(R.id.bar_txt_back);
        imgBack = findViewById(R.id.bar_img_back);
        barBackText.setTypeface(textTypeface);
        imgBack.setTypeface(iconTypeface);
        // This glyph is set again in the RTL/LTR branch at the end of the method, so that branch
        // decides the final arrow.
        imgBack.setText(getResources().getString(R.string.font_awesome_back));

        barLoginText = findViewById(R.id.bar_txt_login);
        imgLogin = findViewById(R.id.bar_img_login);
        barLoginText.setTypeface(textTypeface);
        imgLogin.setTypeface(iconTypeface);
        imgLogin.setText(getResources().getString(R.string.font_awesome_pfile));

        forgetPassText = findViewById(R.id.act_login_txt_forgetpas);
        forgetPassText.setTypeface(textTypeface);
        txtRegister = findViewById(R.id.act_login_txt_txtregister);
        txtRegister.setTypeface(textTypeface);
        //chbox
        showPassCheck = findViewById(R.id.act_login_ch_showpas);
        showPassCheck.setTypeface(textTypeface);

        //edt
        mailEdit = findViewById(R.id.act_login_edt_mail);
        mailEdit.setTypeface(textTypeface);
        // The login field's hint comes from the stored register form JSON ("pref_register_frm",
        // default empty string), so the label follows whatever the register settings define.
        SmsSettings smsSettings = new SmsSettings(prefs.getString("pref_register_frm", ""));
        mailEdit.setHint(smsSettings.getLoginFieldLabel(this));
        // Translation runs after the hint is set, so it acts on the field with its final hint;
        // language id 1 is used when no language pref is stored.
        new Translator(Act_Login.this, prefs.getInt("pref_language", 1)).translateView(mailEdit);
        passEdit = findViewById(R.id.act_login_edt_pas);
        passEdit.setTypeface(textTypeface);
        new Translator(Act_Login.this, prefs.getInt("pref_language", 1)).translateView(passEdit);
        loginButton = findViewById(R.id.act_login_btn_login);
        loginButton.setTypeface(textTypeface);
        // The RTL branch keeps the default back glyph, while LTR swaps in the
        // font_awesome_back_ltr glyph; the checkbox text direction follows the same choice.
        if (rtlHelper.isRtl()) {
            imgBack.setText(getResources().getString(R.string.font_awesome_back));
            showPassCheck.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            imgBack.setText(getResources().getString(R.string.font_awesome_back_ltr));
            showPassCheck.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
    }

    /**
     * The register screens are started with request code 9002, but this test checks the result
     * code. Any child that finishes with result code 9002 therefore makes this screen back out as
     * well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 9002) {
            onBackPressed();
        }
    }

    /**
     * Must run after initViews, since every listener is attached to a view found there and the
     * handlers use translator and prefs.
     */
    private void bindListeners() {
        forgetPassText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ForgetPasswordDialog dialog = new ForgetPasswordDialog(Act_Login.this, new ForgetPasswordDialog.SubmitListener() {
                    @Override
                    public void onSubmit(String text, final ForgetPasswordDialog forgetPasswordDialog) {
                        // The SMS settings are re-read from prefs on every submit, so the branch
                        // follows the current stored register form, not the one at screen
                        // creation.
                        SmsSettings settings = new SmsSettings(prefs.getString("pref_register_frm", ""));
                        // Any enabled value other than 1 uses the check-user URL with plain-text
                        // replies; a value of 1 uses the reset-password URL, whose dialog callback
                        // parses JSON.
                        if (settings.isEnabled() != 1) {
                            String url = ApiUrls.getCheckUserUrl(text);
                            TextLoader loader = new TextLoader(Act_Login.this, url, Boolean.TRUE);
                            loader.listener = new TextLoader.Listener() {
                                @Override
                                public void onResult(String result, int request) {

                                }

                                @Override
                                public void onError(Exception error, int request) {
                                    // Network failure without a loading dialog: show a translated
                                    // connection error; the forgot-password dialog stays open so
                                    // the user can retry.
                                    Toast.makeText(Act_Login.this, translator.translate(getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
                                    error.printStackTrace();
                                }

                                @Override
                                public void onResultWithDialog(String result, int request, LoadingDialog loadingDialog) {
                                    loadingDialog.dismiss();
                                    try {

                                        // Replies are trimmed before comparison, so a body of
                                        // "1\n" counts as "1". A reply of "-1" shows one fixed
                                        // message and keeps the dialog open; "1" shows another and
                                        // dismisses it; anything else, e.g. "0", shows the server
                                        // error.
                                        if (result.trim().equals("-1")) {
                                            Toast.makeText(Act_Login.this, translator.translate("نام کاربری صحیح نمی باشد"), Toast.LENGTH_SHORT).show();
                                        } else if (result.trim().equals("1")) {
                                            Toast.makeText(Act_Login.this, translator.translate("ایمیل خود را بررسی نمائید"), Toast.LENGTH_SHORT).show();
                                            forgetPasswordDialog.dismiss();
                                        } else {
                                            Toast.makeText(Act_Login.this, translator.translate(getResources().getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        Toast.makeText(Act_Login.this, translator.translate(getResources().getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onErrorWithDialog(Exception error, int request, LoadingDialog loadingDialog) {
                                    // The loading dialog is dismissed before the toast so the
                                    // error is not hidden behind it.
                                    loadingDialog.dismiss();
                                    Toast.makeText(Act_Login.this, translator.translate(getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
                                    error.printStackTrace();
                                }
                            };
                            loader.execute();
                        } else {
                            String url = ApiUrls.getResetPassUrl(text);
                            TextLoader loader = new TextLoader(Act_Login.this, url, Boolean.TRUE);
                            loader.listener = new TextLoader.Listener() {
                                @Override
                                public void onResult(String result, int request) {
                                    // Plain-text handling mirrors the check-user branch: trimmed
                                    // "-1" and "1" select the two fixed messages, and only "1"
                                    // closes the dialog. These messages are not passed through the
                                    // translator.
                                    try {

                                        if (result.trim().equals("-1")) {
                                            Toast.makeText(Act_Login.this, "شماره همراه صحیح نمی باشد", Toast.LENGTH_SHORT).show();
                                        } else if (result.trim().equals("1")) {
                                            Toast.makeText(Act_Login.this, "رمز عبور پیامک شد.", Toast.LENGTH_SHORT).show();
                                            forgetPasswordDialog.dismiss();
                                        } else {
                                            Toast.makeText(Act_Login.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception ex) {
                                        Toast.makeText(Act_Login.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();

                                    }
                                }

                                @Override
                                public void onError(Exception error, int request) {
                                    Toast.makeText(Act_Login.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onErrorWithDialog(Exception error, int request, LoadingDialog loadingDialog) {
                                    loadingDialog.dismiss();
                                    Toast.makeText(Act_Login.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                                }

                                // Expects a body like {"result":{"status":true}}. True shows the
                                // fixed success text and closes the dialog; false shows the
                                // server's own "msg". With {"result":{"status":false,"msg":"x"}}
                                // the toast reads "x". A missing key or non-JSON body throws and
                                // shows server_error.
                                @Override
                                public void onResultWithDialog(String result, int request, LoadingDialog loadingDialog) {
                                    loadingDialog.dismiss();
                                    try {
                                        JSONObject json = new JSONObject(result);
                                        JSONObject data = json.getJSONObject("result");
                                        boolean status = data.getBoolean("status");
                                        if (status) {
                                            Toast.makeText(Act_Login.this, "رمز عبور پیامک شد.", Toast.LENGTH_SHORT).show();
                                            forgetPasswordDialog.dismiss();
                                        } else {
                                            String msg = data.getString("msg");
                                            Toast.makeText(Act_Login.this, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        Toast.makeText(Act_Login.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();

                                    }

                                }
                            };
                            loader.execute();                        }

                    }
                });
                dialog.show();
            }
        });
        txtRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same flag that picks the login endpoint picks the register screen, so
                // registration and login always go to the same backend.
                if (FeatureCheck.isFeatureEnabled("F-register")) {
                    Intent intent = new Intent(Act_Login.this, Act_CoustomRegister.class);
                    // Request code 9002 pairs with the result-code test in onActivityResult, which
                    // lets a finished registration close this screen too.
                    startActivityForResult(intent, 9002);
                }else{
                    Intent intent = new Intent(Act_Login.this, Act_Register.class);
                    startActivityForResult(intent, 9002);
                }

                // Called after startActivityForResult so the slide-in animation applies to the
                // transition just started.
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });


        showPassCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching between the visible-password and password variations shows or masks
                // the typed characters without clearing the text.
                if (isChecked) {
                    //	show password
                    passEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    //	hide password
                    passEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type can reset the field's typeface (password variations use
                // a monospace face), so the custom face is reapplied after each toggle.
                passEdit.setTypeface(Act_Login.this.textTypeface);
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setting a result, so the caller's onActivityResult sees the
                // default cancelled code.
                finish();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty strings are rejected; a single space passes validation and is sent.
                // The identifier is checked first, so when both fields are empty only the
                // identifier message appears.
                if (mailEdit.getText().toString().equals("")) {
                    Toast.makeText(context,
                            translator.translate(getResources()
                                    .getString(R.string.act_login_edt_username_isnull)),
                            Toast.LENGTH_SHORT).show();
                } else if (passEdit.getText().toString().equals("")) {
                    Toast.makeText(context,
                            translator.translate(getResources()
                                    .getString(R.string.act_login_edt_pas_isnull)),
                            Toast.LENGTH_SHORT).show();
                } else {
                    String mail = mailEdit.getText().toString();
                    String pass = passEdit.getText().toString();
                    if (FeatureCheck.isFeatureEnabled("F-register")) {
                        // The register-module endpoint and parameter builder are used here; the
                        // field text is read again at this point rather than taken from mail and
                        // pass.
                        PostTask pTask = new PostTask(Act_Login.this, RegisterUrls.getLoginRegisterFormUrl(), RegisterUrls.buildLoginParams(mailEdit.getText().toString(), passEdit.getText().toString()), Boolean.TRUE);
                        pTask.listener = new PostTask.Listener() {
                            @Override
                            public void onSuccess(String result, int request) {

                            }

                            @Override
                            public void onError(Exception error, int request) {
                                Toast.makeText(Act_Login.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onErrorWithDialog(Exception error, int request, LoadingDialog loadingDialog) {
                                loadingDialog.dismiss();
                                Toast.makeText(Act_Login.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResultWithDialog(String result, int request, LoadingDialog loadingDialog) {
                                loadingDialog.dismiss();
                                try {
                                    // In this API error == 1 means success. The customer object
                                    // gets "username" set to the typed text, is put back, and its
                                    // id, username and email are copied to the top level. With
                                    // typed "u1", both customer.username and the top-level
                                    // username become "u1".
                                    JSONObject jObj = new JSONObject(result);
                                    if (jObj.getInt("error") == 1) {
                                        JSONObject cus = jObj.getJSONObject("customer");
                                        cus.put("username", mailEdit.getText().toString());
                                        jObj.remove("customer");
                                        jObj.put("customer", cus);
                                        jObj.put("id", cus.getString("id"));
                                        jObj.put("username", cus.getString("username"));
                                        jObj.put("email", cus.getString("email"));
                                        // Both prefs are written only after every getString above
                                        // succeeds, so a reply missing id or email saves nothing
                                        // and falls through to the server_error toast.
                                        prefs.putString("pref_info_login", jObj.toString());
                                        prefs.putString("pref_userlogin", mailEdit.getText().toString());
                                        Toast.makeText(Act_Login.this, getResources().getString(R.string.alarm_async_LoginCustomer_valid_user), Toast.LENGTH_SHORT).show();
                                        // Leaves the screen through onBackPressed once the login
                                        // data is stored.
                                        onBackPressed();
                                    } else if (jObj.getInt("error") == -2) {
                                        Toast.makeText(Act_Login.this, getResources().getString(R.string.alarm_async_LoginCustomer_ivalid_user), Toast.LENGTH_SHORT).show();
                                    } else if (jObj.getInt("error") == -3) {
                                        Toast.makeText(Act_Login.this, getResources().getString(R.string.alarm_async_LoginCustomer_invalid_pass), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(Act_Login.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception ex) {
                                    Toast.makeText(Act_Login.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                    ex.printStackTrace();
                                }


                            }
                        };
                        pTask.execute();
                    } else {
                        // Plain login: the credentials captured above go to the main API's login
                        // URL, with context as the owner of the task.
                        PostTask pTask = new PostTask(context,
                                ApiUrls.getLoginUrl(),
                                ApiUrls.buildLoginParams(mail, pass),
                                Boolean.TRUE);
                        pTask.listener = new PostTask.Listener() {

                            @Override
                            public void onSuccess(String result, int request) {
                            }

                            @Override
                            public void onError(Exception error, int request) {
                                error.printStackTrace();
                            }

                            @Override
                            public void onResultWithDialog(String result,
                                                           int request, LoadingDialog loadingDialog) {

                                loadingDialog.dismiss();

                                try {
                                    JSONObject response = new JSONObject(result);
                                    JSONObject loginInfo = new JSONObject();

                                    // Success here is also error == 1, but the reply carries
                                    // "user". That object gains "user_login" copied from its
                                    // "username", and is stored as both "customer" and "meta" in a
                                    // new object, so any other top-level fields of the reply are
                                    // not saved.
                                    if (response.getInt("error") == 1) {
                                        JSONObject user = response.getJSONObject("user");
                                        user.put("user_login", user.getString("username"));
                                        loginInfo.put("customer", user);
                                        loginInfo.put("meta", user);
                                        prefs.putString("pref_info_login", loginInfo.toString());
                                        prefs.putString("pref_userlogin", mailEdit.getText().toString());
                                        Toast.makeText(context,
                                                translator.translate(getResources()
                                                        .getString(R.string.act_login_str_ResultApi_1)),
                                                Toast.LENGTH_SHORT).show();
                                        // Unlike the register-module branch, this path closes the
                                        // screen with finish() after saving.
                                        finish();
                                    } else if (response.getInt("error") == 0) {
                                        Toast.makeText(context, translator.translate(getResources()
                                                .getString(R.string.act_login_str_ResultApi_0)), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context,
                                                translator.translate(getResources().getString(R.string.internet_error)) + "\n"
                                                        + translator.translate(getResources()
                                                        .getString(R.string.ErrorServer)),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception ex) {
                                    // Non-JSON replies or a "user" entry that is missing or lacks
                                    // "username" end here, with the same combined internet/server
                                    // message and nothing saved.
                                    Toast.makeText(context,
                                            translator.translate(getResources().getString(R.string.internet_error)) + "\n"
                                                    + translator.translate(getResources()
                                                    .getString(R.string.ErrorServer)),
                                            Toast.LENGTH_SHORT).show();
                                    ex.printStackTrace();
                                }


                            }

                            @Override
                            public void onErrorWithDialog(Exception error, int request, LoadingDialog loadingDialog) {

                                // The loading dialog is closed first, then the combined
                                // internet/connection error is shown.
                                loadingDialog.dismiss();

                                Toast.makeText(context,
                                        translator.translate(getResources().getString(R.string.internet_error)) + "\n"
                                                + translator.translate(getResources()
                                                .getString(R.string.ErrorConnection)),
                                        Toast.LENGTH_SHORT).show();
                                error.printStackTrace();

                            }
                        };
                        pTask.execute();
                    }
                }
            }
        });
    }

    /**
     * Every colour is a hex string from themeSettings with "#" added, e.g. "ce3b3c" becomes
     * "#ce3b3c". Color.parseColor throws IllegalArgumentException on a malformed value, and
     * nothing here catches it. Needs the views from initViews.
     */
    private void applyTheme() {
        RelativeLayout l_bar = findViewById(R.id.bar);
        l_bar.setBackgroundColor(Color.parseColor("#" + themeSettings.getColor(AppSettings.ACT_BG)));
        barBackText.setTextColor(Color.parseColor("#" + themeSettings.getColor(AppSettings.ACT_TEXT)));
        imgBack.setTextColor(Color.parseColor("#" + themeSettings.getColor(AppSettings.ACT_TEXT)));
        barLoginText.setTextColor(Color.parseColor("#" + themeSettings.getColor(AppSettings.ACT_TEXT)));
        imgLogin.setTextColor(Color.parseColor("#" + themeSettings.getColor(AppSettings.ACT_TEXT)));
        loginButton.setBackgroundColor(Color.parseColor("#" + themeSettings.getColor(AppSettings.ACT_BG)));
        loginButton.setTextColor(Color.parseColor("#" + themeSettings.getColor(AppSettings.ACT_TEXT)));
        RelativeLayout l_act = findViewById(R.id.act_login);
        l_act.setBackgroundColor(Color.parseColor("#" + themeSettings.getColor(AppSettings.MAIN_BG)));
        // Before Lollipop the checkbox has no tint setter of its own, so the compat helper applies
        // the same tint.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CompoundButtonCompat.setButtonTintList(showPassCheck, ColorStateList.valueOf(Color.parseColor("#" + themeSettings.getColor(AppSettings.ACT_BG))));
        } else {
            showPassCheck.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#" + themeSettings.getColor(AppSettings.ACT_BG))));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait before the content view is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.context = this;
        this.prefs = new AppPreferences(context);
        rtlHelper = new RtlHelper(this);
        // When "pref_setting" is not stored, this built-in JSON with an "app_setting" object
        // supplies every colour key that applyTheme and the status bar read.
        themeSettings = new AppSettings(prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        // The status bar colour can only be set from API 21; the flag that lets the window draw
        // the system bar background must be added first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + themeSettings.getColor(AppSettings.ACT_BG)));
        }
        // Inflates the layout that every later findViewById depends on.
        setContentView(R.layout.act_login);
        translator = new Translator(this, prefs.getInt("pref_language", 1));
        // Translates the whole view tree once, before initViews sets typefaces and the login hint;
        // the two text fields are translated again in initViews after their hint is set.
        translator.translateView(getWindow().getDecorView().getRootView());
        // initViews creates the view fields that bindListeners and applyTheme read, so these three
        // calls must keep this order.
        initViews();
        bindListeners();
        applyTheme();

    }

}
