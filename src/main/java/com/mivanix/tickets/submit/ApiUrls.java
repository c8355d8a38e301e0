/*
 * Builds the addresses and request bodies the app sends to the site's mr2app API. Each URL starts
 * from url(name), which asks SiteConfig for the base on every call, so a changed site preference
 * takes effect with the next request. An endpoint either carries its input as URL-encoded JSON
 * after "?in=", or is a bare address paired with a build*Params list that holds the single "in"
 * form field. The helpers json(), encode() and params() are shared by all of these. json() makes
 * only string values, so numbers and nested objects are added with put() afterwards.
 */
package com.mivanix.tickets.submit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.mivanix.tickets.Act.Aplication;
import com.mivanix.tickets.model.TicketImage;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The site's API: site + "/mr2app/<name>". POSTs send one form field "in" holding a JSON string,
 * GETs carry the same JSON as "?in=" in the query.
 */
public class ApiUrls {

    /**
     * SiteConfig strips trailing slashes from the base, so a stored base ending in "/" still gives
     * exactly one slash before mr2app.
     */
    private static String url(String name) {
        return SiteConfig.getSiteUrl(Aplication.appContext) + "/mr2app/" + name;
    }

    private static String encode(JSONObject in) {
        try {
            // Form encoding of the JSON text keeps quotes and braces intact inside the query, e.g.
            // {"id":"5"} becomes %7B%22id%22%3A%225%22%7D.
            return URLEncoder.encode(in.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected; if it is
            // reached, the query carries an empty in value.
            e.printStackTrace();
            return "";
        }
    }

    private static String url(String name, JSONObject in) {
        return url(name) + "?in=" + encode(in);
    }

    private static JSONObject json(String... keysAndValues) {
        JSONObject obj = new JSONObject();
        try {
            // Keys and values alternate, and the i + 1 bound drops a trailing key that has no
            // value, so json("a", "1", "b") gives {"a":"1"}. A null value leaves its key out,
            // because JSONObject.put removes the name for null. A null key throws, which ends the
            // loop with only the earlier pairs put.
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                obj.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    private static ArrayList<NameValuePair> params(JSONObject in) {
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // A null object is sent as "{}" so the field is never missing; the list always holds
        // exactly this one pair.
        pairs.add(new BasicNameValuePair("in", in == null ? "{}" : in.toString()));
        return pairs;
    }

    /**
     * =============================================================================================
     * Getting Urls
     * =============================================================================================
     */
    public static String getStartupUrl() {
        return url("startup");
    }

    public static String getTicketsUrl() {
        return url("tickets");
    }

    public static String getTicketsUrl(String userId) {
        return url("my_tickets", json("user_id", userId));
    }

    public static String getTicketUrl(String id) {
        return url("ticket", json("id", id));
    }

    public static String deleteTicketUrl(String id) {
        return url("delete_ticket", json("id", id));
    }

    public static String toggleStatusUrl(int id) {
        // The int becomes a string because json() takes only strings, so the server receives "id"
        // as a JSON string, not a number.
        return url("toggle_status", json("id", String.valueOf(id)));
    }

    public static String getEditTicketUrl() {
        return url("edit_ticket");
    }

    public static String getOrderUrl() {
        return url("order_ticket");
    }

    public static String getLoginUrl() {
        return url("login");
    }

    public static String getCheckUserUrl(String user) {
        return url("check_user", json("user_name", user));
    }

    public static String getResetPassUrl(String mobile) {
        return url("reset_pass", json("mobile", mobile));
    }

    public static String getCustomerCheckUrl() {
        return url("customer_check");
    }

    public static String getVerifyUrl() {
        return url("verify");
    }

    public static String getRegisterUrl() {
        return url("register_user");
    }

    public static String getSendTicketUrl() {
        return url("send_ticket");
    }

    public static String getUploadImageUrl() {
        return url("upload_image");
    }

    public static String getPaymentUrl() {
        return url("payment");
    }

    /**
     * The query of the web payment page; toWebUrl turns it into the page's URL.
     */
    public static String buildPaymentUrl(String paymentId, String sku, JSONObject customer) {
        // Returns only the query, without site or endpoint; a null customer, or one without "id",
        // sends an empty customer_id.
        return "in=" + encode(json("payment_id", paymentId, "sku", sku,
                "customer_id", customer == null ? "" : customer.optString("id")));
    }

    public static String toWebUrl(String query) {
        // toWebUrl(buildPaymentUrl("7", "gold", null)) gives the base plus /mr2app/pay?in= and the
        // encoded object with payment_id "7", sku "gold" and an empty customer_id.
        return url("pay") + "?" + query;
    }

    public static String getPostsUrl(Context context, int count, int offset, String sort, String catId, String tag) {
        // count and offset go as strings; a null sort, category or tag is left out of the object,
        // not sent as null.
        return url("posts", json("count", String.valueOf(count), "offset", String.valueOf(offset),
                "sort", sort, "category", catId, "tag", tag));
    }

    public static String getPostUrl(String id) {
        return url("post", json("id", id));
    }

    /**
     * =============================================================================================
     * Building params
     * =============================================================================================
     */
    public static ArrayList<NameValuePair> getTicketsParams(int page, int limit, JSONObject filter, String search) {
        JSONObject obj = json("search", search);
        try {
            // page and limit are JSON numbers, unlike json()'s strings, and a null search is
            // absent, so getTicketsParams(2, 20, null, null) sends page 2, limit 20 and an empty
            // filter object.
            obj.put("page", page);
            obj.put("limit", limit);
            obj.put("filter", filter == null ? new JSONObject() : filter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params(obj);
    }

    public static ArrayList<NameValuePair> buildEditTicketParams(JSONObject ticket) {
        return params(ticket);
    }

    public static ArrayList<NameValuePair> buildOrderParams(String id) {
        return params(json("id", id));
    }

    public static ArrayList<NameValuePair> buildLoginParams(String username, String password) {
        return params(json("user_name", username, "password", password));
    }

    public static ArrayList<NameValuePair> buildCustomerCheckParams(String mobile) {
        return params(json("mobile", mobile));
    }

    public static ArrayList<NameValuePair> buildVerifyParams(String username) {
        return params(json("user_name", username));
    }

    public static ArrayList<NameValuePair> buildRegisterParams(String username, String email, String password) {
        return params(json("user_name", username, "email", email, "password", password));
    }

    public static ArrayList<NameValuePair> buildSendTicketParams(String customerId, String sectionId, String serviceId,
                                                                 String extra, JSONObject extraData, int ticketType,
                                                                 String subject, String department, String description) {
        JSONObject obj = json("customer_id", customerId, "section_id", sectionId, "service_id", serviceId,
                "extra", extra, "subject", subject, "department", department, "description", description);
        try {
            // extra_data goes as a nested object (empty when null) and ticket_type as a number;
            // null string fields above are omitted by json().
            obj.put("extra_data", extraData == null ? new JSONObject() : extraData);
            obj.put("ticket_type", ticketType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params(obj);
    }

    /**
     * The image goes as base64 (no line breaks) of its bitmap compressed to JPEG; no bitmap sends "".
     */
    public static ArrayList<NameValuePair> buildImageParams(Context context, String ticketId, TicketImage image) {
        String data = "";
        // image must not be null, since getBitmap() is called without a check.
        Bitmap bitmap = image.getBitmap();
        if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG quality 85 of 100; NO_WRAP keeps the base64 free of line breaks, so it stays
            // one JSON string value.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            data = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
        return params(json("post_id", ticketId, "image", data));
    }

    public static ArrayList<NameValuePair> buildPaymentParams(JSONObject payment) {
        return params(payment);
    }
}
