// Stand-in for the maker's site server (the real one can't be had): answers the app's
// site + "/mr2app/<name>" calls from in-memory data, seeded from stubs/site/seed.json.
// start(port) reads the seed from the file path SEED, relative to the working directory (the project
// root, as under `mvn test`); start(port, path) and main(port, path) take another file.
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteServer {
    public static final String SEED = "stubs/site/seed.json";

    /** One area of the API; returns null for names it does not serve. */
    interface Area {
        Reply handle(String name, JSONObject in) throws JSONException;
    }

    public static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    /** All the site's data (the seed, changed by the requests); tests may read or change it. */
    public final JSONObject data;
    public final Accounts accounts;
    public final Ads ads;
    public final Blog blog;
    private final Area[] areas;
    private final long startedAt = System.currentTimeMillis() / 1000;
    private final Map<String, Integer> lastIds = new HashMap<>();
    private HttpServer http;
    private String base = "";

    SiteServer(JSONObject seed) {
        data = seed;
        accounts = new Accounts(this);
        ads = new Ads(this);
        blog = new Blog(this);
        areas = new Area[]{accounts, ads, blog};
        for (String key : new String[]{"users", "ads", "orders"}) {
            try {
                lastIds.put(key, nextId(key) - 1);
            } catch (JSONException e) {
                throw new IllegalArgumentException("bad seed list " + key, e);
            }
        }
    }

    public static SiteServer start(int port) throws IOException {
        return start(port, SEED);
    }

    public static SiteServer start(int port, String seedPath) throws IOException {
        SiteServer server;
        try {
            server = new SiteServer(new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("bad seed " + seedPath, e);
        }
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::serve);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        SiteServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : SEED);
        System.out.println("site stand-in on http://127.0.0.1:" + server.getPort());
    }

    /** The site's clock (unix seconds): the seed's time_server, running on from the start. */
    public long now() {
        return data.optLong("time_server") + System.currentTimeMillis() / 1000 - startedAt;
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String in = param(query, "in");
            if (in == null && "POST".equals(ex.getRequestMethod())) {
                in = param(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), "in");
            }
            JSONObject json;
            try {
                json = in == null || in.trim().isEmpty() ? new JSONObject() : new JSONObject(in);
            } catch (JSONException e) {
                json = new JSONObject();
            }
            String name = path.startsWith("/mr2app/") ? path.substring(8)
                    : query != null && query.startsWith("hami_changepass") ? "hami_changepass" : "";
            reply = name.equals("startup") ? startup() : null;
            for (int i = 0; reply == null && i < areas.length; i++) {
                reply = areas[i].handle(name, json);
            }
            if (reply == null) {
                reply = new Reply(HttpURLConnection.HTTP_NOT_FOUND, "text/plain", ("unknown: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(HttpURLConnection.HTTP_INTERNAL_ERROR, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A field of a form-encoded string (a query or a POST body), or null. */
    private static String param(String form, String key) {
        if (form == null) {
            return null;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private Reply startup() throws JSONException {
        JSONObject reply = new JSONObject();
        for (String key : new String[]{"app_setting", "mr2app_sms", "register_form", "categories", "states",
                "blog_categories", "sections", "features", "translations"}) {
            reply.put(key, data.opt(key));
        }
        reply.put("time_server", now());
        return json(reply);
    }

    /* ---------------------------------- replies ---------------------------------- */

    /** A JSON reply; site-relative paths ("/mr2app/...") in it become absolute URLs of this server. */
    Reply json(Object value) throws JSONException {
        return text("application/json; charset=utf-8", String.valueOf(absolute(value)));
    }

    static Reply text(String type, String body) {
        return new Reply(HttpURLConnection.HTTP_OK, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static Reply bytes(String type, byte[] body) {
        return new Reply(HttpURLConnection.HTTP_OK, type, body);
    }

    String absolute(String path) {
        return path.startsWith("/mr2app/") ? base + path : path.replace("=\"/mr2app/", "=\"" + base + "/mr2app/");
    }

    private Object absolute(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject src = (JSONObject) value;
            JSONObject copy = new JSONObject();
            for (Iterator<String> keys = src.keys(); keys.hasNext(); ) {
                String key = keys.next();
                copy.put(key, absolute(src.get(key)));
            }
            return copy;
        }
        if (value instanceof JSONArray) {
            JSONArray src = (JSONArray) value;
            JSONArray copy = new JSONArray();
            for (int i = 0; i < src.length(); i++) {
                copy.put(absolute(src.get(i)));
            }
            return copy;
        }
        return value instanceof String ? absolute((String) value) : value;
    }

    /** A small solid-colour PNG (RGB, no filter), written by hand. */
    static byte[] png(int size, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < size; y++) {
                    z.write(0);
                    for (int x = 0; x < size; x++) {
                        z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(size);
            h.writeInt(size);
            h.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        d.writeInt(body.length);
        d.write(t);
        d.write(body);
        d.writeInt((int) crc.getValue());
    }

    /* ---------------------------------- data helpers ---------------------------------- */

    JSONArray list(String key) throws JSONException {
        if (!data.has(key)) {
            data.put(key, new JSONArray());
        }
        return data.getJSONArray(key);
    }

    /** The item of data[key] whose field equals value (compared as text), or null. */
    JSONObject find(String key, String field, String value) throws JSONException {
        JSONArray items = list(key);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(field).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** An id and the ids of all items of data[key] below it (by "parent"). */
    Set<String> subtree(String key, String id) throws JSONException {
        Set<String> ids = new HashSet<>();
        ids.add(id);
        JSONArray items = list(key);
        for (boolean grew = true; grew; ) {
            grew = false;
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (ids.contains(item.optString("parent")) && ids.add(item.optString("id"))) {
                    grew = true;
                }
            }
        }
        return ids;
    }

    /** A new id for data[key], never one used before (deleted items' ids stay unused). */
    int nextId(String key) throws JSONException {
        int max = lastIds.getOrDefault(key, 0);
        JSONArray items = list(key);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            max = Math.max(max, item == null ? 0 : item.optInt("id"));
        }
        lastIds.put(key, max + 1);
        return max + 1;
    }

    static JSONObject obj(Object... keysAndValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }
}
