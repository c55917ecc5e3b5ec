package com.elvanix.patient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvanix.patient.entity.User;
import com.elvanix.patient.util.MD5Util;
import com.elvanix.patient.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens under Robolectric against the stand-in server, as the app joins them:
 * a screen is started from the intent the previous one sent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** One server for the JVM: UrlConfiger reads its address once. */
    protected static final StubServer server = startServer();
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    private static StubServer startServer() {
        try {
            StubServer s = StubServer.start(0);
            System.setProperty("patient.server", s.baseUrl());
            return s;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int phones = (int) (System.nanoTime() % 1000000);

    /** A phone number no test has used yet. */
    protected static String newPhone() {
        return String.format("138%08d", ++phones % 100000000);
    }

    /** The app reads the server address once per sandbox: a test class run in a sandbox of its own has its own server. */
    @Before
    public void pointAtServer() {
        System.setProperty("patient.server", server.baseUrl());
    }

    /** The host plays the app's sounds: each lasts 200 ms. */
    @Before
    public void hostPlaysSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** The phone and id of the user that logIn made. */
    protected String phone, id;

    /** A registered user logged in, as the login stores it (phone, the password's MD5, id, token, the User); returns the phone. */
    protected String logIn(boolean withProfile) {
        phone = newPhone();
        id = server.addPatient(phone, "secret1", withProfile);
        String token = server.call("mobile/account/anno/patientLogin2", "mobileNum", phone,
                "password", MD5Util.getMD5Code("secret1")).getAsJsonObject("data").get("tokenPatient").getAsString();
        SPUtils.put(app(), "this_phone", phone);
        SPUtils.put(app(), "this_pwd", MD5Util.getMD5Code("secret1"));
        SPUtils.put(app(), "patient_id", id);
        SPUtils.put(app(), "token", token);
        User.getInstance().setUserInfo(id, token, phone);
        return phone;
    }

    protected android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent == null ? new Intent(app(), cls) : intent);
        started.add(c);
        return c.setup().get();
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, null);
    }

    /** Starts the screen that {@code from} opened last; fails when it opened another one or none. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity(); // the latest: Robolectric hands them out last first
        while (shadowOf(from).getNextStartedActivity() != null) ;
        assertTrue("expected " + expected.getSimpleName() + " but got " + next,
                next != null && next.getComponent().getClassName().equals(expected.getName()));
        return start(expected, next);
    }

    /** Pauses, stops and destroys the started screens that have finished, as the system does after finish(). */
    protected void destroyFinished() {
        for (ActivityController<? extends Activity> c : started) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    /** Runs the main looper, with real time for the HTTP worker threads, until the condition holds. */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(50);
            sleep(20);
        }
    }

    /** Lets pending HTTP calls and main-looper work finish. */
    protected void settle() {
        for (int i = 0; i < 15; i++) {
            idle(10);
            sleep(30);
        }
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("no view " + id, v != null);
        v.performClick();
        idle(10);
    }

    protected void click(View root, int id) {
        root.findViewById(id).performClick();
        idle(10);
    }

    protected void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Every visible text under the view, joined with '|'. */
    protected static String texts(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
        }
    }

    @After
    public void closeScreens() {
        // Replies still on their way land now, while their screens live, not in the next test.
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("HttpUtils") && t.getState() == Thread.State.RUNNABLE));
        idle(10);
        for (ActivityController<? extends Activity> c : started) {
            try {
                if (!c.get().isDestroyed()) c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a screen that finished itself midway
            }
        }
    }
}
