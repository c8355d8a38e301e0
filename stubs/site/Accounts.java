// Stand-in for the maker's site server: accounts, passwords and SMS one-time codes.
package site;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Users are data "users": {"id","username","email","mobile","password"}. A one-time code "sent" by
 * register_sms or reset_pass is accepted once as that mobile's password; an account created for a
 * mobile takes its pending code as its password.
 */
public class Accounts implements SiteServer.Area {
    private final SiteServer site;
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();

    Accounts(SiteServer site) {
        this.site = site;
    }

    /** The code last "sent" to a mobile and not used yet, or null. */
    public synchronized String pendingCode(String mobile) {
        return codes.get(mobile);
    }

    @Override
    public SiteServer.Reply handle(String name, JSONObject in) throws JSONException {
        String login = in.optString("user_name").trim();
        String mobile = in.optString("mobile").trim();
        JSONObject user;
        switch (name) {
            case "login":
                user = find(login);
                if (user == null || !checkPassword(user, in.optString("password"))) {
                    return site.json(SiteServer.obj("error", 0));
                }
                return site.json(SiteServer.obj("error", 1, "user", SiteServer.obj("id", user.getInt("id"),
                        "username", user.optString("username"), "email", user.optString("email"),
                        "mobile", user.optString("mobile"))));
            case "login_register_form":
                user = find(login);
                if (user == null) {
                    return site.json(SiteServer.obj("error", -2));
                }
                if (!checkPassword(user, in.optString("password"))) {
                    return site.json(SiteServer.obj("error", -3));
                }
                return site.json(SiteServer.obj("error", 1, "customer", SiteServer.obj("id", user.getInt("id"),
                        "email", user.optString("email"), "mobile", user.optString("mobile"))));
            case "check_user":
                // "1": the reset e-mail is "sent"
                return SiteServer.text("text/plain", find(login) == null ? "-1" : "1");
            case "reset_pass":
                user = find(mobile);
                if (mobile.isEmpty() || user == null || !mobile.equals(user.optString("mobile"))) {
                    return site.json(SiteServer.obj("result", SiteServer.obj("status", false, "msg", "Unknown mobile number")));
                }
                sendCode(mobile);
                return site.json(SiteServer.obj("result", SiteServer.obj("status", true, "msg", "A new password was sent by SMS")));
            case "register_sms":
                user = mobile.isEmpty() ? null : find(mobile);
                return site.json(SiteServer.obj("result", SiteServer.obj("is_register", user != null, "rand", sendCode(mobile))));
            case "customer_check":
                if (mobile.isEmpty()) {
                    return result(-1, null, "Enter a mobile number");
                }
                user = find(mobile);
                return result(1, user == null ? create(mobile, "", mobile) : user, "Welcome");
            case "verify":
                if (login.isEmpty()) {
                    return result(-1, null, "Enter a user name");
                }
                user = find(login);
                return result(1, user == null ? create(login, "", login.matches("\\d+") ? login : "") : user, "Welcome");
            case "get_register_form":
                return site.json(SiteServer.obj("register_form", site.list("register_form")));
            case "register":
                return register(decoded(in));
            case "register_user":
                if (login.isEmpty() || in.optString("password").isEmpty()) {
                    return site.json(SiteServer.obj("error", 0, "msg", "User name and password are required"));
                }
                if (find(login) != null || find(in.optString("email")) != null) {
                    return site.json(SiteServer.obj("error", 0, "msg", "This user is already registered"));
                }
                create(login, in.optString("email"), "").put("password", in.optString("password"));
                return site.json(SiteServer.obj("error", 1, "msg", "Registered"));
            case "user_edit":
                in = decoded(in);
                user = site.find("users", "id", in.optString("ID"));
                if (user == null || !user.optString("password").equals(in.optString("user_pass"))) {
                    return site.json(SiteServer.obj("error", -1, "msg", "Wrong user or password"));
                }
                user.put("email", in.optString("user_email", user.optString("email")));
                user.put("mobile", in.optString(mobileField(), user.optString("mobile")));
                return site.json(SiteServer.obj("error", 1, "msg", "Saved"));
            case "hami_changepass":
                user = find(login);
                if (user == null || in.optString("new_pass").isEmpty()
                        || !user.optString("password").equals(in.optString("old_pass"))) {
                    return site.json(SiteServer.obj("error", 0));
                }
                user.put("password", in.optString("new_pass"));
                return site.json(SiteServer.obj("error", 1));
            default:
                return null;
        }
    }

    /** The user whose user name, e-mail or mobile is login, or null. */
    JSONObject find(String login) throws JSONException {
        if (login == null || login.trim().isEmpty()) {
            return null;
        }
        JSONArray users = site.list("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (login.equals(user.optString("username")) || login.equalsIgnoreCase(user.optString("email"))
                    || login.equals(user.optString("mobile"))) {
                return user;
            }
        }
        return null;
    }

    private synchronized boolean checkPassword(JSONObject user, String password) {
        String mobile = user.optString("mobile");
        if (!password.isEmpty() && !mobile.isEmpty() && password.equals(codes.get(mobile))) {
            codes.remove(mobile);
            return true;
        }
        return !password.isEmpty() && password.equals(user.optString("password"));
    }

    private synchronized int sendCode(String mobile) {
        int code = 10000 + random.nextInt(90000);
        if (!mobile.isEmpty()) {
            codes.put(mobile, String.valueOf(code));
        }
        return code;
    }

    /** A new account; a pending code for its mobile becomes its password. */
    private synchronized JSONObject create(String username, String email, String mobile) throws JSONException {
        String code = codes.remove(mobile);
        JSONObject user = SiteServer.obj("id", site.nextId("users"), "username", username, "email", email,
                "mobile", mobile, "password", code != null ? code : String.valueOf(100000 + random.nextInt(900000)));
        site.list("users").put(user);
        return user;
    }

    /** The customer_check / verify reply; msg is given inside result and beside it. */
    private SiteServer.Reply result(int status, JSONObject user, String msg) throws JSONException {
        JSONObject result = SiteServer.obj("status", status, "msg", msg);
        if (user != null) {
            result.put("user", SiteServer.obj("id", user.optString("id"), "username", user.optString("username"),
                    "email", user.optString("email"), "pass", user.optString("password")));
        }
        return site.json(SiteServer.obj("result", result, "msg", msg));
    }

    private String mobileField() {
        JSONObject sms = site.data.optJSONObject("mr2app_sms");
        return sms == null ? "mobile" : sms.optString("field", "mobile");
    }

    /** register: the fields of the register form, their values URL-encoded. */
    private SiteServer.Reply register(JSONObject in) throws JSONException {
        JSONArray form = site.list("register_form");
        for (int i = 0; i < form.length(); i++) {
            JSONObject field = form.getJSONObject(i);
            if ("1".equals(field.optString("required")) && "1".equals(field.optString("active"))
                    && in.optString(field.optString("name")).trim().isEmpty()) {
                return site.json(SiteServer.obj("error", -1, "msg", field.optString("title") + " is required"));
            }
        }
        String login = in.optString("user_login").trim();
        String email = in.optString("user_email").trim();
        String mobile = in.optString(mobileField()).trim();
        if (login.isEmpty()) {
            return site.json(SiteServer.obj("error", -1, "msg", "Enter a user name"));
        }
        if (find(login) != null || find(email) != null || find(mobile) != null) {
            return site.json(SiteServer.obj("error", -1, "msg", "This user is already registered"));
        }
        JSONObject user = create(login, email, mobile);
        if (!in.optString("user_pass").isEmpty()) {
            user.put("password", in.optString("user_pass"));
        }
        return site.json(SiteServer.obj("error", 1, "msg", "Registered"));
    }

    private static JSONObject decoded(JSONObject in) throws JSONException {
        JSONObject out = new JSONObject();
        for (Iterator<String> keys = in.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = in.get(key);
            out.put(key, value instanceof String ? URLDecoder.decode((String) value, StandardCharsets.UTF_8) : value);
        }
        return out;
    }
}
