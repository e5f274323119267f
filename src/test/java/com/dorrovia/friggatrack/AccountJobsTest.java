/*
 * Robolectric tests that drive the login, logout, forgot password and sign-up screens against the
 * stub server SERVER. Each test checks what the user sees (toasts, dialogs, started intents) and
 * also what the server's store holds. Store fields are always read and changed while holding the
 * store's lock. The helpers login, start, next, type, clickText, waitFor and waitForToast come
 * from AppTestCase.
 */
package com.dorrovia.friggatrack;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrovia.friggatrack.constants.KEY;
import com.dorrovia.friggatrack.utils.Storage;
import com.dorrovia.friggatrack.view.activity.DeviceMainActivity;
import com.dorrovia.friggatrack.view.activity.ForgotPasswordActivity;
import com.dorrovia.friggatrack.view.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, log out (and the forced logout), forgot password, the sign-up hint. */
public class AccountJobsTest extends AppTestCase {

    /**
     * An empty string means no token is stored, which is what the logout and refusal tests expect.
     */
    private static String storedToken() {
        return Storage.getInstance().getString(KEY.SP_USER_TOKEN, "");
    }

    /**
     * True while the server still accepts the token. Logout has to remove it there, not only on
     * the device.
     */
    private static boolean serverKnows(String token) {
        synchronized (SERVER.store) {
            return SERVER.store.tokens.containsKey(token);
        }
    }

    private static Intent restartedLogin(android.app.Activity from) {
        Intent[] intent = new Intent[1];
        // Polls until the activity records a started intent, because the restart follows a reply
        // that arrives later. The one-element array lets the lambda pass the intent out.
        waitFor("LoginActivity", () -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), intent[0].getComponent().getClassName());
        // The flags must match exactly, so any extra flag on the restart intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent[0].getFlags());
        return intent[0];
    }

    private static ForgotPasswordActivity openForgotPassword() {
        LoginActivity login = start(LoginActivity.class, null);
        ((ViewGroup) login.findViewById(R.id.tv_signup).getParent()).getChildAt(1).performClick();
        return next(login, ForgotPasswordActivity.class);
    }

    @Test
    public void logsInAndKeepsTheToken() {
        DeviceMainActivity main = login();
        assertTrue(serverKnows(storedToken()));
        assertFalse(main.isFinishing());
    }

    @Test
    public void logsOut() {
        DeviceMainActivity main = login();
        String token = storedToken();
        clickText(main, main.getString(R.string.logout_comfirm_title));
        // The logout confirmation is taken as the latest alert dialog; its positive button
        // confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        restartedLogin(main);
        // Logout must both drop the token on the server and clear the stored copy.
        assertFalse(serverKnows(token));
        assertEquals("", storedToken());
    }

    @Test
    public void sendsAPasswordReset() {
        ForgotPasswordActivity forgot = openForgotPassword();
        type(forgot, R.id.edtEmail, EMAIL);
        clickText(forgot, forgot.getString(R.string.forgot_password_submit));
        waitForToast(forgot.getString(R.string.msg_success));
    }

    @Test
    public void signUpHintCopiesTheWebsite() {
        LoginActivity login = start(LoginActivity.class, null);
        clickText(login, login.getString(R.string.signup_button));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String site = ((TextView) dialog.findViewById(R.id.tvWebsite)).getText().toString();
        assertEquals("https://cloud.example/", site);
        dialog.findViewById(R.id.imgCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) login.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy icon puts the shown site text on the clipboard as the first item of the primary
        // clip.
        assertEquals(site, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void loginRefusals() {
        LoginActivity login = typeLogin("demo.friggatrack.example", PASSWORD);
        // An address without '@' is refused on the device, so the toast is checked straight away
        // without waiting.
        assertEquals(login.getString(R.string.err_input_email), ShadowToast.getTextOfLatestToast());

        login = typeLogin(EMAIL, "wrong");
        // A wrong password gets an answer from the server, so the toast is waited for; then there
        // must be no next screen and no stored token.
        waitForToast(login.getString(R.string.login_fail));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", storedToken());

        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        login = typeLogin(EMAIL, PASSWORD);
        // The no-network toast is also checked without waiting, and no screen is started.
        assertEquals(login.getString(R.string.err_no_network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void tokenIsNotKeptWithoutRememberMe() {
        synchronized (SERVER.store) {
            // With rememberMe set to 0 on the first account, login still succeeds but no token is
            // stored.
            SERVER.store.accounts.get(0).rememberMe = 0;
        }
        login();
        assertEquals("", storedToken());
    }

    @Test
    public void unauthorizedAnswerLogsOut() {
        DeviceMainActivity main = login();
        synchronized (SERVER.store) {
            // Clearing every server token makes the next request unauthorized. The search sent
            // below makes that request, and the app must restart login, show the invalid token
            // toast and clear the stored token.
            SERVER.store.tokens.clear();
        }
        EditText search = main.findViewById(R.id.edtSearchKey);
        search.setText("FT1");
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        restartedLogin(main);
        waitForToast(main.getString(R.string.err_token_invalid));
        assertEquals("", storedToken());
    }

    @Test
    public void passwordResetRefusals() {
        ForgotPasswordActivity forgot = openForgotPassword();
        // "nobody" fails the email check on the device. The well-formed address then reaches the
        // server, which answers that the user does not exist.
        type(forgot, R.id.edtEmail, "nobody");
        clickText(forgot, forgot.getString(R.string.forgot_password_submit));
        assertEquals(forgot.getString(R.string.err_input_email), ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.edtEmail, "nobody@friggatrack.example");
        clickText(forgot, forgot.getString(R.string.forgot_password_submit));
        waitForToast(forgot.getString(R.string.err_user_not_exist));
    }
}
