/*
 * Drives phone-number login through LoginDialog, both from the main screen's login bar and from a
 * dialog shown directly over Act_Login. The site's feature list decides the flow: with F-register
 * a new number creates an account. Without it, a known number logs in to its existing account.
 * Each login returns the customer id read from preferences.
 */
package com.mivanix.tickets.Custom;

import static com.mivanix.tickets.Act.Act_LoginTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.mivanix.tickets.Act.Act_Login;
import com.mivanix.tickets.Act.Act_LoginTest;
import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.R;
import com.mivanix.tickets.SiteTestBase;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginDialogTest extends SiteTestBase {

    /**
     * logIn fills in the phone field, presses the login button and waits for the dialog to close,
     * then reads the stored customer id through Act_LoginTest.customerId.
     */
    int logIn(Dialog d, String phone) throws Exception {
        // The stored login info is cleared first so that the id read afterwards comes from this
        // login and not from an earlier one.
        prefs.putString("pref_info_login", "");
        ((EditText) d.findViewById(R.id.dlg_login_edt_mail)).setText(phone);
        d.findViewById(R.id.dlg_login).performClick();
        waitFor(() -> !d.isShowing());
        return Act_LoginTest.customerId(prefs);
    }

    @Test
    public void phoneLoginFromMainWithSmsCode() throws Exception {
        // Turns on registration and SMS verification in the feature list the site serves.
        site.data.put("features", new JSONArray("[\"F-register\",\"F-sms-verification\"]"));
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        // Main saves the features into preferences after fetching them; the login bar is clicked
        // only once they are there.
        waitFor(() -> prefs.getString("pref_features", "").contains("sms"));
        main.findViewById(R.id.bar_ln_login).performClick();
        assertEquals(2, logIn(ShadowDialog.getLatestDialog(), "09120000002"));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void phoneLoginChecksNumberCreatesNewAccountAndUsesOldLogin() throws Exception {
        Act_Login host = Robolectric.buildActivity(Act_Login.class).setup().get();
        LoginDialog.LoginListener listener = new LoginDialog.LoginListener() {
            @Override
            public void onLoginSuccess(String phoneNumber, LoadingDialog progressDialog) {
            }

            @Override
            public void showError(String errorText, LoadingDialog progressDialog) {
            }
        };
        LoginDialog d = new LoginDialog(host, listener);
        d.show();
        // Submitting "0912" must give an error text ending in the is_not_correct string, and the
        // dialog must stay open.
        assertTrue(submit(d.findViewById(R.id.dlg_login_edt_mail).getParent(), d.findViewById(R.id.dlg_login), "0912")
                .endsWith(host.getString(R.string.is_not_correct)));
        assertTrue(d.isShowing());
        // An unknown number gets a new account, id 3, and the site's users array grows to three
        // entries.
        assertEquals(3, logIn(d, "09123334444"));
        assertEquals(3, site.data.getJSONArray("users").length());
        // without F-register a registered number logs in through ApiUrls.getLoginUrl
        d = new LoginDialog(host, listener);
        d.show();
        assertEquals(1, logIn(d, "09120000001"));
    }
}
