/*
 * Builds the server endpoints and POST parameter lists used for registration, login, SMS and
 * profile editing. Each URL getter appends a fixed path to the site root that SiteConfig resolves
 * from the application context, so that context must be ready before any getter runs. Each param
 * builder wraps a JSON object into a single "in" name-value pair. buildEncodedParams and
 * buildUserEditParams first URL-encode each string value and keep only string entries.
 * getChangePassUrl instead carries its JSON in the query string of a GET URL.
 */
package com.mivanix.tickets.Module_Register.api;

import com.mivanix.tickets.Act.Aplication;
import com.mivanix.tickets.submit.SiteConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUrls {

    /**
     * =============================================================================================
     * Getting Urls
     * =============================================================================================
     */
    public static String getRegisterFormUrl() {
        return SiteConfig.getSiteUrl(Aplication.appContext) + "/mr2app/get_register_form";
    }

    public static String getLoginRegisterFormUrl() {
        return SiteConfig.getSiteUrl(Aplication.appContext) + "/mr2app/login_register_form";
    }

    public static String getRegisterSmsUrl() {
        return SiteConfig.getSiteUrl(Aplication.appContext) + "/mr2app/register_sms";
    }

    public static String getRegisterUrl() {
        return SiteConfig.getSiteUrl(Aplication.appContext) + "/mr2app/register";
    }

    public static String getUserEditUrl() {
        return SiteConfig.getSiteUrl(Aplication.appContext) + "/mr2app/user_edit";
    }

    /**
     * Returns a URL whose "in" query parameter holds the three credentials as one JSON object;
     * JSONObject.quote adds the surrounding quotes and escapes embedded quotes and backslashes, so
     * a password such as a"b becomes "a\"b" and the object stays valid JSON.
     */
    public static String getChangePassUrl(String userName, String oldPass, String newPass) {
        // Values are JSON-quoted and the whole parameter is URL-encoded
        String in = "{"
                + "\"user_name\":" + JSONObject.quote(userName) + ","
                + "\"old_pass\":" + JSONObject.quote(oldPass) + ","
                + "\"new_pass\":" + JSONObject.quote(newPass)
                + "}";
        // Java platforms must support UTF-8, so this catch is not expected to run; if it did, the
        // JSON would go into the query unencoded.
        try {
            in = URLEncoder.encode(in, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Unlike the path-based endpoints above, this one addresses the site root with a bare
        // "hami_changepass" query flag followed by the "in" parameter.
        return SiteConfig.getSiteUrl(Aplication.appContext) + "?hami_changepass&in=" + in;
    }

    /**
     * =============================================================================================
     * Building params
     * =============================================================================================
     */

    public static ArrayList<NameValuePair> buildMobileParams(String mobile) {
        // The result is a one-element list, e.g. mobile "123" gives the pair in={"mobile":"123"}.
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("mobile", mobile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("in", obj.toString()));
        return pairs;
    }

    /**
     * Username and password go into the JSON as given, without the URL-encoding pass that
     * buildEncodedParams applies.
     */
    public static ArrayList<NameValuePair> buildLoginParams(String username, String password) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("user_name", username);
            obj.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("in", obj.toString()));
        return pairs;
    }


    /**
     * Copies only the string-valued entries of body into a new object, each URL-encoded as UTF-8.
     * Numbers, booleans, nested objects, arrays and JSON nulls are dropped, e.g. {"first":"a
     * b","age":30} becomes {"first":"a+b"}, since URLEncoder turns a space into a plus sign.
     */
    public static ArrayList<NameValuePair> buildEncodedParams(JSONObject body) {
        JSONObject obj = new JSONObject();

        // Encode values
        try {
            Iterator<String> keys = body.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The key comes from keys(), so get finds it; the instanceof test is what filters
                // out non-string values, including JSONObject.NULL.
                if (body.get(key) instanceof String) {
                    try {
                        obj.put(key, URLEncoder.encode(body.getString(key), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("in", obj.toString()));
        return pairs;
    }

    /**
     * Runs the same encoding pass as buildEncodedParams, then adds ID and user_pass without
     * encoding them.
     */
    public static ArrayList<NameValuePair> buildUserEditParams(String id, String pass, JSONObject body) {
        JSONObject obj = new JSONObject();

        // Encode values
        try {
            Iterator<String> keys = body.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (body.get(key) instanceof String) {
                    try {
                        obj.put(key, URLEncoder.encode(body.getString(key), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These puts come after the loop, so they overwrite any "ID" or "user_pass" entry that
        // body itself contained.
        try {
            obj.put("ID", id);
            obj.put("user_pass", pass);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("in", obj.toString()));
        return pairs;
    }


}
