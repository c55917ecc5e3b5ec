/*
 * Walks through making a knee training plan and running training sessions on it. An
 * AngleSensorStandIn serves as the paired device, and the server holds the plans and the recorded
 * sessions. Each test starts from a user whose device is activated, paired and assessed, and it
 * clears the static Configer totals, which outlive a test. Helpers move between screens (next
 * follows, then destroys the finished ones), answer the feeling dialogs, and drop or reconnect the
 * sensor. idle advances the clock, so holds and rests of several minutes pass in place. Results
 * are read from on-screen text and from the plans and sessions the server recorded.
 */
package com.elvanix.patient.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;

import com.elvanix.patient.AppTestBase;
import com.elvanix.patient.LooperTimerRunner;
import com.elvanix.patient.MyApplication;
import com.elvanix.patient.R;
import com.elvanix.patient.config.Configer;
import com.elvanix.patient.params.CubicBLEDevice;
import com.elvanix.patient.util.SPUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.device.AngleSensorStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J15 make a plan, J16 a stretch-training session: against the stand-in server and the angle-sensor
 * stand-in, with the minutes-long holds and rests passing on Robolectric's clock.
 */
@RunWith(LooperTimerRunner.class)
@DoNotInstrument
public class TrainingTest extends AppTestBase {
    /**
     * By that formula the readings sent below give 0.0445 × 5000 − 132.485 ≈ 90.0 (90°), 0.0445 ×
     * 3000 − 132.485 ≈ 1.0 (1°) and 0.0445 × 4500 − 132.485 ≈ 67.8, shown as 67.
     */
    private static final String KNEE = "QS321000000001"; // 左膝, joint 9: angle = 0.0445 * raw - 132.485
    private static final String MAC = "C0:FF:EE:00:00:01";
    private AngleSensorStandIn sensor;

    /** A logged-in user whose knee device is paired and assessed: the device is at "make a plan". */
    @Before
    public void loggedInWithAnAssessedPairedKnee() {
        logIn(true);
        sensor = new AngleSensorStandIn("iK_0001", MAC, -55);
        // Activation must answer status "1". The pairing and the first assessment (80° bend, −5°
        // stretch) then leave the home screen at making a plan.
        assertEquals("1", server.call("mobile/devices/activeDevices", "patientId", id, "devNo", KNEE).get("status").getAsString());
        server.call("mobile/devices/modifyBleMac", "devNo", KNEE, "bleMac", MAC, "bleName", "iK_0001");
        server.call("mobile/evaluate/addEvaluate", "patientId", id, "jointId", "9", "angleOfMaxBend", "80", "angleOfMaxStretch", "-5");
        // Configer's lists and total time are static, so without this a session from an earlier
        // test would carry into this one.
        Configer.qu_total_list.clear();
        Configer.shen_total_list.clear();
        Configer.all_time = 0;
    }

    @After
    public void freeDevices() {
        CubicBLEDevice device = ((MyApplication) app()).manager.cubicBLEDevice;
        if (device != null) device.disconnectedDevice(); // the app's list of links outlives a test
        // Offline mode and the device bindings live on the shared server and are undone for the
        // next test.
        server.setOffline(false);
        server.releaseDevices(phone);
    }

    /** Makes a plan as TrainChooseQuantityActivity posts it; returns its id. */
    private String plan(String bend, String stretch) {
        // Period 7 at two a day makes 14 sessions. Bend and stretch minutes go in as strings, and
        // "0" leaves that direction out, as the bend-only and stretch-only tests show.
        JsonObject r = server.call("mobile/plan/patientCreatePlanFlag", "patientId", id, "jointId", "9", "period", "7",
                "countOfDay", "2", "durationTimeOfBend", bend, "requirationOfBend", "微痛有牵伸",
                "durationTimeOfStretch", stretch, "requirationOfStretch", "微痛有牵伸", "name", "训练");
        return r.getAsJsonObject("data").get("id").getAsString();
    }

    /** The knee chosen on the home screen, as HomeFragment stores it. */
    private void kneeChosen(String planId) {
        // Stores the values a choice on the home screen would store, so a screen started directly
        // sees this knee, its plan and its paired device.
        SPUtils.put(app(), "chooseJointName", "左膝");
        SPUtils.put(app(), "chooseJointNum", KNEE);
        SPUtils.put(app(), "JointID", "9");
        SPUtils.put(app(), "planId", planId);
        Configer.joint_bleMac = MAC;
        Configer.joint_bleName = "iK_0001";
    }

    /** Follows to the next screen; the screens that finished are destroyed, as the system does. */
    private <T extends Activity> T next(Activity from, Class<T> cls) {
        T t = follow(from, cls);
        // Destroying the finished screens here lets tests check later that a screen is destroyed
        // and that its media players were released.
        destroyFinished();
        return t;
    }

    private void pickMinutes(TrainChooseQuantityActivity choose, int option) {
        click(choose, R.id.llt_choose_time);
        // The option is clicked inside the time dialog's own view tree, which is not part of the
        // activity's hierarchy.
        click(dialog().getWindow().getDecorView(), option);
    }

    /** Answers the feeling dialog that is up. */
    private void feel(int answer) {
        // dialog() gives the latest dialog, so the assert fails if that one has been dismissed.
        assertTrue(dialog().isShowing());
        click(dialog().getWindow().getDecorView(), answer);
    }

    /** From the start screen, once the device is connected, to the first direction's screen. */
    private <T extends Activity> T connectAndWear(StartTrainActivity start, Class<T> first) {
        // The service toast marks the link as up; a start tap with the device gone opens nothing,
        // as the drop-before-start test shows.
        waitUntil(() -> "蓝牙服务正常!".equals(toast()));
        click(start, R.id.tv_start_train);
        InsertJointDeviceActivity insert = next(start, InsertJointDeviceActivity.class);
        // The device screen is ready once k is stored as 0.0445, the slope in KNEE's formula.
        waitUntil(() -> "0.0445".equals(SPUtils.get(app(), "k", "")));
        click(insert, R.id.insert_next);
        return next(insert, first);
    }

    /** The feeling dialogs that are up. */
    private static int feelingDialogs() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing and holding the no-feeling row count, so a count above
            // one means feeling dialogs stacked.
            if (d.isShowing() && d.findViewById(R.id.ll_dialog_train_no_feel) != null) n++;
        }
        return n;
    }

    /** The screen goes to the background and comes back, as when the phone is locked and unlocked. */
    private static void pauseAndResume(Activity screen) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause then resume through Instrumentation runs those two callbacks without stopping the
        // activity.
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnResume(screen);
    }

    /** The sensor drops out: the screen shows its disconnect dialog. */
    private void drop() {
        sensor.disconnect();
        // A second of clock passes before the disconnect dialog is checked.
        idle(1_000);
        assertTrue(texts(dialog().getWindow().getDecorView()).startsWith("蓝牙已断开|"));
    }

    /** Reconnect, from the disconnect dialog: scans and links the paired device again. */
    private void reconnect() {
        // stop_btn in the disconnect dialog starts the rescan; three seconds later the connected
        // toast must be the latest.
        click(dialog().getWindow().getDecorView(), R.id.stop_btn);
        idle(3_000);
        assertEquals("蓝牙设备已连接!", toast());
    }

    /** Strong pain on the bend screen of a two-way plan: the back-off screen, which opens the rest after 10 s. */
    private StretchTrainResultActivity backOff() {
        kneeChosen(plan("5", "5"));
        StretchTrainActivity bend = connectAndWear(start(StartTrainActivity.class), StretchTrainActivity.class);
        // Ten seconds on the bend screen bring up the feeling dialog, which strong pain answers.
        idle(10_000);
        feel(R.id.ll_dialog_train_center_ache);
        return next(bend, StretchTrainResultActivity.class);
    }

    private JsonObject onlyPlan() {
        JsonArray plans = server.state(phone).getAsJsonArray("plans");
        // Each test makes one plan, so a second one here means a plan was posted twice.
        assertEquals(1, plans.size());
        return plans.get(0).getAsJsonObject();
    }

    /** The per-hold entries of a recorded session, as "direction/minute/angle". */
    private static String holds(JsonObject session) {
        StringBuilder b = new StringBuilder();
        // Each value goes in through JsonElement's toString, so a JSON string would show with its
        // quotes; the unquoted expectations such as 0/5/90 rely on numbers.
        for (com.google.gson.JsonElement e : session.getAsJsonArray("per")) {
            JsonObject o = e.getAsJsonObject();
            b.append(o.get("direction")).append('/').append(o.get("minute")).append('/').append(o.get("angle")).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void j15MakesAFiveMinuteTwoWayPlanFromHomeAndOpensItsTraining() {
        HomeActivity home = start(HomeActivity.class);
        // The home button reads the make-a-plan text once the device is paired and assessed with
        // no plan yet.
        waitUntil(() -> text(home, R.id.hone_start_train).equals("制定计划"));
        click(home, R.id.hone_start_train);
        TrainChooseQuantityActivity choose = next(home, TrainChooseQuantityActivity.class);
        // Saving before any duration is picked only toasts.
        click(choose, R.id.tv_train_titile_right);
        assertEquals("你还未选择训练时长", toast());

        click(choose, R.id.radio_train_choose_two);
        // Option time8 sets 35 minutes per direction; two directions make the 70-minute total.
        pickMinutes(choose, R.id.dialog_time8);
        assertEquals("35分钟", text(choose, R.id.new_training_time));
        assertEquals("训练计划预计总用时70分钟", text(choose, R.id.warning_time_total));
        click(choose, R.id.tv_train_titile_right);
        View warning = dialog().getWindow().getDecorView();
        // Over 30 minutes for one direction brings the warning, and its stop button leaves the
        // server with no plan.
        assertTrue(texts(warning), texts(warning).startsWith("时长警告|您选择的单侧方向训练时长已经超过30分钟"));
        click(warning, R.id.stop_btn);
        settle();
        assertEquals(0, server.state(phone).getAsJsonArray("plans").size());

        // Option time2 gives 5 minutes a direction, 10 in total, which saves without a warning and
        // finishes the screen.
        pickMinutes(choose, R.id.dialog_time2);
        assertEquals("训练计划预计总用时10分钟", text(choose, R.id.warning_time_total));
        click(choose, R.id.tv_train_titile_right);
        waitUntil(choose::isFinishing);
        JsonObject plan = onlyPlan();
        // The new plan's id is kept in preferences under planId.
        assertEquals(plan.get("id").getAsString(), SPUtils.get(app(), "planId", ""));
        assertEquals("双向训练 5 5 7 2", plan.get("name").getAsString() + " " + plan.get("durationTimeOfBend") + " "
                + plan.get("durationTimeOfStretch") + " " + plan.get("period") + " " + plan.get("countOfDay"));
        StartTrainActivity start = next(choose, StartTrainActivity.class);
        // The start screen spells out both 5-minute parts and the 10-minute total.
        waitUntil(() -> text(start, R.id.tv_train_h3).contains("屈曲(旋前)训练5分钟,伸直(旋后)训练5分钟,完成训练大概需要10分钟"));
    }

    @Test
    public void j16TrainsBendRestAndStretchAndTheServerRecordsTheSession() {
        String planId = plan("5", "5");
        // A session posted first makes this run the second of the day's two, so its record lands
        // at index 1 and home then reports the day done.
        server.call("mobile/plan/addPlanRecord", "trainningplanId", planId, "angleOfMaxBend", "80", "angleOfMaxStretch", "2");
        HomeActivity home = start(HomeActivity.class);
        waitUntil(() -> text(home, R.id.hone_start_train).equals(home.getString(R.string.home_start)));
        click(home, R.id.hone_start_train);
        StretchTrainActivity bend = connectAndWear(next(home, StartTrainActivity.class), StretchTrainActivity.class);
        // Raw 5000 is 90° by KNEE's formula; ten seconds later the bend screen shows it and asks
        // how it feels.
        sensor.sendReading(5000);
        idle(10_000);
        assertEquals("当前角度90° 屈曲", text(bend, R.id.stretch_now_angle));
        feel(R.id.ll_dialog_train_bit_ache); // slight pain: this plan's target feeling
        StretchAngleKeepActivity hold = next(bend, StretchAngleKeepActivity.class);
        // A minute into the 5-minute hold it shows 03:59 at 90°; 240 s more, 300 s in all, end the
        // hold and open the rest.
        idle(60_000);
        assertEquals("03:59 90° 屈曲", text(hold, R.id.keep_angle_time) + " " + text(hold, R.id.keep_now_angle));
        idle(240_000);
        RestPromptActivity rest = next(hold, RestPromptActivity.class);
        // The 300 s rest runs out and the stretch screen follows.
        idle(300_000);
        StretchShenTrainActivity stretch = next(rest, StretchShenTrainActivity.class);
        // Raw 3000 is 1°, the stretch angle.
        sensor.sendReading(3000);
        idle(10_000);
        assertEquals("当前角度1° 伸展", text(stretch, R.id.stretch_now_angle));
        feel(R.id.ll_dialog_train_bit_ache);
        StretchAngleKeepActivity hold2 = next(stretch, StretchAngleKeepActivity.class);
        idle(300_000);

        TrainResultActivity result = next(hold2, TrainResultActivity.class);
        waitUntil(() -> text(result, R.id.again_assessment_btn).equals("训练完成"));
        // Two 5-minute holds give 00:10:00; the rest and the 10-second waits add nothing to the
        // total.
        assertEquals("90° 1° 总时长：00:10:00", text(result, R.id.assessment_qu_angle) + " "
                + text(result, R.id.assessment_shen_angle) + " " + text(result, R.id.train_time_all));
        JsonArray sessions = onlyPlan().getAsJsonArray("sessions");
        assertEquals(2, sessions.size());
        // Direction 0 is the bend and 1 the stretch, each recorded at minute 5 with its angle.
        assertEquals("0/5/90 1/5/1", holds(sessions.get(1).getAsJsonObject()));
        click(result, R.id.again_assessment_btn);
        // The done tap disconnects the sensor within half a second.
        idle(500);
        assertFalse(sensor.isConnected());
        RelieveDeviceActivity relieve = next(result, RelieveDeviceActivity.class);
        // The device-removal screen shows the same 10 minutes of use.
        assertEquals("00:10:00", text(relieve, R.id.relieve_device_use_time));
        click(relieve, R.id.relieve_next);
        IcePressMassageActivity ice = next(relieve, IcePressMassageActivity.class);
        click(ice, R.id.massage_over_btn);
        HomeActivity home2 = next(ice, HomeActivity.class);
        // Two sessions recorded against two a day leave nothing more to do today.
        waitUntil(() -> text(home2, R.id.tv_home_content).equals("您已完成今天规定的所有训练次数，请明天继续训练"));
    }

    @Test
    public void aPainBreakAfterAHoldResumesWithTheMinutesLeftAndABendOnlyPlanEndsWithoutStretching() {
        kneeChosen(plan("10", "0"));
        // Only the name is changed after kneeChosen, so the label reads elbow while the plan and
        // device stay the knee's.
        SPUtils.put(app(), "chooseJointName", "左肘"); // worn on an elbow: its result screen shows the total too
        StretchTrainActivity bend = connectAndWear(start(StartTrainActivity.class), StretchTrainActivity.class);
        sensor.sendReading(5000);
        idle(10_000);
        feel(R.id.ll_dialog_train_bit_ache);
        StretchAngleKeepActivity hold = next(bend, StretchAngleKeepActivity.class);
        idle(300_000); // the first of 10 / 5 = 2 holds ends and asks how it feels
        assertEquals("00:00", text(hold, R.id.keep_angle_time));
        feel(R.id.ll_dialog_train_center_ache); // strong pain: back off, then rest
        StretchTrainResultActivity backOff = next(hold, StretchTrainResultActivity.class);
        // Strong pain at the end of a bend hold is kept in preferences as "5".
        assertEquals("5", SPUtils.get(app(), "qu_center_ache", ""));
        idle(10_000);
        // The back-off screen hands over to the rest after 10 s, and the rest asks again after 120
        // s.
        StretchAngleRestActivity rest = next(backOff, StretchAngleRestActivity.class);
        idle(120_000);
        feel(R.id.ll_dialog_train_bit_ache);
        StretchAngleKeepActivity hold2 = next(rest, StretchAngleKeepActivity.class);
        // Raw 4500 gives about 67.8, recorded as 67 in the second hold.
        sensor.sendReading(4500);
        // With the server offline the result cannot be posted, as the retry text and the empty
        // session list show.
        server.setOffline(true);
        idle(300_000); // the one hold left ends the bend; with no stretch minutes the session ends

        TrainResultActivity result = next(hold2, TrainResultActivity.class);
        waitUntil(() -> text(result, R.id.again_assessment_btn).equals("点击重传训练结果"));
        assertEquals("左肘 总时长：00:10:03", text(result, R.id.assessment_joint_name) + " " + text(result, R.id.train_time_all));
        assertEquals(0, onlyPlan().getAsJsonArray("sessions").size());
        server.setOffline(false);
        // Back online, the retry tap posts the result that was kept.
        click(result, R.id.again_assessment_btn);
        waitUntil(() -> text(result, R.id.again_assessment_btn).equals("训练完成"));
        JsonObject session = onlyPlan().getAsJsonArray("sessions").get(0).getAsJsonObject();
        // The second hold resumed with the minutes left and closes at minute 10 with 67°; with no
        // stretch the max stretch is null.
        assertEquals("0/5/90 0/10/67", holds(session));
        assertEquals("90 null", session.get("angleOfMaxBend") + " " + session.get("angleOfMaxStretch"));
    }

    @Test
    public void aStretchOnlyPlanPostsNoBendMinutesAndGoesFromTheDeviceStraightToStretching() {
        // The plan id is the string "null" because the plan is made on the screen below, which
        // stores the new id itself.
        kneeChosen("null");
        TrainChooseQuantityActivity choose = start(TrainChooseQuantityActivity.class);
        click(choose, R.id.radio_train_choose_shen);
        // Option time3 on a stretch-only plan gives a 10-minute total, all of it stretching.
        pickMinutes(choose, R.id.dialog_time3);
        assertEquals("训练计划预计总用时10分钟", text(choose, R.id.warning_time_total));
        click(choose, R.id.tv_train_titile_right);
        waitUntil(choose::isFinishing);
        JsonObject plan = onlyPlan();
        assertEquals("单向伸（旋后）训练 0 10", plan.get("name").getAsString() + " " + plan.get("durationTimeOfBend") + " "
                + plan.get("durationTimeOfStretch"));
        // With 0 bend minutes the device screen leads straight to the stretch screen.
        connectAndWear(next(choose, StartTrainActivity.class), StretchShenTrainActivity.class);
    }

    @Test
    public void aDeviceDropPausesTheHoldUntilReconnectedAndQuittingEndsTheSessionAtHome() {
        kneeChosen(plan("10", "0"));
        StretchTrainActivity bend = connectAndWear(start(StartTrainActivity.class), StretchTrainActivity.class);
        idle(10_000);
        feel(R.id.ll_dialog_train_bit_ache);
        StretchAngleKeepActivity hold = next(bend, StretchAngleKeepActivity.class);
        idle(60_000);
        // The sensor drops a minute into the 5-minute hold, with 03:59 left and 00:01:01 used.
        sensor.disconnect();
        idle(30_000);
        assertTrue(texts(dialog().getWindow().getDecorView()).startsWith("蓝牙已断开|"));
        // Thirty seconds without the sensor add nothing: the figures are still those at the drop.
        assertEquals("03:59 00:01:01", text(hold, R.id.keep_angle_time) + " " + text(hold, R.id.keep_angle_use_time));
        click(dialog().getWindow().getDecorView(), R.id.stop_btn); // reconnect: scans and links the paired device again
        idle(3_000);
        assertEquals("蓝牙设备已连接!", toast());
        // Only the three seconds after the reconnect count: 03:59 − 3 s = 03:56 and 00:01:01 + 3 s
        // = 00:01:04.
        assertEquals("03:56 00:01:04", text(hold, R.id.keep_angle_time) + " " + text(hold, R.id.keep_angle_use_time));

        // Back on the hold screen asks before quitting; confirming disconnects, zeroes the total
        // time and returns home with the earlier screens destroyed.
        hold.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        View quit = dialog().getWindow().getDecorView();
        assertTrue(texts(quit), texts(quit).startsWith("牵伸训练还没有完成"));
        click(quit, R.id.stop_btn);
        idle(500);
        assertFalse(sensor.isConnected());
        assertEquals(0, Configer.all_time);
        next(hold, HomeActivity.class);
        assertTrue(hold.isDestroyed() && bend.isDestroyed());
    }

    @Test
    public void aDeviceDroppedBeforeStartIsTappedOpensNoNextScreen() {
        kneeChosen(plan("5", "5"));
        StartTrainActivity start = start(StartTrainActivity.class);
        waitUntil(() -> "蓝牙服务正常!".equals(toast()));
        sensor.disconnect();
        // The link drops 300 ms of clock before the start tap.
        idle(300);
        click(start, R.id.tv_start_train);
        // A start tap with the device gone starts no activity.
        assertTrue(shadowOf(start).getNextStartedActivity() == null);
    }

    @Test
    public void aPlanWithoutAStretchRequirementLeavesTheStartScreenWorking() {
        // JsonParser reads this lenient JSON with unquoted names and single quotes, which lets it
        // post a real null stretch requirement that the string-only plan() cannot.
        JsonObject bendOnly = new JsonParser().parse("{patientId:'" + id
                + "',jointId:9,durationTimeOfBend:10,durationTimeOfStretch:0,requirationOfStretch:null}").getAsJsonObject();
        kneeChosen(server.call("mobile/plan/patientCreatePlanFlag", bendOnly).getAsJsonObject("data").get("id").getAsString());
        StartTrainActivity start = start(StartTrainActivity.class);
        // Both toasts must show, the loading one and the service one, so the screen got past
        // loading this plan.
        waitUntil(() -> ShadowToast.showedToast("数据加载中..."));
        waitUntil(() -> ShadowToast.showedToast("蓝牙服务正常!"));
        click(start, R.id.tv_start_train);
        // Even so, the start tap opens the device screen.
        assertEquals(InsertJointDeviceActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFeelingDialogLeftOpenOverADropIsNotStackedOnAfterTheReconnect() {
        kneeChosen(plan("5", "5"));
        connectAndWear(start(StartTrainActivity.class), StretchTrainActivity.class);
        idle(10_000);
        // Ten seconds on the bend screen bring exactly one feeling dialog.
        assertEquals(1, feelingDialogs());
        drop();
        reconnect();
        idle(11_000);
        // After the drop, the reconnect and 11 s more, the dialog left open is still the only one.
        assertEquals(1, feelingDialogs());
    }

    @Test
    public void afterADropTheStretchScreenAsksAgainTenSecondsAfterTheReconnectThoughItResumedMeanwhile() {
        kneeChosen(plan("0", "5"));
        StretchShenTrainActivity stretch = connectAndWear(start(StartTrainActivity.class), StretchShenTrainActivity.class);
        idle(5_000);
        drop();
        pauseAndResume(stretch); // its countdown starts again on resume
        reconnect();
        // From the reconnect tap, 3 + 6 = 9 s pass with no dialog and 3 + 6 + 5 = 14 s bring one,
        // so the screen asks ten seconds after reconnecting.
        idle(6_000);
        assertEquals(0, feelingDialogs());
        idle(5_000);
        assertEquals(1, feelingDialogs());
    }

    @Test
    public void eachStretchPromptReleasesThePlayerBeforeItAndLeavingReleasesTheLast() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is collected in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        kneeChosen(plan("0", "5"));
        StretchShenTrainActivity stretch = connectAndWear(start(StartTrainActivity.class), StretchShenTrainActivity.class);
        // Players made before the stretch screen are dropped, so index 0 is its first prompt.
        players.clear();
        idle(10_000);
        feel(R.id.ll_dialog_train_no_feel);
        idle(10_000);
        // Each 10-second wait brings one prompt, and by the second prompt the first player has
        // been released.
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        // Finishing and destroying the screen must release the last player.
        stretch.finish();
        destroyFinished();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }

    @Test
    public void aDropWhileTheEndOfHoldDialogIsOpenLeavesThatOneDialogAfterTheReconnect() {
        kneeChosen(plan("10", "0"));
        StretchTrainActivity bend = connectAndWear(start(StartTrainActivity.class), StretchTrainActivity.class);
        idle(10_000);
        feel(R.id.ll_dialog_train_bit_ache);
        StretchAngleKeepActivity hold = next(bend, StretchAngleKeepActivity.class);
        idle(300_000); // the first of two holds ends and asks how it feels
        drop();
        reconnect();
        idle(2_000);
        // After the drop and the reconnect, the end-of-hold dialog is the only feeling dialog, and
        // the finished hold still reads 00:00.
        assertEquals(1, feelingDialogs());
        assertEquals("00:00", text(hold, R.id.keep_angle_time));
    }

    @Test
    public void theBackOffCountdownWaitsForTheReconnectThoughTheScreenResumesMeanwhile() {
        StretchTrainResultActivity backOff = backOff();
        // A pause and resume before the drop must not restart the back-off countdown.
        pauseAndResume(backOff);
        idle(3_000);
        drop();
        pauseAndResume(backOff);
        // Ten seconds after the drop the back-off screen has not moved on, though it resumed
        // meanwhile.
        idle(10_000);
        assertFalse(backOff.isFinishing());
        reconnect();
        // Ten seconds after the reconnect it opens the rest.
        idle(10_000);
        next(backOff, StretchAngleRestActivity.class);
    }

    @Test
    public void theRestAsksOnceThoughTheScreenResumesOrTheSensorReconnectsAfterItsEnd() {
        StretchTrainResultActivity backOff = backOff();
        idle(10_000);
        StretchAngleRestActivity rest = next(backOff, StretchAngleRestActivity.class);
        // The rest asks once after 120 s, though the screen was paused and resumed first.
        pauseAndResume(rest);
        idle(120_000);
        assertEquals(1, feelingDialogs());
        pauseAndResume(rest);
        // A resume after the rest ended adds no second dialog, and neither does a drop and
        // reconnect.
        idle(2_000);
        assertEquals(1, feelingDialogs());
        drop();
        reconnect();
        idle(2_000);
        assertEquals(1, feelingDialogs());
    }
}
