/*
 * Checks the splash screen's two exits: with nothing stored it follows to LoginActivity, and with
 * a stored phone, hashed password and patient id it logs in and follows to HomeActivity.
 */
package com.elvanix.patient.activity;

import com.elvanix.patient.AppTestBase;
import com.elvanix.patient.util.MD5Util;
import com.elvanix.patient.util.SPUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** J1: the splash logs a stored user in, else opens the login screen. */
public class StartTest extends AppTestBase {

    @Test
    public void withNothingStoredTheSplashOpensLogin() {
        SplashActivity splash = start(SplashActivity.class);
        // 3.1 s of clock pass before the splash must have moved on.
        idle(3100);
        follow(splash, LoginActivity.class);
    }

    @Test
    public void withAStoredUserTheSplashLogsInAndOpensHome() {
        String phone = newPhone();
        String id = server.addPatient(phone, "secret1", true);
        SPUtils.put(app(), "this_phone", phone);
        // The stored password is the MD5 hash of the one the server account was made with.
        SPUtils.put(app(), "this_pwd", MD5Util.getMD5Code("secret1"));
        SPUtils.put(app(), "patient_id", id);
        SplashActivity splash = start(SplashActivity.class);
        idle(3100);
        waitUntil(() -> splash.isFinishing());
        follow(splash, HomeActivity.class);
        assertEquals(phone + "", SPUtils.get(app(), "this_phone", ""));
        // The token saved after the splash's login must be the one the server issued for this
        // phone.
        assertEquals(server.state(phone).get("token").getAsString(), SPUtils.get(app(), "token", ""));
    }
}
