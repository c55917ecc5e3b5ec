/*
 * Drives the account screens through their real UI against the test server. It checks what the
 * user sees (toasts, dialogs, the next screen) as well as what ends up in SPUtils, User and the
 * server's state. The helpers share one path: loginScreen clears stored credentials and starts
 * login, logIn types the credentials and follows to HomeActivity, and getCode waits for the
 * countdown text before reading the code the server recorded. The first group runs each successful
 * job end to end. The second checks that bad input is refused and that the server's and the
 * phone's stored state stay as they were.
 */
package com.elvanix.patient.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;

import com.elvanix.patient.AppTestBase;
import com.elvanix.patient.R;
import com.elvanix.patient.entity.User;
import com.elvanix.patient.util.MD5Util;
import com.elvanix.patient.util.SPUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 log in, J3 register, J4 reset the password, J9 session check, J31 log out, against the stand-in server. */
public class AccountTest extends AppTestBase {

    /** The login screen as a user with nothing stored sees it. */
    private LoginActivity loginScreen() {
        // Removing the three keys and emptying User keeps state left by an earlier test from
        // carrying into this screen.
        SPUtils.remove(app(), "this_phone");
        SPUtils.remove(app(), "this_pwd");
        SPUtils.remove(app(), "patient_id");
        User.getInstance().setNullNotDelete();
        return start(LoginActivity.class);
    }

    private HomeActivity logIn(LoginActivity login, String phone, String password) {
        type(login, R.id.tv_login_phone, phone);
        type(login, R.id.tv_login_password, password);
        click(login, R.id.tv_login_btn);
        // The reply arrives on a worker thread, so waiting for login to finish lets it land before
        // follow looks for the started intent.
        waitUntil(login::isFinishing);
        return follow(login, HomeActivity.class);
    }

    /** Asks for a code on the register or reset screen; returns the code the server sent. */
    private String getCode(android.app.Activity a, int phoneId, int buttonId, String phone) {
        type(a, phoneId, phone);
        click(a, buttonId);
        // The button text switching to the countdown shows that the send request came back. Only
        // then is the toast checked and the code read from the server.
        waitUntil(() -> text(a, buttonId).startsWith("倒计时"));
        assertEquals("验证码已发送", toast());
        return server.lastCode(phone);
    }

    private static String wrong(String code) {
        // Any code but the real one: "000000", or "111111" when "000000" is the real code.
        return code.equals("000000") ? "111111" : "000000";
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void logInStoresTheUserAndOpensHome() {
        String phone = newPhone(), id = server.addPatient(phone, "secret1", true);
        logIn(loginScreen(), phone, "secret1");
        assertEquals(phone, SPUtils.get(app(), "this_phone", ""));
        assertEquals(MD5Util.getMD5Code("secret1"), SPUtils.get(app(), "this_pwd", ""));
        assertEquals(id, SPUtils.get(app(), "patient_id", ""));
        // The expected token is read from the server, so the check holds for whatever token it
        // issued.
        String token = server.state(phone).get("token").getAsString();
        assertEquals(token, SPUtils.get(app(), "token", ""));
        assertEquals(id, User.getInstance().getId());
        assertEquals(token, User.getInstance().getTokenPatient());
    }

    @Test
    public void aLoginKeepsNoPlainPasswordAndTheSplashLogsInWithWhatItKept() {
        String phone = newPhone();
        server.addPatient(phone, "secret1", true);
        logIn(loginScreen(), phone, "secret1");
        assertEquals(MD5Util.getMD5Code("secret1"), SPUtils.get(app(), "this_pwd", ""));
        SplashActivity splash = start(SplashActivity.class);
        // Advances the looper clock 3.1 s, then waits in real time while the splash logs in with
        // the stored phone and MD5 password.
        idle(3100);
        waitUntil(splash::isFinishing);
        follow(splash, HomeActivity.class);
    }

    @Test
    public void registerWithTheSmsCodeOpensTheFirstProfile() {
        String phone = newPhone();
        LoginActivity login = loginScreen();
        click(login, R.id.tv_login_register_btn);
        RegisterActivity reg = follow(login, RegisterActivity.class);
        String code = getCode(reg, R.id.tv_register_phone, R.id.tv_get_yzm, phone);
        type(reg, R.id.tv_register_yzm, code);
        type(reg, R.id.tv_register_password, "secret1");
        click(reg, R.id.tv_register);
        // Waits for any screen to be started, not for finishing, and then checks that it is the
        // profile screen.
        waitUntil(() -> shadowOf(reg).peekNextStartedActivity() != null);
        assertEquals("注册成功", toast());
        BasicInformationActivity info = follow(reg, BasicInformationActivity.class);
        assertNull(info.getIntent().getExtras());
        String id = server.patientId(phone);
        // The server stores the password's MD5, not the plain text.
        assertEquals(MD5Util.getMD5Code("secret1"), server.state(phone).get("password").getAsString());
        assertEquals(id, SPUtils.get(app(), "patient_id", ""));
        assertEquals(server.state(phone).get("token").getAsString(), SPUtils.get(app(), "token", ""));
        assertEquals(id, User.getInstance().getId());
        assertEquals(phone, User.getInstance().getMobile());
    }

    @Test
    public void resetThePasswordThenTheNewOneLogsIn() {
        String phone = newPhone();
        server.addPatient(phone, "secret1", true);
        LoginActivity login = loginScreen();
        click(login, R.id.tv_forget_paw);
        ForgetPasswordActivity reset = follow(login, ForgetPasswordActivity.class);
        String code = getCode(reset, R.id.tv_forgetPsd_phone, R.id.tv_forgetPsd_get_yzm, phone);
        type(reset, R.id.tv_forgetPsd_yzm, code);
        type(reset, R.id.tv_new_password, "newpass2");
        click(reset, R.id.tv_register);
        waitUntil(reset::isFinishing);
        assertEquals("密码修改成功", toast());
        // The login screen underneath finishes as well, so a fresh one is started for the new
        // password.
        assertTrue(login.isFinishing());
        logIn(loginScreen(), phone, "newpass2");
    }

    @Test
    public void backOnTheHomeTabWithAStaleTokenAsksToLogInAgain() {
        String phone = newPhone();
        server.addPatient(phone, "secret1", true);
        HomeActivity home = logIn(loginScreen(), phone, "secret1");
        settle();
        TabLayout tabs = home.findViewById(R.id.home_tab_layout);
        // Switching away and back runs the home tab's session check again. With a current token,
        // no dialog appears.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        settle();
        assertTrue(dialog() == null || !dialog().isShowing());
        // the same account logs in on another phone: this one's token is no longer the current one
        server.call("mobile/account/anno/patientLogin2", "mobileNum", phone, "password", MD5Util.getMD5Code("secret1"));
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        // The same tab switch now meets a token that is no longer current, and the dialog appears
        // once that reply lands.
        waitUntil(() -> dialog() != null && dialog().isShowing());
        // The dialog cannot be dismissed with back, so its button is the only way on.
        assertFalse(shadowOf(dialog()).isCancelable());
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("请重新登录"));
        dialog().findViewById(R.id.stop_btn).performClick();
        assertTrue(home.isFinishing());
        follow(home, LoginActivity.class);
    }

    @Test
    public void logOutClearsTheUserAndTheNextStartShowsLogin() {
        String phone = newPhone();
        server.addPatient(phone, "secret1", true);
        HomeActivity home = logIn(loginScreen(), phone, "secret1");
        settle();
        ((TabLayout) home.findViewById(R.id.home_tab_layout)).getTabAt(4).select();
        idle(10);
        click(home, R.id.ll_my_set);
        SystemSetActivity set = follow(home, SystemSetActivity.class);
        click(set, R.id.log_out);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(User.getInstance().isNull());
        assertFalse(SPUtils.contains(app(), "patient_id"));
        assertTrue(set.isFinishing() && home.isFinishing());
        // The logged-out phone is still filled in on the new login screen, although patient_id has
        // been removed.
        assertEquals(phone, text(follow(set, LoginActivity.class), R.id.tv_login_phone));
        SplashActivity splash = start(SplashActivity.class);
        idle(3100);
        // With patient_id gone, the splash now leads to login instead of home.
        follow(splash, LoginActivity.class);
    }

    // ---------------------------------------------------------------- the rules

    @Test
    public void anInvalidPhoneOrAShortPasswordIsRefusedBeforeAnyRequest() {
        // bad keeps the length but starts with "12", a number the screens refuse.
        String phone = newPhone(), bad = "12" + phone.substring(2);
        server.addPatient(phone, "secret1", true);
        LoginActivity login = loginScreen();
        type(login, R.id.tv_login_phone, bad);
        type(login, R.id.tv_login_password, "secret1");
        click(login, R.id.tv_login_btn);
        settle();
        assertEquals("请输入正确的手机号", toast());
        type(login, R.id.tv_login_phone, phone);
        type(login, R.id.tv_login_password, "12345");
        click(login, R.id.tv_login_btn);
        settle();
        assertEquals("密码不能少于6位", toast());
        // Neither refusal left the login screen.
        assertFalse(login.isFinishing());

        RegisterActivity reg = start(RegisterActivity.class);
        type(reg, R.id.tv_register_phone, bad);
        click(reg, R.id.tv_get_yzm);
        settle();
        assertEquals("请输入正确的手机号", toast());
        // A fresh phone, so a registration that got through would show up as a new patient.
        String other = newPhone(), code = getCode(reg, R.id.tv_register_phone, R.id.tv_get_yzm, other);
        type(reg, R.id.tv_register_yzm, code);
        type(reg, R.id.tv_register_password, "12345");
        click(reg, R.id.tv_register);
        settle();
        assertEquals("密码不能少于6位", toast());
        // The short password was refused before any patient was created.
        assertNull(server.patientId(other));

        ForgetPasswordActivity reset = start(ForgetPasswordActivity.class);
        code = getCode(reset, R.id.tv_forgetPsd_phone, R.id.tv_forgetPsd_get_yzm, phone);
        type(reset, R.id.tv_forgetPsd_yzm, code);
        type(reset, R.id.tv_new_password, "12345");
        click(reset, R.id.tv_register);
        settle();
        assertEquals("密码不能少于6位", toast());
        // The server still holds the old password.
        assertEquals(MD5Util.getMD5Code("secret1"), server.state(phone).get("password").getAsString());
    }

    @Test
    public void aWrongCodeIsRefusedByRegisterAndByReset() {
        String phone = newPhone();
        RegisterActivity reg = start(RegisterActivity.class);
        String code = getCode(reg, R.id.tv_register_phone, R.id.tv_get_yzm, phone);
        type(reg, R.id.tv_register_yzm, wrong(code));
        type(reg, R.id.tv_register_password, "secret1");
        click(reg, R.id.tv_register);
        // waitUntil lets the request's reply and its toast arrive, where the refusals above needed
        // only settle.
        waitUntil(() -> "验证码错误".equals(toast()));
        assertNull(server.patientId(phone));
        // A refused registration opens no screen.
        assertNull(shadowOf(reg).getNextStartedActivity());

        // The same phone is now registered directly on the server, so the reset has an account to
        // change.
        server.addPatient(phone, "secret1", true);
        ForgetPasswordActivity reset = start(ForgetPasswordActivity.class);
        code = getCode(reset, R.id.tv_forgetPsd_phone, R.id.tv_forgetPsd_get_yzm, phone);
        type(reset, R.id.tv_forgetPsd_yzm, wrong(code));
        type(reset, R.id.tv_new_password, "newpass2");
        click(reset, R.id.tv_register);
        waitUntil(() -> "验证码错误".equals(toast()));
        assertFalse(reset.isFinishing());
        assertEquals(MD5Util.getMD5Code("secret1"), server.state(phone).get("password").getAsString());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStaysOnLogin() {
        String phone = newPhone();
        server.addPatient(phone, "secret1", true);
        LoginActivity login = loginScreen();
        type(login, R.id.tv_login_phone, phone);
        type(login, R.id.tv_login_password, "secret2");
        click(login, R.id.tv_login_btn);
        // The toast carries the text of the server's refusal.
        waitUntil(() -> "密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // Nothing is stored for a failed login.
        assertFalse(SPUtils.contains(app(), "patient_id"));
    }
}
