/*
 * Robolectric tests of the login, password reset and registration screens. The features list,
 * stored in pref_features or put into site.data, decides which flow each screen follows. Each
 * check fills EditTexts in child order, clicks a button and compares the toast that follows, so
 * field order in the layouts matters. Logins are verified through pref_info_login, which must hold
 * the customer id but no password. The registration screens report success to Act_Login with
 * result code 9002.
 */
package com.mivanix.tickets.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.tickets.Module_Register.Act.Act_CoustomRegister;
import com.mivanix.tickets.Module_Register.model.CustomerMeta;
import com.mivanix.tickets.R;
import com.mivanix.tickets.SiteTestBase;
import com.mivanix.tickets.prefs.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class Act_LoginTest extends SiteTestBase {

    /** Runs the action and returns the text of the toast it leads to. */
    public static String toast(Runnable action) {
        // The count taken first means a new toast with the same text as an earlier one is still
        // noticed.
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Fills the group's EditTexts in order and clicks the button. */
    public static String submit(ViewParent group, View button, String... values) {
        for (int i = 0; i < values.length; i++) {
            ((EditText) ((ViewGroup) group).getChildAt(i)).setText(values[i]);
        }
        return toast(button::performClick);
    }

    String string(int id) {
        return context.getString(id);
    }

    Act_Login start(String features) {
        // The features must be stored before the activity is built, since the screen reads them
        // when it sets up.
        prefs.putString("pref_features", features);
        return Robolectric.buildActivity(Act_Login.class).setup().get();
    }

    String logIn(Act_Login a, String user, String pass) {
        return submit(a.findViewById(R.id.act_login_edt_mail).getParent(), a.findViewById(R.id.act_login_btn_login), user, pass);
    }

    int customerId() throws Exception {
        return customerId(prefs);
    }

    /** The logged-in customer's id; the password is kept nowhere in the preferences. */
    public static int customerId(AppPreferences prefs) throws Exception {
        String login = prefs.getString("pref_info_login", "");
        // Both the serialized login and a separate pref_passlogin are checked, so a stored
        // password fails either way.
        assertFalse(login, login.contains("\"pass\""));
        assertNull(prefs.getString("pref_passlogin", null));
        return new CustomerMeta(new JSONObject(login)).getCustomerId();
    }

    Intent started;

    <T extends Activity> T next(Activity from, Class<T> type) {
        from.findViewById(R.id.act_login_txt_txtregister).performClick();
        // The intent is kept in started so that a test can hand the result back later through
        // receiveResult.
        started = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    @Test
    public void logInStoresCustomerAndCloses() throws Exception {
        Act_Login a = start("[\"F-register\"]");
        assertEquals(string(R.string.alarm_async_LoginCustomer_valid_user), logIn(a, "ali", "ali123"));
        assertEquals(1, customerId());
        assertTrue(a.isFinishing());
    }

    @Test
    public void logInChecksFieldsAndBothServerModes() throws Exception {
        Act_Login a = start("[\"F-register\"]");
        assertEquals(string(R.string.act_login_edt_username_isnull), logIn(a, "", "x"));
        assertEquals(string(R.string.act_login_edt_pas_isnull), logIn(a, "ali", ""));
        // Empty fields are rejected before anything else; no dialog has appeared.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(string(R.string.alarm_async_LoginCustomer_ivalid_user), logIn(a, "nobody", "x"));
        assertEquals(string(R.string.alarm_async_LoginCustomer_invalid_pass), logIn(a, "ali", "bad"));
        EditText pass = a.findViewById(R.id.act_login_edt_pas);
        ((CheckBox) a.findViewById(R.id.act_login_ch_showpas)).setChecked(true);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pass.getInputType());

        Act_Login b = start("[]");
        // Without F-register the other login reply path is used, with its ResultApi messages;
        // "sara" is customer 2.
        assertEquals(string(R.string.act_login_str_ResultApi_0), logIn(b, "sara", "bad"));
        assertEquals(string(R.string.act_login_str_ResultApi_1), logIn(b, "sara", "sara123"));
        assertEquals(2, customerId());
        assertTrue(b.isFinishing());
    }

    Dialog forgetDialog(Act_Login a) {
        a.findViewById(R.id.act_login_txt_forgetpas).performClick();
        return ShadowDialog.getLatestDialog();
    }

    String forget(Dialog d, String text) {
        return submit(d.findViewById(R.id.dlg_forget_edt_mail).getParent(), d.findViewById(R.id.dlg_forget_btnforget), text);
    }

    @Test
    public void forgotPasswordSendsResetMailToKnownUserOnly() {
        Dialog d = forgetDialog(start("[]"));
        assertEquals("نام کاربری صحیح نمی باشد", forget(d, "nobody"));
        assertEquals("ایمیل خود را بررسی نمائید", forget(d, "sara"));
        assertFalse(d.isShowing());
    }

    @Test
    public void smsLoginNotOneTimeOpensFromMainAndResetsPasswordBySms() throws Exception {
        site.data.put("features", new JSONArray("[\"F-register\",\"F-sms-verification\"]"));
        site.data.getJSONObject("mr2app_sms").put("one-time", 0);
        ActivityController<Act_Main> main = Robolectric.buildActivity(Act_Main.class).setup();
        View login = main.get().findViewById(R.id.bar_ln_login);
        // The login bar gets its click listener only after main has loaded, so the click waits for
        // it.
        waitFor(login::hasOnClickListeners);
        login.performClick();
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Act_Login.class.getName(), opened.getComponent().getClassName());
        Act_Login a = Robolectric.buildActivity(Act_Login.class, opened).setup().get();
        Dialog d = forgetDialog(a);
        // An empty mobile is rejected and the dialog stays open; a known number closes it after
        // the password is sent.
        assertEquals("Unknown mobile number", forget(d, ""));
        assertTrue(d.isShowing());
        assertEquals("رمز عبور پیامک شد.", forget(d, "09120000002"));
        assertFalse(d.isShowing());
        // The password is the code that site.accounts holds pending for that number.
        assertEquals(string(R.string.alarm_async_LoginCustomer_valid_user), logIn(a, "09120000002", site.accounts.pendingCode("09120000002")));
        assertEquals(2, customerId());
        // Pausing and resuming makes main redraw its bar, which now shows the my-ads label instead
        // of login.
        main.pause().resume();
        assertEquals(string(R.string.main_bar_my_ads), ((TextView) main.get().findViewById(R.id.bar_txt_login)).getText().toString());
    }

    @Test
    public void registerWithSiteFormClosesLoginAndNewAccountLogsIn() throws Exception {
        Act_Login a = start("[\"F-register\"]");
        Act_CoustomRegister r = next(a, Act_CoustomRegister.class);
        ViewGroup fields = r.findViewById(R.id.act_coustomregister_ln_fields);
        // The site-driven form is built after setup, with four fields: user name, email, password,
        // mobile.
        waitFor(() -> fields.getChildCount() == 4);
        assertEquals("Registered", submit(fields, r.findViewById(R.id.act_coustomregister_btn_register),
                "reza", "reza@example.com", "reza1", "09121112222"));
        assertEquals(9002, shadowOf(r).getResultCode());
        // Feeding code 9002 back to Act_Login makes it finish as well.
        shadowOf(a).receiveResult(started, 9002, null);
        assertTrue(a.isFinishing());
        assertEquals(string(R.string.alarm_async_LoginCustomer_valid_user), logIn(start("[\"F-register\"]"), "reza", "reza1"));
    }

    @Test
    public void registerChecksFieldsAndServerReplyInBothModes() {
        Act_CoustomRegister r = next(start("[\"F-register\"]"), Act_CoustomRegister.class);
        ViewGroup fields = r.findViewById(R.id.act_coustomregister_ln_fields);
        waitFor(() -> fields.getChildCount() == 4);
        // Field 1 (email) uses the plain text input class.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) fields.getChildAt(1)).getInputType() & InputType.TYPE_MASK_CLASS);
        View send = r.findViewById(R.id.act_coustomregister_btn_register);
        String wrong = " " + string(R.string.is_not_correct);
        assertEquals("Email" + wrong, submit(fields, send, "reza", "reza@", "p", "09121112222"));
        // An empty email passes the local checks, so these cases reach the mobile and password
        // checks; a blank " " password counts as wrong.
        assertEquals("Mobile" + wrong, submit(fields, send, "reza", "", "p", "0912"));
        assertEquals("Password" + wrong, submit(fields, send, "reza", "", " ", "09121112222"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A duplicate user is refused by the server, and the form stays open.
        assertEquals("This user is already registered", submit(fields, send, "ali", "", "p", "09121112222"));
        assertFalse(r.isFinishing());

        Act_Register b = next(start("[]"), Act_Register.class);
        ViewParent form = b.findViewById(R.id.act_register_edt_username).getParent();
        send = b.findViewById(R.id.act_register_btn_register);
        // The three-field Act_Register form names its email field with the lbl_email label; a
        // duplicate email and then a good one follow.
        assertEquals(string(R.string.lbl_email) + wrong, submit(form, send, "reza", "reza.example.com", "p"));
        assertEquals("This user is already registered", submit(form, send, "reza", "ali@example.com", "p"));
        assertEquals(string(R.string.register_done), submit(form, send, "reza", "reza@example.com", "p"));
        assertEquals(9002, shadowOf(b).getResultCode());
        assertEquals(string(R.string.act_login_str_ResultApi_1), logIn(start("[]"), "reza", "p"));
    }
}
