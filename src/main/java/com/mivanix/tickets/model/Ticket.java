/*
 * Builds one ad from a server JSON object. The constructor reads every field at once and keeps the
 * source JSON text. Static helpers turn unix-second times into dates and the ad's state into a
 * localized label. prepareDisplay adjusts the main image in place, so callers that show the image
 * call it first.
 */
package com.mivanix.tickets.model;

import android.content.Context;

import com.mivanix.tickets.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * An ad, read from the server's ad JSON. Dates are unix seconds.
 */
public class Ticket {
    /**
     * Server state strings recognised by getStatusText.
     */
    public static final String STATE_ACTIVE = "publish";
    public static final String STATE_PENDING = "pending";
    public static final String STATE_PAY = "pay";

    /**
     * Buy status: 1 or 0.
     */
    public int status;
    private int id;
    private int categoryId;
    private String title;
    private String content;
    private String contact;
    private String price;
    private String state;
    private String imageUrl;
    private List<String> images = new ArrayList<>();
    private long date;
    private long expireTime;
    private Payment payment;
    private String json;

    public Ticket(JSONObject object) {
        // The source text is kept, so getJson returns the ad exactly as it was received.
        json = object.toString();
        id = object.optInt("id");
        categoryId = object.optInt("category");
        // The text helper turns absent or null strings into "". Absent numbers read as 0, so id
        // and date are 0 when missing.
        title = text(object, "title");
        content = text(object, "content");
        contact = text(object, "contact");
        price = text(object, "price");
        state = text(object, "state");
        imageUrl = text(object, "image");
        status = object.optInt("status");
        date = object.optLong("date");
        expireTime = object.optLong("expire");
        // With no "images" array, the list stays empty rather than null.
        JSONArray array = object.optJSONArray("images");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                images.add(array.optString(i));
            }
        }
        // payment stays null when the ad has no "payment" object, so getPayment callers must check
        // for null.
        JSONObject pay = object.optJSONObject("payment");
        if (pay != null) {
            payment = new Payment();
            payment.id = pay.optInt("id");
            payment.price = text(pay, "price");
        }
    }

    private static String text(JSONObject object, String key) {
        return object.isNull(key) ? "" : object.optString(key, "");
    }

    public int getId() {
        return id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getContact() {
        return contact;
    }

    public String getPrice() {
        return price;
    }

    public String getState() {
        return state;
    }

    public int getStatus() {
        return status;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<String> getImages() {
        return images;
    }

    public long getDate() {
        return date;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public Payment getPayment() {
        return payment;
    }

    /**
     * The JSON this ad was read from.
     */
    public String getJson() {
        return json;
    }

    /**
     * Uses the first of the images when the ad has no main image.
     */
    public void prepareDisplay() {
        // The change is idempotent: once imageUrl is set it is not replaced again. An ad with no
        // image and no images keeps "".
        if (imageUrl.equals("") && images.size() > 0) {
            imageUrl = images.get(0);
        }
    }

    public static String formatDate(long date, Context context) {
        return formatExpire(date);
    }

    public static String formatExpire(long time) {
        // Seconds times 1000 gives the milliseconds Date expects. SimpleDateFormat uses the
        // device's default time zone. For example, 86400 formats as "1970/01/02" in UTC.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date(time * 1000));
    }

    public static String getStatusText(Ticket ticket, Context context) {
        if (STATE_ACTIVE.equals(ticket.getState()))
            return context.getResources().getString(R.string.state_publish);
        if (STATE_PENDING.equals(ticket.getState()))
            return context.getResources().getString(R.string.state_pending);
        if (STATE_PAY.equals(ticket.getState()))
            return context.getResources().getString(R.string.state_pay);
        // An unrecognised state is returned as the raw server string, and a missing one as "".
        return ticket.getState();
    }

    public static class Payment {
        public int id;
        public String price;
    }
}
