// Stand-in for the maker's site server: ads ("tickets"), their images, orders and payments.
package site;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ads are data "ads" in the app's ad shape, with "images" as site paths; orders are data "orders":
 * {"id","post_id","total","paid","transaction_id"} (an ad's payment id is its order id). The price of
 * an ad is its category's "price" (or its parent's), else data "ad_price". Uploaded images get
 * numbers from 1000 on; other image numbers are served as solid-colour placeholders.
 */
public class Ads implements SiteServer.Area {
    static final long DAY = 86400;
    static final long PERIOD = 30 * DAY;
    static final String PUBLISH = "publish", PENDING = "pending", PAY = "pay";
    private static final int[] COLOURS = {0xce3b3c, 0x3b7dce, 0x3bce6a, 0xcea53b, 0x8a3bce, 0x3bc6ce, 0x5d5c5b};

    private final SiteServer site;
    private final Map<Integer, byte[]> uploads = new HashMap<>();
    private int nextImage = 1000;

    Ads(SiteServer site) {
        this.site = site;
    }

    @Override
    public SiteServer.Reply handle(String name, JSONObject in) throws JSONException {
        if (name.startsWith("image/")) {
            return image(name.substring(6));
        }
        JSONObject ad = site.find("ads", "id", in.optString(name.equals("upload_image") ? "post_id" : "id"));
        switch (name) {
            case "tickets":
                return site.json(page(published(in.optJSONObject("filter"), in.optString("search")),
                        in.optInt("page", 1), in.optInt("limit", 30)));
            case "my_tickets":
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject item : all()) {
                    if (item.optString("author").equals(in.optString("user_id"))) {
                        mine.add(item);
                    }
                }
                mine.sort(NEWEST);
                return site.json(page(mine, 1, Integer.MAX_VALUE));
            case "ticket":
                if (ad == null) {
                    return site.json(SiteServer.obj("error", 0));
                }
                ad.put("visits", ad.optInt("visits") + 1);
                return site.json(out(ad));
            case "delete_ticket":
                if (ad == null) {
                    return site.json(SiteServer.obj("error", 0));
                }
                JSONArray ads = site.list("ads");
                for (int i = 0; i < ads.length(); i++) {
                    if (ads.get(i) == ad) {
                        ads.remove(i);
                        break;
                    }
                }
                return site.json(SiteServer.obj("error", 1));
            case "toggle_status":
                if (ad == null) {
                    return site.json(SiteServer.obj("error", 0));
                }
                ad.put("status", ad.optInt("status") == 1 ? 0 : 1);
                return site.json(SiteServer.obj("error", 1, "status", ad.getInt("status")));
            case "edit_ticket":
                if (ad == null) {
                    return site.json(SiteServer.obj("error", 0));
                }
                for (String key : new String[]{"title", "content", "contact", "price", "city"}) {
                    if (in.has(key)) {
                        ad.put(key, in.optString(key));
                    }
                }
                if (in.has("category")) {
                    ad.put("category", in.optInt("category"));
                }
                return site.json(SiteServer.obj("error", 1));
            case "order_ticket":
                if (ad == null) {
                    return site.json(SiteServer.obj("result", "0", "msg", "Unknown ad"));
                }
                ad.put("expire", Math.max(ad.optLong("expire"), site.now()) + PERIOD);
                JSONObject order = order(ad);
                return site.json(SiteServer.obj("result", "1", "order_id", order == null ? 0 : order.getInt("id"),
                        "total", order == null ? "0" : order.optString("total"), "msg", "Your ad was renewed"));
            case "send_ticket":
                return send(in);
            case "upload_image":
                byte[] bytes;
                try {
                    bytes = Base64.getMimeDecoder().decode(in.optString("image"));
                } catch (IllegalArgumentException e) {
                    bytes = new byte[0];
                }
                if (ad == null || bytes.length == 0) {
                    return site.json(SiteServer.obj("result", "0", "msg", "No ad or no image"));
                }
                int n = nextImage++;
                uploads.put(n, bytes);
                ad.getJSONArray("images").put("/mr2app/image/" + n);
                return site.json(SiteServer.obj("result", "1", "url", "/mr2app/image/" + n));
            case "payment":
                return payment(in);
            case "pay":
                order = site.find("orders", "id", in.optString("payment_id"));
                String body = order == null ? "<p>Unknown payment</p>"
                        : "<h3>Payment " + order.optInt("id") + "</h3><p>Amount: " + order.optString("total") + "</p>"
                        + (order.optBoolean("paid") ? "<p>Paid</p>" : "<p>The payment gateway is not part of this stand-in.</p>");
                return SiteServer.text("text/html; charset=utf-8", "<html><body>" + body + "</body></html>");
            default:
                return null;
        }
    }

    static final Comparator<JSONObject> NEWEST = Comparator
            .comparingLong((JSONObject a) -> -a.optLong("date")).thenComparingInt(a -> -a.optInt("id"));
    static final Comparator<JSONObject> VISIT = Comparator
            .comparingInt((JSONObject a) -> -a.optInt("visits")).thenComparing(NEWEST);

    private List<JSONObject> all() throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray ads = site.list("ads");
        for (int i = 0; i < ads.length(); i++) {
            list.add(ads.getJSONObject(i));
        }
        return list;
    }

    /**
     * Published, unexpired ads that pass the filter: "category" (itself and its sub-categories;
     * "", "-1", "-2" = all), "vip" "1", "sort" NEWEST / VISIT; any other key (e.g. "city") must equal
     * the ad's field ("" and "-1" = all). Every search word must be in the title or content.
     */
    private List<JSONObject> published(JSONObject filter, String search) throws JSONException {
        if (filter == null) {
            filter = new JSONObject();
        }
        String category = filter.optString("category");
        Set<String> categories = category.isEmpty() || category.equals("-1") || category.equals("-2") ? null : site.subtree("categories", category);
        String[] words = search.trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<JSONObject> list = new ArrayList<>();
        next:
        for (JSONObject ad : all()) {
            if (!PUBLISH.equals(ad.optString("state")) || ad.optLong("expire") < site.now()
                    || categories != null && !categories.contains(ad.optString("category"))
                    || "1".equals(filter.optString("vip")) && ad.optInt("vip") != 1) {
                continue;
            }
            for (java.util.Iterator<String> keys = filter.keys(); keys.hasNext(); ) {
                String key = keys.next();
                String value = filter.optString(key);
                if (!key.isEmpty() && !key.equals("category") && !key.equals("vip") && !key.equals("sort")
                        && !value.isEmpty() && !value.equals("-1") && !value.equals(ad.optString(key))) {
                    continue next;
                }
            }
            String text = (ad.optString("title") + " " + ad.optString("content")).toLowerCase(Locale.ROOT);
            for (String word : words) {
                if (!text.contains(word)) {
                    continue next;
                }
            }
            list.add(ad);
        }
        list.sort("VISIT".equals(filter.optString("sort")) ? VISIT : NEWEST);
        return list;
    }

    /** Page (1-based) of a list, as the app's ad shape. */
    private JSONArray page(List<JSONObject> list, int page, int limit) throws JSONException {
        JSONArray out = new JSONArray();
        long from = (long) (Math.max(page, 1) - 1) * (limit > 0 ? limit : 30);
        for (long i = from; i < list.size() && i < from + (limit > 0 ? limit : 30); i++) {
            out.put(out(list.get((int) i)));
        }
        return out;
    }

    /** The ad as the app reads it: "image" = the first image, "payment" null when none. */
    private JSONObject out(JSONObject ad) throws JSONException {
        JSONObject copy = new JSONObject(ad.toString());
        JSONArray images = copy.optJSONArray("images");
        if (copy.optString("image").isEmpty()) {
            copy.put("image", images != null && images.length() > 0 ? images.getString(0) : "");
        }
        if (copy.optJSONObject("payment") == null) {
            copy.put("payment", JSONObject.NULL);
        }
        return copy;
    }

    String price(int categoryId) throws JSONException {
        for (JSONObject c = site.find("categories", "id", String.valueOf(categoryId)); c != null;
             c = site.find("categories", "id", c.optString("parent"))) {
            if (!c.optString("price").isEmpty()) {
                return c.optString("price");
            }
            if (c.optString("parent").equals(c.optString("id"))) {
                break;
            }
        }
        return site.data.optString("ad_price", "0");
    }

    /** For a priced ad: its unpaid order or a new one, the ad awaiting its payment. Free ads get none. */
    private JSONObject order(JSONObject ad) throws JSONException {
        JSONObject payment = ad.optJSONObject("payment");
        JSONObject unpaid = payment == null ? null : site.find("orders", "id", payment.optString("id"));
        if (unpaid != null && !unpaid.optBoolean("paid")) {
            return unpaid;
        }
        String total = price(ad.optInt("category"));
        if (Double.parseDouble(total) <= 0) {
            return null;
        }
        JSONObject order = SiteServer.obj("id", site.nextId("orders"), "post_id", ad.getInt("id"), "total", total,
                "paid", false, "transaction_id", "");
        site.list("orders").put(order);
        ad.put("state", PAY);
        ad.put("payment", SiteServer.obj("id", order.getInt("id"), "price", total));
        return order;
    }

    /** A new ad from the send form: pending, or awaiting payment when its category has a price. */
    private SiteServer.Reply send(JSONObject in) throws JSONException {
        if (in.optString("subject").trim().isEmpty()) {
            return site.json(SiteServer.obj("result", "0", "msg", "Enter a title"));
        }
        JSONObject extra = in.optJSONObject("extra_data");
        if (extra == null) {
            extra = new JSONObject();
        }
        long now = site.now();
        JSONObject ad = SiteServer.obj("id", site.nextId("ads"), "title", in.optString("subject"),
                "content", in.optString("description"), "date", now, "expire", now + PERIOD,
                "category", in.optInt("section_id"), "city", extra.optString("city"), "state", PENDING,
                "status", 1, "image", "", "images", new JSONArray(), "contact", extra.optString("contact"),
                "price", extra.optString("price"), "visits", 0, "vip", 0, "author", in.optInt("customer_id"));
        site.list("ads").put(ad);
        JSONObject order = order(ad);
        return site.json(SiteServer.obj("result", "1", "post_id", ad.getInt("id"),
                "order_id", order == null ? 0 : order.getInt("id"), "total", order == null ? "0" : order.optString("total"),
                "msg", order == null ? "Your ad was sent and awaits approval" : "Your ad was sent; pay to publish it"));
    }

    /** A market payment report: ext_in (payment_id, post_id, ...) plus transaction_id. */
    private SiteServer.Reply payment(JSONObject in) throws JSONException {
        JSONObject order = site.find("orders", "id", in.optString("payment_id"));
        if (order == null || in.optString("transaction_id").isEmpty()) {
            return site.json(SiteServer.obj("action", false, "msg", "Unknown payment"));
        }
        if (order.optBoolean("paid")) {
            return site.json(SiteServer.obj("action", false, "msg", "This order is already paid"));
        }
        order.put("paid", true);
        order.put("transaction_id", in.optString("transaction_id"));
        JSONObject ad = site.find("ads", "id", order.optString("post_id"));
        if (ad != null) {
            ad.put("state", PUBLISH);
            ad.remove("payment");
        }
        return site.json(SiteServer.obj("action", true, "msg", "Payment received, your ad is published"));
    }

    private SiteServer.Reply image(String number) {
        int n;
        try {
            n = Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return null;
        }
        byte[] uploaded = uploads.get(n);
        return uploaded != null ? SiteServer.bytes("image/jpeg", uploaded)
                : SiteServer.bytes("image/png", SiteServer.png(64, COLOURS[Math.abs(n) % COLOURS.length]));
    }
}
