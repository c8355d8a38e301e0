/*
 * Reads SMS verification settings from the "mr2app_sms" object of a settings JSON string. It keeps
 * the raw string so it can look up the "user_login" field of its "register_form" array when asked.
 * The enable and one-time values are reported only while the "F-sms-verification" feature flag is
 * on, otherwise as 0.
 */
package com.mivanix.tickets.Module_Register.model;

import android.content.Context;

import com.mivanix.tickets.R;
import com.mivanix.tickets.flags.FeatureCheck;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsSettings {
    private int oneTime;
    private String fieldName;
    private int enabled;
    private String json;


    public SmsSettings(String json) {
        this.json = json;
        JSONObject object;
        try {
            object = new JSONObject(json).getJSONObject("mr2app_sms");

            this.enabled = object.getInt("enable");
            this.fieldName = object.getString("field");
            this.oneTime = object.getInt("one-time");

        } catch (JSONException e) {
            this.enabled = 0;
            this.fieldName = "";
            this.oneTime = 0;
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored int, e.g. 1, while the feature flag is on; 0 whenever the flag is off,
     * whatever the server sent.
     */
    public int isEnabled() {
        return FeatureCheck.isFeatureEnabled("F-sms-verification") ? enabled:0;
    }

    public String getFieldName() {
        return fieldName;
    }

    /**
     * Re-parses the stored JSON on each call and maps the field's validate value, not its type,
     * e.g. validate "phone" gives TYPE_CLASS_PHONE. A missing field or unparsable JSON falls back
     * to plain text.
     */
    public int getLoginFieldType(){
        try {
            JSONObject json = new JSONObject(this.json);
            for(FormField field: FormField.parseFields(json.getJSONArray("register_form"))){
                if(field.getName().trim().equals("user_login")){
                    return FormField.toInputType(field.getValidate());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return FormField.toInputType(FormField.typeGeneral);
    }


    public int isOneTime() {
        return FeatureCheck.isFeatureEnabled("F-sms-verification") ? oneTime : 0;
    }

    /**
     * Uses the same lookup as getLoginFieldType but returns the field title, falling back to the
     * customer_title_login string resource.
     */
    public String getLoginFieldLabel(Context context){
        try {
            JSONObject json = new JSONObject(this.json);
            for(FormField field: FormField.parseFields(json.getJSONArray("register_form"))){
                if(field.getName().trim().equals("user_login")){
                    return field.getTitle();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return context.getResources().getString(R.string.customer_title_login);
    }
}
