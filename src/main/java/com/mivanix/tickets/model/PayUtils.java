/*
 * Packs the order details into one JSON object string that is passed on as "ext_in".
 */
package com.mivanix.tickets.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUtils {

    /**
     * The order data handed to Act_PayMarket as "ext_in", a JSON object string.
     */
    public static String buildPayParams(int paymentId, int customerId, int postId, String title, String content, String contact, String extra) {
        // Numbers go in as JSON numbers and strings as JSON strings. With org.json, putting a null
        // value leaves that key out of the result, so a null title, content, contact or extra
        // gives an object without it.
        JSONObject json = new JSONObject();
        try {
            json.put("payment_id", paymentId);
            json.put("customer_id", customerId);
            json.put("post_id", postId);
            json.put("title", title);
            json.put("content", content);
            json.put("contact", contact);
            json.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
