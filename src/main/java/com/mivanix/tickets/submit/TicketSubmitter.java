/*
 * Submits a support ticket for a user known by username, first getting a customer id and then
 * posting the ticket and its images. start saves every ticket field, then either asks the server
 * whether the user is registered (checkRegister) or goes straight to verifyUser, depending on the
 * stored registration settings. The registered path logs in through loginCustomer with a
 * server-supplied password. Both login paths save the returned customer JSON in AppPreferences and
 * then call sendTicket with the customer id. sendTicket hands the new ticket id to ImageUploader
 * and calls onSubmitted once the uploads finish. Failures go to showError together with the shared
 * LoadingDialog field.
 */
package com.mivanix.tickets.submit;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.mivanix.tickets.R;
import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Module_Register.CheckRegisterTask;
import com.mivanix.tickets.Module_Register.api.RegisterUrls;
import com.mivanix.tickets.Module_Register.model.CustomerMeta;
import com.mivanix.tickets.Module_Register.model.SmsSettings;
import com.mivanix.tickets.flags.FeatureCheck;
import com.mivanix.tickets.model.SettingsLoader;
import com.mivanix.tickets.model.TicketImage;
import com.mivanix.tickets.prefs.AppPreferences;
import com.mr2app.multilan.Translator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketSubmitter {


    public interface SubmitListener {
        /**
         * response is the raw send-ticket reply; checkRegister carries isRegistered at the moment
         * the images finish.
         */
        void onSubmitted(String response, LoadingDialog loadingDialog, String subject, String content, String department, int idTicket, Boolean checkRegister);

        void showError(String error, LoadingDialog dialog);
    }

    Activity activity;
    SubmitListener listener;
    AppPreferences preferences;
    SmsSettings registerInfo;
    Translator translator;
    /**
     * Created afresh by loginCustomer and verifyUser; callbacks that report errors pass this
     * field, not the dialog given to them.
     */
    LoadingDialog dialog;

    String serviceId,extra;
    JSONObject extraData;
    int ticketType;
    int sectionId;
    /**
     * username stays null until start; password stays empty unless the one-time registration path
     * fills it from the server.
     */
    String username, password = "";
    String subject, department, description;
    /**
     * Set only by checkRegister, so it remains false whenever start goes directly to verifyUser.
     */
    public Boolean isRegistered = false;
    List<TicketImage> imageItems = new ArrayList<>();

    /**
     * The language and registration settings are read once here, so later changes to those
     * preferences are not seen by this instance.
     */
    public TicketSubmitter(Activity activity, SubmitListener listener) {
        this.activity = activity;
        this.listener = listener;

        preferences = new AppPreferences(activity);
        translator = new Translator(activity, preferences.getInt("pref_language", 1));
        registerInfo = new SmsSettings(preferences.getString("pref_register_frm", ""));
    }

    /**
     * Shows the loading dialog, then logs in against one of two endpoints, chosen by the
     * "F-register" feature flag. Both endpoints answer with JSON whose "error" field selects the
     * outcome.
     */
    private void loginCustomer() {
        dialog = new LoadingDialog(activity);
        dialog.setMessage(activity.getResources().getString(R.string.plase));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        if (FeatureCheck.isFeatureEnabled("F-register")) {
            // Because the last argument here is true, the response is handled in the WithDialog
            // callbacks and onSuccess is left empty.
            PostTask task = new PostTask(activity, RegisterUrls.getLoginRegisterFormUrl(),
                    RegisterUrls.buildLoginParams(username, password), true);

            task.listener = new PostTask.Listener() {
                @Override
                public void onError(Exception e, int code) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String result, int code) {

                }


                @Override
                public void onErrorWithDialog(Exception e, int code, LoadingDialog dialog) {
                    dialog.dismiss();
                    listener.showError(activity.getResources().getString(R.string.ErrorConnection), TicketSubmitter.this.dialog);
                }

                @Override
                public void onResultWithDialog(String result, int code, LoadingDialog dialog) {
                    // Dismisses the dialog passed in by the task, while showError below receives
                    // this class's own dialog field.
                    dialog.dismiss();

                    try {
                        JSONObject jsonResult = new JSONObject(result);
                        // Here an error value of 1 means success. For example,
                        // {"error":1,"customer":{"id":"7","email":"a@b"}} gains username inside
                        // "customer" and top-level "id":"7", "username" and "email":"a@b" before
                        // it is saved.
                        if (jsonResult.getInt("error") == 1) {
                            JSONObject customerObj = jsonResult.getJSONObject("customer");
                            customerObj.put("username", username);
                            jsonResult.remove("customer");
                            jsonResult.put("customer", customerObj);
                            jsonResult.put("id", customerObj.getString("id"));
                            jsonResult.put("username", customerObj.getString("username"));
                            jsonResult.put("email", customerObj.getString("email"));

                            preferences.putString("pref_info_login", jsonResult.toString());
                            preferences.putString("pref_userlogin", username);

                            CustomerMeta infoLogin = null;

                            try {
                                // CustomerMeta is built from the string just written to
                                // preferences, so it parses exactly what was stored.
                                infoLogin = new CustomerMeta(new JSONObject(preferences.getString("pref_info_login", "")));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                            sendTicket(infoLogin.getCustomerId());

                        } else if (jsonResult.getInt("error") == -2) {
                            listener.showError(activity.getResources().getString(R.string.alarm_async_LoginCustomer_ivalid_user), TicketSubmitter.this.dialog);
                        } else if (jsonResult.getInt("error") == -3) {
                            listener.showError(activity.getResources().getString(R.string.alarm_async_LoginCustomer_invalid_pass), TicketSubmitter.this.dialog);
                        } else {
                            listener.showError(activity.getResources().getString(R.string.server_error), TicketSubmitter.this.dialog);
                        }

                    } catch (Exception e) {
                        listener.showError(activity.getResources().getString(R.string.server_error), TicketSubmitter.this.dialog);
                        e.printStackTrace();
                    }
                }
            };

            task.execute();
        } else {
            // The fallback login reads a "user" object, copies its username into user_login and
            // stores it under both "customer" and "meta".
            PostTask task = new PostTask(activity, ApiUrls.getLoginUrl(),
                    ApiUrls.buildLoginParams(username, password), true);

            task.listener = new PostTask.Listener() {
                @Override
                public void onError(Exception e, int code) {
                    // A plain connection error on this endpoint is only logged; the user-facing
                    // message comes from onErrorWithDialog.
                    e.printStackTrace();
                }

                @Override
                public void onSuccess(String result, int code) {

                }


                @Override
                public void onErrorWithDialog(Exception e, int code, LoadingDialog dialog) {
                    dialog.dismiss();
                    listener.showError(translator.translate(activity.getResources().getString(R.string.internet_error)) + "\n" + translator.translate(activity.getResources().getString(R.string.ErrorConnection)), TicketSubmitter.this.dialog);

                    e.printStackTrace();
                }

                @Override
                public void onResultWithDialog(String result, int code, LoadingDialog dialog) {

                    dialog.dismiss();
                    try {

                        JSONObject jsonResult = new JSONObject(result);
                        JSONObject loginInfo = new JSONObject();
                        if (jsonResult.getInt("error") == 1) {

                            JSONObject customer = jsonResult.getJSONObject("user");
                            customer.put("user_login", customer.getString("username"));
                            loginInfo.put("customer", customer);
                            loginInfo.put("meta", customer);

                            preferences.putString("pref_info_login", loginInfo.toString());
                            preferences.putString("pref_userlogin", username);

                            CustomerMeta infoLogin = null;

                            try {
                                infoLogin = new CustomerMeta(new JSONObject(preferences.getString("pref_info_login", "")));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                            sendTicket(infoLogin.getCustomerId());


                        } else if (jsonResult.getInt("error") == 0) {

                            listener.showError(translator.translate(activity.getResources().getString(R.string.act_login_str_ResultApi_0)), TicketSubmitter.this.dialog);

                        } else {

                            listener.showError(translator.translate(activity.getResources().getString(R.string.internet_error)) + "\n" + translator.translate(activity.getResources().getString(R.string.ErrorServer)), TicketSubmitter.this.dialog);
                        }

                    } catch (Exception e) {

                        listener.showError(translator.translate(activity.getResources().getString(R.string.internet_error)) + "\n" + translator.translate(activity.getResources().getString(R.string.ErrorServer)), TicketSubmitter.this.dialog);
                        e.printStackTrace();
                    }
                }
            };

            task.execute();
        }
    }

    /**
     * Shows the loading dialog and posts only the username to the verify endpoint. The reply nests
     * a "status" code inside "result", and is handled in onSuccess because the task is created
     * with false.
     */
    private void verifyUser() {
        dialog = new LoadingDialog(activity);
        dialog.setMessage(activity.getResources().getString(R.string.plase));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        PostTask task = new PostTask(activity, ApiUrls.getVerifyUrl(),
                ApiUrls.buildVerifyParams(username), false);

        task.listener = new PostTask.Listener() {
            @Override
            public void onSuccess(String result, int code) {
                try {

                    JSONObject jsonResponse = new JSONObject(result);
                    Log.i("Plase", "result<>received");

                    JSONObject jsonResult = jsonResponse.getJSONObject("result");
                    JSONObject loginInfo = new JSONObject();

                    if (jsonResult.getInt("status") == 1) {

                        JSONObject customer = jsonResult.getJSONObject("user");
                        customer.put("user_login", customer.getString("username"));
                        // "pass" is removed so it is not written into pref_info_login with the
                        // rest of the user object.
                        customer.remove("pass");

                        loginInfo.put("customer", customer);
                        loginInfo.put("meta", customer);

                        preferences.putString("pref_info_login", loginInfo.toString());
                        preferences.putString("pref_userlogin", customer.getString("username"));


                        // Falls back to 1 when "id" is not an integer string. For example,
                        // "id":"abc" makes parseInt throw, and the ticket is sent for customer 1.
                        int userId = 1;
                        try {
                            userId = Integer.parseInt(customer.getString("id"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        sendTicket(userId);

                    } else if (jsonResult.getInt("status") == -1) {
                        // Status -1 shows the server's own "msg", passed through the translator.
                        listener.showError(translator.translate(jsonResult.getString("msg")), dialog);

                    } else {
                        listener.showError(translator.translate(activity.getResources().getString(R.string.internet_error)) + "\n" + translator.translate(activity.getResources().getString(R.string.ErrorServer)), dialog);
                    }
                } catch (Exception e) {
                    Log.i("Place", "error<>" + e.getMessage());
                    listener.showError(translator.translate(activity.getResources().getString(R.string.internet_error)) + "\n" + translator.translate(activity.getResources().getString(R.string.ErrorServer)), dialog);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e, int code) {
                listener.showError(translator.translate(activity.getResources().getString(R.string.internet_error)) + "\n" + translator.translate(activity.getResources().getString(R.string.ErrorConnection)), dialog);
                e.printStackTrace();
            }


            // The WithDialog callbacks only dismiss the dialog; the result itself is processed in
            // onSuccess above.
            @Override
            public void onErrorWithDialog(Exception e, int code, LoadingDialog dialog) {
                dialog.dismiss();
                e.printStackTrace();
            }

            @Override
            public void onResultWithDialog(String result, int code, LoadingDialog loadingDialog) {
                loadingDialog.dismiss();
            }
        };
        task.execute();
    }

    /**
     * Asks the server, through CheckRegisterTask, whether the username is registered, and routes
     * on the "is_register" boolean inside "result".
     */
    private void checkRegister() {
        new CheckRegisterTask(activity, new CheckRegisterTask.CheckRegisterCallback() {
            @Override
            public void onResult(String result) {
                try {

                    JSONObject apiResult = new JSONObject(result);
                    apiResult = apiResult.getJSONObject("result");

                    isRegistered = apiResult.getBoolean("is_register");
                    if (isRegistered) {
                        SmsSettings register = new SmsSettings(preferences.getString("pref_register_frm", ""));
                        // Only the one-time mode can continue: the integer "rand" becomes the
                        // password for loginCustomer.
                        if (register.isOneTime() == 1) {
                            password = String.valueOf(apiResult.getInt("rand"));
                            loginCustomer();
                        } else {
                            // A registered user without one-time mode gets a toast, and no login
                            // or ticket request follows.
                            Toast.makeText(activity, activity.getResources().getString(R.string.error_parsjson), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Unregistered users are verified by username instead of logging in.
                        verifyUser();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, activity.getResources().getString(R.string.error_parsjson), Toast.LENGTH_SHORT).show();
                }
            }

        }, username).show();
    }


    /**
     * Posts the ticket built from the fields saved by start, with customerId as the owner. All
     * later progress is reported through the listener.
     */
    private void sendTicket(int customerId) {
        PostTask task = new PostTask(activity, ApiUrls.getSendTicketUrl(),
                ApiUrls.buildSendTicketParams(String.valueOf(customerId), String.valueOf(this.sectionId), this.serviceId,
                        this.extra,this.extraData, this.ticketType, this.subject, this.department, this.description), false);

        task.listener = new PostTask.Listener() {
            @Override
            public void onSuccess(String response, int code) {
                try {
                    JSONObject jsonResult = new JSONObject(response);
                    // "result" is compared as the string "1". On success, "post_id" is the id the
                    // images are attached to.
                    if (jsonResult.getString("result").equals("1")) {

                        int idTicket = jsonResult.getInt("post_id");

                        ImageUploader uploader = new ImageUploader(activity, idTicket, imageItems);

                        uploader.setListener(new ImageUploader.UploadListener() {
                            @Override
                            public void onError(Exception e) {
                                // An image failure only dismisses the dialog, so onSubmitted and
                                // showError are both skipped.
                                dialog.dismiss();
                                e.printStackTrace();
                            }

                            @Override
                            public void onComplete(int code) {
                                // Passes the original send-ticket response, not the upload
                                // response code.
                                listener.onSubmitted(response, dialog, subject, description, department, idTicket, isRegistered);
                            }
                        });
                        uploader.uploadAll();
                    } else {
                        // A refused ad: loading is hidden and the server's message is shown.
                        listener.showError(translator.translate(jsonResult.getString("msg")), dialog);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparseable reply is shown as the same server error that verifyUser uses.
                    listener.showError(translator.translate(activity.getResources().getString(R.string.internet_error)) + "\n" + translator.translate(activity.getResources().getString(R.string.ErrorServer)), dialog);
                }
            }

            @Override
            public void onError(Exception e, int code) {
                // A connection failure shows the internet and connection messages joined by a
                // newline.
                listener.showError(translator.translate(activity.getResources().getString(R.string.internet_error)) + "\n" + translator.translate(activity.getResources().getString(R.string.ErrorConnection)), dialog);
            }

            @Override
            public void onErrorWithDialog(Exception e, int code, LoadingDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onResultWithDialog(String result, int code, LoadingDialog dialog) {
                dialog.dismiss();
            }
        };
        task.execute();
    }

    /**
     * Saves every argument before any request starts, because the later callbacks read these
     * fields rather than their parameters. content is stored as description.
     */
    public void start(SettingsLoader settings, int sectionId, String username, String serviceId,String extra,JSONObject extraData, int ticketType,
                      List<TicketImage> imageItems, String subject, String department, String content) {

        this.imageItems = imageItems;
        this.ticketType = ticketType;
        this.serviceId = serviceId;
        this.extra= extra;
        this.extraData = extraData;
        this.sectionId = sectionId;
        this.username = username;
        this.subject = subject;
        this.department = department;
        this.description = content;

        // registerInfo was parsed in the constructor; isEnabled() equal to 1 routes through the
        // registration check, and any other value goes straight to verifyUser.
        if (registerInfo.isEnabled() == 1) {
            checkRegister();
        } else {
            verifyUser();
        }
    }
}
