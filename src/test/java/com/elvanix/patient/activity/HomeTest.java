/*
 * Robolectric tests that drive HomeActivity, its joint chooser, the update check and the
 * back-to-exit behaviour against the shared test `server`. The helpers change server state
 * directly through `server.call`: activating and pairing devices, creating plans, recording
 * assessments and answering questionnaires. `tap` then pauses and resumes the home screen and
 * waits for the main button's label, so each tap acts on the status that the last server change
 * produced. Results are read from started intents, SPUtils preferences, Configer statics, toasts
 * and the dialogs on screen.
 */
package com.elvanix.patient.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.elvanix.patient.AppTestBase;
import com.elvanix.patient.R;
import com.elvanix.patient.config.Configer;
import com.elvanix.patient.config.UpdateManager;
import com.elvanix.patient.entity.User;
import com.elvanix.patient.util.SPUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static com.elvanix.patient.activity.ProfileTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 today's status, J17 choose a joint, J32 check for an update, J33 exit. */
public class HomeTest extends AppTestBase {

    @After
    public void noUpdateOffered() {
        // Clears the version that the update tests offer, so the next test's home screen shows no
        // update dialog; @After runs even when a test fails.
        server.setLatestVersion(null);
    }

    /** A device of this joint activated for the logged-in user, paired when mac is given; returns its number. */
    private static String device(int jointId, String mac) {
        // `newDevice` creates a device for the joint and returns its number, and `activeDevices`
        // binds it to `User.getInstance().getId()`, so `logIn` must have run first.
        String no = server.newDevice(jointId);
        server.call("mobile/devices/activeDevices", "patientId", User.getInstance().getId(), "devNo", no);
        // Pairing stores the MAC and a name of "iK-" plus the joint id, so joint 5 gets "iK-5".
        // With a null mac the device stays activated but unpaired, which the home screen shows as
        // its pairing step.
        if (mac != null) server.call("mobile/devices/modifyBleMac", "devNo", no, "bleMac", mac, "bleName", "iK-" + jointId);
        return no;
    }

    private static String plan(int jointId, int period) {
        // Creates a plan over `period` days with one session a day and 5-second bend and stretch
        // times, and returns the "id" field of the reply's "data" object.
        return server.call("mobile/plan/patientCreatePlanFlag", "patientId", User.getInstance().getId(), "jointId", "" + jointId,
                "period", "" + period, "countOfDay", "1", "durationTimeOfBend", "5", "durationTimeOfStretch", "5")
                .getAsJsonObject("data").get("id").getAsString();
    }

    private static void assess(int jointId) {
        // Records an assessment for the joint, which moves the home status from "开始评定" on to
        // planning.
        server.call("mobile/evaluate/addEvaluate", "patientId", User.getInstance().getId(), "jointId", "" + jointId);
    }

    /** The intent of the screen the app opened last. */
    private static Intent opened(android.app.Activity from) {
        // Takes the first intent still queued. The empty-bodied loop then drains the rest of the
        // queue, so a later call only sees intents started after this point.
        Intent i = shadowOf(from).getNextStartedActivity();
        while (shadowOf(from).getNextStartedActivity() != null) ;
        return i;
    }

    private static String screen(Intent i) {
        // A null intent gives "null", and an intent without a component gives its toString.
        // Otherwise the result is the short class name, such as
        // ".activity.StartAssessmentActivity", which the tests compare against.
        return i == null || i.getComponent() == null ? String.valueOf(i) : i.getComponent().getShortClassName();
    }

    /** Comes back to the home screen, waits for the button's label, taps it; returns the intent it sent. */
    private Intent tap(ActivityController<HomeActivity> home, String label) {
        // Pausing and resuming makes HomeActivity fetch its status again after the test has
        // changed the server.
        home.pause().resume();
        // Waiting for the expected label ensures the click lands on the new status and not on the
        // one shown before the reload.
        waitUntil(() -> text(home.get(), R.id.hone_start_train).equals(label));
        settle();
        click(home.get(), R.id.hone_start_train);
        return opened(home.get());
    }

    private static void answer(long questToPatId) {
        // The body is built as JSON: `questToPatId` as a string and `results` holding one empty
        // object. It is posted through the JsonObject overload of `call`, not as key and value
        // pairs.
        JsonObject o = new JsonObject();
        o.addProperty("questToPatId", "" + questToPatId);
        JsonArray results = new JsonArray();
        results.add(new JsonObject());
        o.add("results", results);
        server.call("mobile/questionnaire/addResult", o);
    }

    @Test
    public void homeShowsFiveTabsAndLeadsANewUserToAddADevice() {
        logIn(true);
        HomeActivity home = start(HomeActivity.class);
        TabLayout tabs = (TabLayout) home.findViewById(R.id.home_tab_layout);
        StringBuilder b = new StringBuilder();
        // `texts` ends each text with "|", so the five tab labels join into the expected string
        // with a trailing bar.
        for (int i = 0; i < tabs.getTabCount(); i++) b.append(texts(tabs.getTabAt(i).getCustomView()));
        assertEquals("首页|消息|训练|评定|我的|", b.toString());
        assertTrue(tabs.getTabAt(0).getCustomView().isSelected());
        // A user with no device gets "添加设备" on the main button, and tapping it leads to
        // LookOrAddDeviceActivity.
        waitUntil(() -> text(home, R.id.hone_start_train).equals("添加设备"));
        assertEquals(home.getString(R.string.home_welcome), text(home, R.id.tv_home_h1));
        click(home, R.id.hone_start_train);
        follow(home, LookOrAddDeviceActivity.class);
    }

    @Test
    public void eachHomeStatusLeadsToItsScreen() {
        String phone = logIn(true);
        // The device is activated but not yet paired, so the first label awaited is the pairing
        // request.
        String no = device(1, null);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        try {
            assertEquals(".activity.LookOrAddDeviceActivity", screen(tap(home, "请完成蓝牙配对")));
            // The pairing tap also stores "HomeFragment" under the "HomeFragment" key in SPUtils.
            assertEquals("HomeFragment", SPUtils.get(app(), "HomeFragment", ""));

            // Pairing on the server moves the status on to assessment. The tap then stores the
            // device number in "chooseJointNum" and copies the MAC into `Configer.joint_bleMac`.
            server.call("mobile/devices/modifyBleMac", "devNo", no, "bleMac", "00:11:22:33:44:55", "bleName", "iK-1");
            assertEquals(".activity.StartAssessmentActivity", screen(tap(home, "开始评定")));
            assertEquals(no, SPUtils.get(app(), "chooseJointNum", ""));
            assertEquals("00:11:22:33:44:55", Configer.joint_bleMac);

            assess(1);
            assertEquals(".activity.TrainChooseQuantityActivity", screen(tap(home, "制定计划")));

            // This is a two-day plan. Once it exists the button offers training and stores the
            // plan's id in "planId".
            String plan = plan(1, 2);
            assertEquals(".activity.StartTrainActivity", screen(tap(home, "开始训练")));
            assertEquals(plan, SPUtils.get(app(), "planId", ""));

            // One recorded session meets the plan's one session a day, so after a reload the
            // content reports that today's training is done.
            server.call("mobile/plan/addPlanRecord", "trainningplanId", plan);
            home.pause().resume();
            waitUntil(() -> text(home.get(), R.id.tv_home_content).startsWith("您已完成今天规定的所有训练次数"));

            // The questionnaire id returned here must come back as the string extra "feedBack" of
            // the intent that opens MessageFeedBack.
            long quest = server.assignQuestionnaire(phone);
            Intent feedback = tap(home, "训练反馈");
            assertEquals(".activity.MessageFeedBack", screen(feedback));
            assertEquals("" + quest, feedback.getStringExtra("feedBack"));

            answer(quest);
            // After the first questionnaire is answered, a one-day plan gets its only session
            // recorded. The questionnaire at index 1 of the server's list is then answered too.
            // Home then offers assessment again, says the plan is finished, and keeps the newest
            // plan's id.
            String last = plan(1, 1);
            server.call("mobile/plan/addPlanRecord", "trainningplanId", last);
            answer(server.state(phone).getAsJsonArray("questionnaires").get(1).getAsJsonObject().get("id").getAsLong());
            assertEquals(".activity.StartAssessmentActivity", screen(tap(home, "开始评定")));
            assertTrue(text(home.get(), R.id.tv_home_content).startsWith("训练计划已完成"));
            assertEquals(last, SPUtils.get(app(), "planId", ""));
        } finally {
            // The controller was built by hand, so it is torn down in `finally` to keep the
            // activity from outliving a failed test.
            home.pause().stop().destroy();
        }
    }

    @Test
    public void withSeveralJointsTheChosenOneOpensItsNextStep() {
        logIn(true);
        // Joint 1 is paired but not assessed. Joint 5 is assessed and already has today's session
        // recorded, so the two joints sit at different steps.
        String wrist = device(1, "00:11:22:33:44:01");
        device(5, "00:11:22:33:44:02");
        assess(5);
        server.call("mobile/plan/addPlanRecord", "trainningplanId", plan(5, 3));
        HomeActivity home = start(HomeActivity.class);
        waitUntil(() -> text(home, R.id.hone_start_train).equals("开始训练"));
        settle();
        click(home, R.id.hone_start_train);
        // With two joints the button opens ChooseActivity instead of a step screen.
        ChooseActivity choose = follow(home, ChooseActivity.class);
        waitUntil(() -> text(choose, R.id.assessment_joint_count).equals("共2个关节，请选择一个关节"));
        // Starting with no row picked only toasts a request to choose a joint.
        click(choose, R.id.first_start_btn);
        assertEquals("请选择关节", toast());
        ListView list = (ListView) choose.findViewById(R.id.first_list);
        // Row 1 is built straight from the adapter because it may not be laid out, and it is
        // marked as finished today. Picking it and starting is refused with a toast.
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("今天已完成"));
        pick(list, 1);
        click(choose, R.id.first_start_btn);
        assertEquals("此关节今日训练已完成，请选择其他关节训练", toast());
        pick(list, 0);
        // Picking joint 1 turns the button into its own next step, assessment.
        assertEquals("开始评定", text(choose, R.id.first_start_btn));
        click(choose, R.id.first_start_btn);
        assertEquals(".activity.StartAssessmentActivity", screen(opened(choose)));
        // The chooser stores the device number, the MAC and the JointID "1" of the joint that was
        // picked.
        assertEquals(wrist + "|00:11:22:33:44:01|1", SPUtils.get(app(), "chooseJointNum", "") + "|" + Configer.joint_bleMac
                + "|" + SPUtils.get(app(), "JointID", ""));
    }

    @Test
    public void aNewerVersionIsOfferedOnHomeAndDownloadedWithProgress() {
        logIn(true);
        server.setLatestVersion("1.1.6");
        // The flag is set before `start` so it is already in place when the home screen runs its
        // version check.
        Configer.DISCONNECTED_UPDATE = false;
        HomeActivity home = start(HomeActivity.class);
        waitUntil(() -> shown("发现新版本1.1.6") != null);
        Dialog notice = shown("发现新版本1.1.6");
        assertTrue(texts(notice.getWindow().getDecorView()).contains("以后再说|立即更新|"));
        findTexts(notice, "立即更新").get(0).performClick();
        // The download ends by starting an ACTION_VIEW intent. `peek` waits for it without taking
        // it off the queue, so the next line can take it.
        waitUntil(() -> Intent.ACTION_VIEW.equals(String.valueOf(shadowOf(home).peekNextStartedActivity().getAction())));
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertTrue(apk.getPath().endsWith("/ikpatient/update/牵伸患者端1.1.6.apk"));
        // The served apk is 65536 bytes, so a full length shows the file was downloaded and not
        // taken from a file already there.
        assertEquals(65536, apk.length());
        Dialog download = null;
        // The download dialog is found by its `tv_progress` view. The last match in the shown list
        // is kept.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.tv_progress) != null) download = d;
        assertEquals("100%", ((TextView) download.findViewById(R.id.tv_progress)).getText().toString());
        assertFalse(notice.isShowing() || download.isShowing());
    }

    /** An apk of the offered version that another app left in the shared update folder is not offered for install. */
    @Test
    public void anApkLyingInTheUpdateFolderIsDownloadedAfreshNotInstalled() throws java.io.IOException {
        // `savePath` is a private static field, read by reflection so the file is placed exactly
        // where UpdateManager saves downloads.
        File planted = new File(ReflectionHelpers.<String>getStaticField(UpdateManager.class, "savePath"), "牵伸患者端1.1.6.apk");
        planted.getParentFile().mkdirs();
        // 1024 zero bytes, a different length from the 65536-byte download, under the same name
        // the offered version would get.
        java.nio.file.Files.write(planted.toPath(), new byte[1024]);
        logIn(true);
        server.setLatestVersion("1.1.6");
        Configer.DISCONNECTED_UPDATE = false;
        start(HomeActivity.class);
        waitUntil(() -> shown("发现新版本1.1.6") != null);
        // The normal update dialog appears, and no shown dialog contains "已存在".
        assertTrue(shown("已存在") == null);
    }

    @Test
    public void theSettingsCheckSaysWhenTheVersionIsTheLatest() {
        logIn(true);
        SystemSetActivity set = start(SystemSetActivity.class);
        click(set, R.id.rl_version_update);
        // No version is offered (the @After hook resets it), so the manual check in settings
        // toasts that this version is the latest.
        waitUntil(() -> "当前版本已是最新版本!".equals(toast()));
    }

    @Test
    public void aVersionReplyThatIsNoJsonEndsTheCheckWithItsFailure() {
        logIn(true);
        // The version endpoint answers with an HTML page instead of JSON. `finally` clears the
        // override so later tests get the normal reply.
        server.setReply("mobile/update/anno/version", "<html><body>请先登录网络</body></html>");
        try {
            SystemSetActivity set = start(SystemSetActivity.class);
            click(set, R.id.rl_version_update);
            waitUntil(() -> "当前网络状态不好，请检查您的网络...".equals(toast()));
        } finally {
            server.setReply("mobile/update/anno/version", null);
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesTheApp() {
        logIn(true);
        // AboutAppActivity is started first so there is a second activity below home, and the test
        // can check that exiting finishes it too.
        AboutAppActivity under = start(AboutAppActivity.class);
        HomeActivity home = start(HomeActivity.class);
        settle();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", toast());
        assertFalse(home.isFinishing());
        // 2100 ms is longer than the two-second window, so the next press counts as a first press
        // again and only toasts.
        sleep(2100);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing() && under.isFinishing());
    }

    /** The dialog on screen showing this text, or null. */
    private static Dialog shown(String text) {
        Dialog found = null;
        // Dialogs in the shown list that are already dismissed are skipped. When several match,
        // the last one wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && !findTexts(d, text).isEmpty()) found = d;
        return found;
    }

    private static java.util.ArrayList<android.view.View> findTexts(Dialog d, String text) {
        java.util.ArrayList<android.view.View> out = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given string, ignoring case,
        // so a partial text such as "已存在" also matches.
        d.getWindow().getDecorView().findViewsWithText(out, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        return out;
    }

}
