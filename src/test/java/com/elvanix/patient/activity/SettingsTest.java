/*
 * Drives the settings screens from the home screen's fifth tab, with the test server behind them,
 * and checks what each one shows and does. It checks the values written to shared preferences, the
 * files deleted, the intents started and the server state left behind. Every test starts logged in
 * with Bluetooth enabled. fromMyTab selects the tab, taps a row and follows to the screen that row
 * opened, and settings() is that path to SystemSetActivity. The VIP and About tests share
 * dialsTheHotline, which reads the latest dialog and the next activity started from the given
 * screen.
 */
package com.elvanix.patient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.PowerManager;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.elvanix.patient.AppTestBase;
import com.elvanix.patient.R;
import com.elvanix.patient.util.SPUtils;
import com.elvanix.patient.view.dialog.CallDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J26 service package, J27 push on/off, J28 clear the cache, J29 feedback, J30 about. */
public class SettingsTest extends AppTestBase {

    /** A logged-in user with a completed profile, as the login stores it. */
    @Before
    public void loggedIn() {
        logIn(true);
        // The shadowed default adapter is set enabled so the screens under test see Bluetooth on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Home → the "my" tab → the row with this id → the screen it opens. */
    private <T extends Activity> T fromMyTab(int row, Class<T> screen) {
        HomeActivity home = start(HomeActivity.class);
        ((TabLayout) home.findViewById(R.id.home_tab_layout)).getTabAt(4).select();
        idle(500);
        click(home, row);
        return follow(home, screen);
    }

    private SystemSetActivity settings() {
        return fromMyTab(R.id.ll_my_set, SystemSetActivity.class);
    }

    /** The call dialog shows the hotline; its call button opens the dialer with it. */
    private void dialsTheHotline(Activity from) {
        // dialog() is the latest dialog shown, so this must run right after the tap that opens the
        // call dialog.
        Dialog d = dialog();
        assertTrue(d instanceof CallDialog && d.isShowing());
        assertEquals("400-000-0000", ((android.widget.TextView) d.findViewById(R.id.call_number)).getText().toString());
        d.findViewById(R.id.btn_call).performClick();
        // getNextStartedActivity takes the intent off the queue, so the dial intent must be the
        // first one started from this screen since the last check.
        Intent dial = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }

    @Test
    public void aPatientWithADoctorSeesHisPackageAndCallsTheHotline() {
        // Linking a doctor before the screen opens makes the package rows appear; the next test
        // shows them hidden without it.
        server.setRelatedDoctor(phone, true);
        VipServiceActivity vip = fromMyTab(R.id.ll_my_about, VipServiceActivity.class);
        waitUntil(() -> text(vip, R.id.now_id).equals("测试患者"));
        // The expected string lists the row's texts in order, each followed by '|': name, price
        // and description of the first package.
        assertEquals("康复指导套餐|199￥|30天远程康复指导|", texts(vip.findViewById(R.id.ll_service1)));
        assertEquals("距离套餐到期30天", text(vip, R.id.vip_end_time));
        assertEquals(View.GONE, vip.findViewById(R.id.vip_store_phone).getVisibility());
        click(vip, R.id.vip_store_phone1);
        dialsTheHotline(vip);
    }

    @Test
    public void withoutADoctorOrAfterItsEndThePackageShowsSo() {
        VipServiceActivity plain = fromMyTab(R.id.ll_my_about, VipServiceActivity.class);
        waitUntil(() -> text(plain, R.id.now_id).equals("测试患者"));
        for (int id : new int[]{R.id.ll_service1, R.id.ll_service2, R.id.vip_end_time, R.id.vip_store_phone1})
            assertEquals(View.GONE, plain.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, plain.findViewById(R.id.vip_store_phone).getVisibility());
        server.setRelatedDoctor(phone, true);
        // Moving 31 days on puts today past the 30-day package seen in the test above, so the
        // end-date line turns to its expired text.
        server.setDayOffset(31);
        try {
            VipServiceActivity ended = start(VipServiceActivity.class);
            waitUntil(() -> text(ended, R.id.vip_end_time).equals("您的服务已过期"));
        } finally {
            // The offset is server state that later tests share, so it is reset even when the wait
            // fails.
            server.setDayOffset(0);
        }
    }

    @Test
    public void pushTurnedOffStaysOffWhenTheSettingsOpenAgain() {
        SystemSetActivity set = settings();
        // The flag is 0 for a fresh login, and the switch tap writes 1.
        assertEquals(0, SPUtils.get(app(), "push_start", 0));
        click(set, R.id.tuisong_switchbtn);
        assertEquals(1, SPUtils.get(app(), "push_start", 0));
        // A fresh SystemSetActivity reads the stored 1, and its tap must write 0 back, which shows
        // the state survived reopening.
        SystemSetActivity again = start(SystemSetActivity.class);
        click(again, R.id.tuisong_switchbtn);   // shown off, so a tap turns it on
        assertEquals(0, SPUtils.get(app(), "push_start", 0));
    }

    @Test
    public void clearingTheCacheEmptiesBothCachesAndBlanksTheSize() throws IOException {
        // External storage reports mounted before the files are written and before the screen
        // computes its cache size.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // One file sits in a subfolder of the internal cache and one in the external cache, so the
        // check after clearing covers nested folders and both places.
        File inner = new File(app().getCacheDir(), "img/a.png"), outer = new File(app().getExternalCacheDir(), "b.tmp");
        inner.getParentFile().mkdirs();
        try (FileOutputStream a = new FileOutputStream(inner); FileOutputStream b = new FileOutputStream(outer)) {
            a.write(new byte[100]);
            b.write(new byte[2560]);
        }
        SystemSetActivity set = settings();
        assertEquals("2.50KB", text(set, R.id.tv_cache_size));
        click(set, R.id.rl_clean);
        AlertDialog confirm = (AlertDialog) dialog();
        // The first button pressed here must leave the files in place, as the outer file's
        // survival checks.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // "取消"
        assertTrue(outer.exists());
        click(set, R.id.rl_clean);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // "确定"
        // A short idle lets the clearing and the size label update run before the checks.
        idle(10);
        // The file, its img folder and the outer file must all be gone, yet the cache directory
        // itself stays.
        assertFalse(inner.exists() || inner.getParentFile().exists() || outer.exists());
        assertTrue(app().getCacheDir().exists());
        assertEquals("", text(set, R.id.tv_cache_size));
    }

    @Test
    public void feedbackIsSentAndEmptyFeedbackIsNot() {
        SystemSetActivity set = settings();
        click(set, R.id.rl_complain);
        OpinionFeedBackActivity fb = follow(set, OpinionFeedBackActivity.class);
        // Whitespace alone counts as empty: it gets the prompt toast, posts nothing and keeps the
        // screen open.
        type(fb, R.id.tv_opinion_center, "   ");
        click(fb, R.id.log_out);
        assertEquals("请输入投诉内容", toast());
        // settle lets any request the tap could have sent reach the server before its feedback
        // list is read.
        settle();
        assertEquals(0, server.state(phone).getAsJsonArray("feedback").size());
        assertFalse(fb.isFinishing());
        // The surrounding spaces are trimmed before posting, as the stored content shows.
        type(fb, R.id.tv_opinion_center, " 希望增加训练提醒 ");
        click(fb, R.id.log_out);
        waitUntil(fb::isFinishing);
        assertEquals("感谢你宝贵的意见", toast());
        assertEquals("希望增加训练提醒", server.state(phone).getAsJsonArray("feedback").get(0).getAsJsonObject().get("content").getAsString());
        // A new feedback screen closes from its back control without sending anything.
        OpinionFeedBackActivity back = start(OpinionFeedBackActivity.class);
        click(back, R.id.tv_back);
        assertTrue(back.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndCallsTheHotline() {
        SystemSetActivity set = settings();
        click(set, R.id.rl_clean_about_us);
        AboutAppActivity about = follow(set, AboutAppActivity.class);
        assertEquals("v1.1.5", text(about, R.id.about_version));
        click(about, R.id.log_out);
        dialsTheHotline(about);
    }

    @Test
    public void aScreenKeepsTheDisplayOnOnlyWhileInFront() {
        // setup() drives create, start, resume and visible, so the wake lock must already be held
        // at the first check.
        ActivityController<AboutAppActivity> about = Robolectric.buildActivity(AboutAppActivity.class).setup();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // Pausing releases that same lock and resuming takes it again; the final chain tears the
        // activity down.
        about.pause();
        assertFalse(lock.isHeld());
        about.resume();
        assertTrue(lock.isHeld());
        about.pause().stop().destroy();
    }
}
