/*
 * Robolectric tests that open LoginActivity the way the game does, through SDKHelper.login or
 * accountManage, and drive its screens by view id. They cover guest, account and email login and
 * registration, binding a guest device, the saved-account popup, auto-login and the account
 * screen. Each test records every LOGIN and LOGOUT local broadcast in sent, and login() reads the
 * result and LoginInfo from the first one. Verify codes come from the test server's record of the
 * last code sent to an address, and new names come from uniq so they don't clash with earlier
 * registrations.
 */
package com.belrevex.overseas.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.GameTestBase;
import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.LoginActivity;
import com.belrevex.overseas.sdk.R;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.receiver.LoginReceiver;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.util.AccessHttpService;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.sango2.SDKHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The login and account screens opened as the game does; checks the LOGIN/LOGOUT broadcasts and saved accounts. */
public class LoginScreensTest extends GameTestBase {
    /**
     * Filled in arrival order. login() and the logout check read only the first entry, so tests
     * clear the list between steps.
     */
    private final List<Intent> sent = new ArrayList<>();
    private LoginActivity act;

    @Before
    public void listen() {
        IntentFilter f = new IntentFilter(LoginReceiver.LOGIN);
        f.addAction(LoginReceiver.LOGOUT);
        // Registered on the SDK's own local broadcast manager, which is where the LOGIN and LOGOUT
        // broadcasts are sent.
        HLSdk.instance.localBroadcastManager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                sent.add(i);
            }
        }, f);
    }

    @Test
    public void trialLogin() throws Exception {
        open(R.id.hl_trialLogin);
        LoginInfo first = login();
        // A guest login shows a dialog, and the first entry in external storage is a file whose
        // name starts with the recovery prefix.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Environment.getExternalStorageDirectory().list()[0].startsWith("belrevex_account_recovery_"));
        // The saved guest account carries login type -2.
        assertEquals(-2, AccountManager.getAccountByIndex(0).getLoginType());
        // Clearing the login type stops the next open from logging in by itself, so the saved
        // guest shows as SP_GUEST_CN in the account field instead.
        AccountManager.clearLoginType();
        sent.clear();
        open();
        assertEquals(AccountManager.SP_GUEST_CN, text(R.id.hl_login_edit_account));
        click(R.id.hl_Login);
        // Logging in again with the saved guest must return the same uid.
        assertEquals(first.getUser().getUid(), login().getUser().getUid());
    }

    @Test
    public void accountLogin() throws Exception {
        String name = registered();
        open(R.id.hl_Belrevex_Login);
        type(R.id.hl_login_edit_account, name);
        type(R.id.hl_et_pwd, "wrong1");
        click(R.id.hl_Submit);
        // A wrong password shows a toast and sends no broadcast.
        idleUntil(() -> "Wrong password".equals(getTextOfLatestToast()));
        assertTrue(sent.isEmpty());
        type(R.id.hl_et_pwd, "secret1");
        click(R.id.hl_Submit);
        assertEquals(name, login().getAccount());
        // Success closes the screen and saves the account as the first entry.
        assertTrue(act.isFinishing());
        assertEquals(name, saved());
    }

    @Test
    public void savedAccountPopup() throws Exception {
        // With two saved accounts, the latest (a2) is prefilled; picking row 1 of the popup fills
        // in a1.
        AccountManager.saveAccount("a1", "p", 0);
        AccountManager.saveAccount("a2", "p", 0);
        AccountManager.clearLoginType();
        open();
        assertEquals("a2", text(R.id.hl_login_edit_account));
        row(1, R.id.hl_item_account);
        assertEquals("a1", text(R.id.hl_login_edit_account));
        // Deleting row 0 removes a2 and leaves the field as it was. Deleting row 0 again removes
        // a1 and leaves no accounts, which brings back the trial login button.
        row(0, R.id.hl_item_delete);
        assertEquals("a1", text(R.id.hl_login_edit_account));
        row(0, R.id.hl_item_delete);
        assertEquals(0, AccountManager.getmCount());
        assertEquals(View.VISIBLE, v(R.id.hl_trialLogin).getVisibility());
        click(R.id.hl_trialLogin);
        // Trial login from this screen reports the account as "guest".
        assertEquals("guest", login().getAccount());
    }

    @Test
    public void autoLogin() throws Exception {
        String name = registered();
        // A saved account with type 0 and the right password is logged in as soon as the screen
        // opens.
        AccountManager.saveAccount(name, "secret1", 0);
        open();
        assertEquals(name, login().getAccount());
    }

    @Test
    public void autoLoginFailures() throws Exception {
        String name = registered();
        // A wrong saved password leads to a screen with the register-account button, keeps the
        // name filled in, and sets the login type to -1.
        AccountManager.saveAccount(name, "wrong1", 0);
        open();
        idleUntil(() -> v(R.id.hl_regist_account) != null);
        assertEquals(name, text(R.id.hl_login_edit_account));
        assertEquals(-1, AccountManager.getLoginType());
        AccountManager.saveAccount(name, "secret1", 0);
        // With the right password but no server, auto-login sends a failed LOGIN broadcast and the
        // login type stays 0.
        serverDown();
        open();
        idleUntil(() -> !sent.isEmpty());
        assertFalse(sent.get(0).getBooleanExtra("loginResult", true));
        assertEquals(0, AccountManager.getLoginType());
    }

    @Test
    public void registerByAccount() throws Exception {
        // Submitting the empty register form shows the illegal-account toast.
        open(R.id.hl_Belrevex_Login, R.id.hl_regist_account, R.id.hl_Submit);
        assertEquals(act.getString(R.string.hl_ilegal_account), getTextOfLatestToast());
        type(R.id.hl_login_edit_account, "a!");
        type(R.id.hl_et_pwd, "secret1");
        click(R.id.hl_Submit);
        // An account name containing '!' gets a second toast and no broadcast.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(sent.isEmpty());
        String name = uniq();
        type(R.id.hl_login_edit_account, name);
        click(R.id.hl_Submit);
        assertEquals(name, login().getAccount());
        assertEquals(name, saved());
    }

    @Test
    public void registerByEmail() throws Exception {
        open(R.id.hl_Belrevex_Login, R.id.hl_regist_phone);
        // Email registration uses the code the server recorded for this address.
        String email = uniq() + "@mail.test";
        type(R.id.hl_et_phone, email);
        code(email, "secret1");
        click(R.id.hl_Submit);
        assertEquals(email, login().getAccount());
        assertEquals(email, saved());
    }

    @Test
    public void bindOnGuestDevice() throws Exception {
        // Round 0 binds by account name; round 1 binds by email with a verify code.
        for (int phone = 0; phone < 2; phone++) {
            // Clearing device preferences, doing a fresh trial login and running init again makes
            // the register screen hide Submit and offer binding instead.
            RuntimeEnvironment.getApplication().getSharedPreferences("hl_device", 0).edit().clear().commit();
            api(l -> http().trialLogin(game, l));
            HLSdk.init(game, HLSdk.instance.getListener());
            idleUntil(() -> HLSdk.initSuccess);
            open(R.id.hl_Belrevex_Login, phone == 0 ? R.id.hl_regist_account : R.id.hl_regist_phone);
            assertEquals(View.GONE, v(R.id.hl_Submit).getVisibility());
            String name = uniq() + (phone == 0 ? "" : "@mail.test");
            type(phone == 0 ? R.id.hl_login_edit_account : R.id.hl_et_phone, name);
            if (phone == 0) {
                // An already registered name is rejected with a toast. The unique name then binds
                // with password secret1.
                type(R.id.hl_login_edit_account, registered());
                type(R.id.hl_et_pwd, "secret1");
                click(R.id.hl_Bind_account);
                idleUntil(() -> "Already registered".equals(getTextOfLatestToast()));
                type(R.id.hl_login_edit_account, name);
                click(R.id.hl_Bind_account);
                // The bind is checked by polling a direct server login until it returns a User.
                idleUntil(() -> api(l -> http().login(game, name, "secret1", l)) instanceof User);
            } else {
                code(name, "secret1");
                click(R.id.hl_Bind_account);
                // Binding by email ends in a LOGIN broadcast carrying the new address.
                assertEquals(name, login().getAccount());
            }
        }
    }

    @Test
    public void accountScreen() throws Exception {
        open(R.id.hl_trialLogin);
        login();
        sent.clear();
        SDKHelper.accountManage();
        act = nextActivity(LoginActivity.class);
        // One name serves as the account and, with a domain added, as the email, so the account
        // screen ends with both bound.
        String name = uniq(), email = name + "@mail.test";
        click(R.id.hl_sdk_bind_phone);
        type(R.id.hl_et_phone, email);
        code(email, "secret1");
        submitBack();
        // The change-password entry shows once an email is bound.
        assertEquals(View.VISIBLE, v(R.id.hl_sdk_change_pwd).getVisibility());
        click(R.id.hl_sdk_bind_account);
        type(R.id.hl_login_edit_account, name);
        submitBack();
        assertEquals(name, text(R.id.hl_TextView_Account));
        // With both bound, the bind row is hidden and the account name is shown.
        assertEquals(View.GONE, v(R.id.hl_ll_bind).getVisibility());
        click(R.id.hl_sdk_change_pwd);
        // Changing the password also needs a verify code for the bound email, and the saved copy
        // of the account is updated to the new password.
        code(email, "secret2");
        submitBack();
        assertTrue(api(l -> http().login(game, name, "secret2", l)) instanceof User);
        assertEquals("secret2", AccountManager.getAccountByIndex(0).getPassword());
        // A long press on the head image copies the device id to the clipboard.
        v(R.id.hl_iv_head).performLongClick();
        assertEquals(AccessHttpService.getUDID(), ((ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        // Logout sends a LOGOUT broadcast, closes the screen and clears the login info.
        click(R.id.hl_sdk_logout);
        idleUntil(() -> !sent.isEmpty());
        assertTrue(sent.get(0).getAction().endsWith("LOGOUT") && act.isFinishing());
        assertNull(BelrevexChannelInfo.getInstance().getUserLoginInfo());
    }

    /**
     * Each id is clicked in order once its view exists, for example the login button, then the
     * register tab, then submit.
     */
    private void open(int... tap) throws Exception {
        SDKHelper.login();
        act = nextActivity(LoginActivity.class);
        for (int id : tap) {
            click(id);
        }
    }

    private void submitBack() throws Exception {
        click(R.id.hl_Submit);
        // Waits until the account screen, with its logout button, is back.
        idleUntil(() -> v(R.id.hl_sdk_logout) != null);
    }

    private View v(int id) {
        return act.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private void type(int id, String s) {
        ((TextView) v(id)).setText(s);
    }

    private void click(int id) throws Exception {
        idleUntil(() -> v(id) != null);
        v(id).performClick();
        // Idling once more runs whatever the click posted before the method returns.
        idleUntil(() -> true);
    }

    private void row(int pos, int id) throws Exception {
        // Opens the saved-account popup and clicks a view in a row built fresh by the adapter's
        // getView, not taken from the list on screen.
        click(R.id.more_user);
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.getAdapter().getView(pos, null, list).findViewById(id).performClick();
        idleUntil(() -> true);
    }

    private void code(String email, String pwd) throws Exception {
        // Reset so the success toast that is awaited comes from this request.
        ShadowToast.reset();
        click(R.id.hl_yzm_btn);
        // The code button is disabled right after a request.
        assertFalse(v(R.id.hl_yzm_btn).isEnabled());
        String ok = act.getString(R.string.hl_toast_regist_get_verify_code_success);
        idleUntil(() -> ok.equals(getTextOfLatestToast()));
        // Reads the code the test server recorded for this address.
        type(R.id.hl_yzm_editText, server.lastVerifyCode(email));
        type(R.id.hl_et_pwd, pwd);
    }

    private LoginInfo login() throws Exception {
        idleUntil(() -> !sent.isEmpty());
        // The first broadcast must report success; its "user" extra holds the LoginInfo.
        assertTrue(sent.get(0).getBooleanExtra("loginResult", false));
        idleUntil(() -> true);
        return (LoginInfo) sent.get(0).getSerializableExtra("user");
    }

    private static String saved() {
        return AccountManager.getAccountByIndex(0).getAccount();
    }

    private static String uniq() {
        // Base 36 keeps the name short; a nanoTime of 1000 would give "urs".
        return "u" + Long.toString(System.nanoTime(), 36);
    }

    private static BelrevexHttpMethods http() {
        return BelrevexHttpMethods.getInstance();
    }

    private String registered() throws Exception {
        String name = uniq();
        // Registers directly through the server client, not through the screens, always with
        // password secret1.
        api(l -> http().registerByAccount(game, name, "secret1", l));
        return name;
    }
}
