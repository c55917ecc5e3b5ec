/*
 * Drives the assessment flow against a server and an AngleSensorStandIn: pairing, the start,
 * insert, wearing and angle screens, then the result screen and what follows it. Each test logs in
 * through @Before and gets a fresh sensor MAC, so a pairing kept from an earlier test cannot
 * match. Shared state goes through SPUtils preferences and Configer's static fields, which the
 * helpers set the same way the home screen would. offline() swaps the JVM-wide ProxySelector and
 * the shadow network info, and @After puts the proxy back. Helpers chain in order: pair, then
 * choose or home, then fromStartScreen, then angle or assess.
 */
package com.elvanix.patient.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elvanix.patient.AppTestBase;
import com.elvanix.patient.R;
import com.elvanix.patient.config.Configer;
import com.elvanix.patient.util.SPUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import stub.device.AngleSensorStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13 the active assessment, J14 its redo, J18 a device drop and a low battery; with the device stand-in. */
public class AssessmentTest extends AppTestBase {
    /**
     * Device numbers used with joint ids 10 (right knee) and 3 (left elbow) in the tests below.
     */
    private static final String KNEE = "QS421000000001", ELBOW = "QS123000000001";
    /**
     * Seeded from the clock and raised once per test; only its low 16 bits reach the MAC.
     */
    private static int macs = (int) (System.nanoTime() % 0xffff);
    private static final ProxySelector DIRECT = ProxySelector.getDefault();
    private String mac;
    private AngleSensorStandIn sensor;
    /**
     * The active network at setup, kept so offline(false) can restore it after offline(true) set
     * it to null.
     */
    private NetworkInfo network;

    /** A logged-in user with a completed profile; the sensor lies beside the phone, under a MAC no test used. */
    @Before
    public void loggedIn() {
        logIn(true);
        // The increment happens in the first argument, and Java evaluates arguments left to right,
        // so both bytes come from the new value. For example, macs 0x1234 gives C0:FF:EE:00:12:34.
        mac = String.format("C0:FF:EE:00:%02X:%02X", (++macs >> 8) & 0xff, macs & 0xff);
        ShadowView.setUseRealViewAnimations(true); // else the host plays all 100000 blinks of the angle prompt at once
        sensor = new AngleSensorStandIn("iK_0001", mac, -55);
        network = ((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    /**
     * Undoes the JVM-wide proxy and the real-animation switch, which outlive a single test, and
     * releases the phone's devices on the server.
     */
    @After
    public void freeDevicesAndNetwork() {
        ProxySelector.setDefault(DIRECT);
        ShadowView.setUseRealViewAnimations(false);
        server.releaseDevices(phone);
    }

    /** Activates the device for the user and pairs it with the sensor, as J10 and J11 do. */
    private void pair(String devNo) {
        // Activation must answer status "1". modifyBleMac then binds the sensor's MAC and name to
        // the device, so the app connects to this sensor.
        assertEquals("1", server.call("mobile/devices/activeDevices", "patientId", id, "devNo", devNo).get("status").getAsString());
        server.call("mobile/devices/modifyBleMac", "devNo", devNo, "bleMac", mac, "bleName", "iK_0001");
    }

    /** The phone loses its network (requests cannot connect) or gets it back. */
    private void offline(boolean off) {
        ProxySelector.setDefault(!off ? DIRECT : new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        // The shadow's active network is also cleared, so checks of connectivity see no network
        // either.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(off ? null : network);
    }

    /** The start screen for the chosen joint, as the home screen stores it. */
    private StartAssessmentActivity choose(String devNo, String joint, int jointId) {
        // Writes the preferences the home screen leaves behind. planId is the string "null", not
        // an absent key.
        SPUtils.put(app(), "chooseJointName", joint);
        SPUtils.put(app(), "chooseJointNum", devNo);
        SPUtils.put(app(), "JointID", "" + jointId);
        SPUtils.put(app(), "planId", "null");
        // The start screen connects to the MAC in Configer, so it is set directly to this test's
        // sensor.
        Configer.joint_bleMac = mac;
        Configer.joint_bleName = "iK_0001";
        return start(StartAssessmentActivity.class);
    }

    /** Connects, and goes on through the kb query and the wearing screen to the angle screen. */
    private QuShenAssessmentActivity fromStartScreen(StartAssessmentActivity start) {
        // Waits for the connected toast first, because a tap on start with no connection opens no
        // next screen.
        waitUntil(() -> "蓝牙设备已连接!".equals(toast()));
        click(start, R.id.start_train);
        InsertJointDeviceActivity insert = follow(start, InsertJointDeviceActivity.class);
        // Lets the insert screen's kb request finish, so k and b are stored before the angle
        // screen converts readings.
        settle();
        click(insert, R.id.insert_next);
        DressDeviceJointActivity dress = follow(insert, DressDeviceJointActivity.class);
        click(dress, R.id.dress_next);
        return follow(dress, QuShenAssessmentActivity.class);
    }

    /** The sensor sends a raw reading; returns the angle the screen then shows. */
    private String angle(QuShenAssessmentActivity qs, int raw) {
        sensor.sendReading(raw);
        // Idles in five steps of 100 so the reading can reach the screen before its text is read.
        for (int i = 0; i < 5; i++) idle(100);
        return text(qs, R.id.tv_now_angle).trim();
    }

    /** Bends to one reading, stretches to another, and returns the result screen once its upload ended. */
    private AssessmentResultActivity assess(QuShenAssessmentActivity qs, int bend, int stretch) {
        angle(qs, bend);
        click(qs, R.id.next);
        angle(qs, stretch);
        click(qs, R.id.next);
        AssessmentResultActivity result = follow(qs, AssessmentResultActivity.class);
        // Waits until the button no longer reads as uploading, so the upload has ended either way.
        waitUntil(() -> !text(result, R.id.enter_train_btn).equals("上传评定结果"));
        return result;
    }

    private JsonArray evaluations() {
        return server.state(phone).getAsJsonArray("evaluations");
    }

    /**
     * Returns "" when no dialog is up or it is hidden, so tests can assert the absence of a dialog
     * by comparing with "".
     */
    private String shown() {
        Dialog d = dialog();
        return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
    }

    /** Taps a button of the dialog on top. */
    private void tap(int id) {
        // Clicks inside the top dialog, then idles briefly so its reaction runs before the next
        // check.
        dialog().findViewById(id).performClick();
        idle(10);
    }

    @Test
    public void j13AssessesThePairedKneeAndTheHomeMovesOnToAPlan() {
        pair(KNEE);
        HomeActivity home = start(HomeActivity.class);
        // Waits for the home screen's button to load and offer the first start before tapping it.
        waitUntil(() -> home.findViewById(R.id.hone_start_train) != null
                && text(home, R.id.hone_start_train).equals(home.getString(R.string.first_start)));
        click(home, R.id.hone_start_train);
        QuShenAssessmentActivity qs = fromStartScreen(follow(home, StartAssessmentActivity.class));
        // The kb query for the knee device stored this k.
        assertEquals("-0.0453", SPUtils.get(app(), "k", ""));
        assertEquals("120°", angle(qs, 388));
        click(qs, R.id.next);
        // After the first confirmation the prompt switches from bending to stretching.
        assertEquals("请尽量伸展膝关节,\n请点击确定按钮进行确定。", text(qs, R.id.tv_assessment_content));
        assertEquals("0°", angle(qs, 3037));
        click(qs, R.id.next);
        AssessmentResultActivity result = follow(qs, AssessmentResultActivity.class);
        waitUntil(() -> text(result, R.id.enter_train_btn).equals("评定完成"));
        // The result screen shows the joint and both angles in the order bend, stretch.
        assertTrue(texts(result.getWindow().getDecorView()).contains("右膝|最大屈曲角  |120°|最大伸展角  |0°|"));
        JsonObject e = evaluations().get(0).getAsJsonObject();
        assertEquals("首次右膝主动评定", e.get("name").getAsString());
        assertEquals(120, e.get("angleOfMaxBend").getAsInt());
        assertEquals(0, e.get("angleOfMaxStretch").getAsInt());
        // rehProgress is the range over the knee's normal range: (120 − 0) / 140 ≈ 0.857.
        assertEquals(120 / 140.0, e.get("rehProgress").getAsDouble(), 1e-6);
        // The static evaluateID holds the id the server gave the uploaded evaluation.
        assertEquals(e.get("id").getAsString(), AssessmentResultActivity.evaluateID);

        click(result, R.id.enter_train_btn);
        RelieveDeviceActivity relieve = follow(result, RelieveDeviceActivity.class);
        // Leaving the result screen for the removal screen drops the sensor's connection.
        assertFalse(sensor.isConnected());
        click(relieve, R.id.relieve_next);
        IcePressMassageActivity ice = follow(relieve, IcePressMassageActivity.class);
        assertEquals("结束评定", text(ice, R.id.massage_over_btn));
        click(ice, R.id.massage_over_btn);
        HomeActivity home2 = follow(ice, HomeActivity.class);
        // After the first assessment, the home button offers making a plan instead of a first
        // start.
        waitUntil(() -> home2.findViewById(R.id.hone_start_train) != null
                && text(home2, R.id.hone_start_train).equals("制定计划"));
    }

    @Test
    public void j14TheRedoReplacesTheAssessmentWithTheNewAngles() {
        pair(KNEE);
        AssessmentResultActivity first = assess(fromStartScreen(choose(KNEE, "右膝", 10)), 388, 3037);
        String evaluation = evaluations().get(0).getAsJsonObject().get("id").getAsString();
        click(first, R.id.again_assessment_btn);
        // The redo button marks the next upload as a redo by storing "-500" under isAgain.
        assertEquals("-500", SPUtils.get(app(), "isAgain", ""));
        ApparelPromptActivity prompt = follow(first, ApparelPromptActivity.class);
        click(prompt, R.id.apparel_prompt_btn);
        AssessmentResultActivity again = assess(follow(prompt, QuShenAssessmentActivity.class), 609, 2816);
        assertEquals("评定完成", text(again, R.id.enter_train_btn));
        assertEquals("110°|10°", text(again, R.id.assessment_qu_angle) + "|" + text(again, R.id.assessment_shen_angle));
        // The redo keeps one evaluation under the same id and overwrites its angles instead of
        // adding a second.
        assertEquals(1, evaluations().size());
        JsonObject e = evaluations().get(0).getAsJsonObject();
        assertEquals(evaluation, e.get("id").getAsString());
        assertEquals(110, e.get("angleOfMaxBend").getAsInt());
        assertEquals(10, e.get("angleOfMaxStretch").getAsInt());
    }

    @Test
    public void j18ADroppedDeviceIsFoundAgainAndGivingUpReturnsHome() {
        pair(KNEE);
        QuShenAssessmentActivity qs = fromStartScreen(choose(KNEE, "右膝", 10));
        assertEquals("120°", angle(qs, 388));
        // A drop in the middle of the assessment brings up the disconnected dialog; its button
        // reconnects.
        sensor.disconnect();
        idle(300);
        assertEquals("蓝牙已断开|设备蓝牙连接已断开\n请重新连接设备|重新连接|", shown());
        tap(R.id.stop_btn);
        waitUntil(sensor::isConnected);
        idle(1000);
        // After the reconnect no dialog remains, and readings convert again.
        assertEquals("", shown());
        assertEquals("0°", angle(qs, 3037));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false); // no scan finds the device now
        // With Bluetooth off, the reconnect finds nothing: a device picker appears, and closing it
        // shows the failure dialog.
        sensor.disconnect();
        idle(300);
        tap(R.id.stop_btn);
        idle(2000);
        assertTrue(shown().startsWith("请选择蓝牙设备|"));
        assertFalse(sensor.isConnected());
        tap(R.id.stop);
        assertEquals("连接失败|未能重新连接设备\n本次训练将结束并返回首页|返回首页|", shown());
        tap(R.id.stop_btn);
        assertTrue(qs.isFinishing());
        // Giving up clears Configer.DISCONNECTED before the screen returns home.
        assertFalse(Configer.DISCONNECTED);
        follow(qs, HomeActivity.class);
    }

    @Test
    public void aDeviceDroppedBeforeStartIsTappedOpensNoNextScreen() {
        pair(KNEE);
        StartAssessmentActivity start = choose(KNEE, "右膝", 10);
        waitUntil(() -> "蓝牙设备已连接!".equals(toast()));
        sensor.disconnect();
        idle(300);
        click(start, R.id.start_train);
        // Once the connection has dropped, the start button starts nothing.
        assertTrue(shadowOf(start).getNextStartedActivity() == null);
    }

    @Test
    public void j18ABatteryUnder40PercentOnTheInsertScreenOffersToStop() {
        pair(KNEE);
        // 40% is not below the threshold, so this level raises no dialog.
        sensor.setBattery(40);
        StartAssessmentActivity start = choose(KNEE, "右膝", 10);
        waitUntil(() -> "蓝牙设备已连接!".equals(toast()));
        click(start, R.id.start_train);
        InsertJointDeviceActivity insert = follow(start, InsertJointDeviceActivity.class);
        idle(1000);
        waitUntil(() -> shown().isEmpty()); // the screen's own request may still be on its way
        // One point lower crosses the threshold while the insert screen is open.
        sensor.setBattery(39);
        idle(1000);
        assertEquals("电量不足|设备电量低于40%\n是否继续训练？|结束|继续|", shown());
        tap(R.id.stop_btn);
        // Choosing to end closes the insert screen and returns home.
        assertTrue(insert.isFinishing());
        follow(insert, HomeActivity.class);
    }

    @Test
    public void theAngleIsKTimesTheReadingPlusBWithinTheBoundsStoredForTheDevice() {
        pair(ELBOW);
        QuShenAssessmentActivity qs = fromStartScreen(choose(ELBOW, "左肘", 3));
        // The elbow's stored kb and bounds. 3500 × 0.1232 − 384.816 = 46.384, shown as 46°. 4500
        // gives 169.584, capped at max 150. 2000 gives −138.416, raised to min −40.
        assertEquals("0.1232|-384.816|150|-40", SPUtils.get(app(), "k", "") + "|" + SPUtils.get(app(), "b", "")
                + "|" + SPUtils.get(app(), "max", "") + "|" + SPUtils.get(app(), "min", ""));
        assertEquals("46°", angle(qs, 3500));
        assertEquals("150°", angle(qs, 4500));
        assertEquals("-40°", angle(qs, 2000));
    }

    @Test
    public void withoutAStoredKbTheAngleTakesKAndBFromTheTableForTheDeviceNumberWithinPlusMinus100() {
        pair(ELBOW);
        offline(true);
        // Offline, the kb request fails and nothing is stored, so the screen falls back to its
        // table for the device number.
        QuShenAssessmentActivity qs = fromStartScreen(choose(ELBOW, "左肘", 3));
        offline(false);
        assertEquals("", SPUtils.get(app(), "k", ""));
        // The same 46° comes out. The readings 169.584 and −138.416 are now held to ±100 instead
        // of 150 and −40.
        assertEquals("46°", angle(qs, 3500));
        assertEquals("100°", angle(qs, 4500));
        assertEquals("-100°", angle(qs, 2000));
    }

    /** The result screen as the angle screen leaves it: the chosen joint and both angles. */
    private AssessmentResultActivity result(String joint, int jointId, int bend, int stretch) {
        // Skips the angle screen by writing its outputs: the joint preferences and Configer's
        // static bend and stretch angles.
        SPUtils.put(app(), "chooseJointName", joint);
        SPUtils.put(app(), "JointID", "" + jointId);
        SPUtils.put(app(), "planId", "null");
        Configer.Assessment_qu_angle = bend;
        Configer.Assessment_shen_angle = stretch;
        return start(AssessmentResultActivity.class);
    }

    @Test
    public void theRatioIsTheRangeOverTheJointsNormalRangeAndFrom90PercentItIsPraised() {
        // Each row holds joint name, joint id and normal range. Bend and stretch alternate between
        // 10/125 and 125/10, so the range is always 115.
        Object[][] joints = {{"左踝", 7, 115.0}, {"右膝", 10, 140.0}, {"左腕", 1, 200.0}, {"左肘旋", 5, 200.0}, {"右肘", 4, 145.0}};
        for (int i = 0; i < joints.length; i++) {
            boolean reversed = i % 2 == 1;
            AssessmentResultActivity r = result((String) joints[i][0], (Integer) joints[i][1], reversed ? 125 : 10, reversed ? 10 : 125);
            waitUntil(() -> text(r, R.id.enter_train_btn).equals("评定完成"));
            double ratio = evaluations().get(i).getAsJsonObject().get("rehProgress").getAsDouble();
            // The ratio is 115 over the normal range: 115/115 = 1.0 for the ankle, 115/140 ≈ 0.82,
            // 115/200 = 0.575 and 115/145 ≈ 0.79, so only the ankle reaches 0.9.
            assertEquals(joints[i][0] + "", 115 / (Double) joints[i][2], ratio, 1e-6);
            click(r, R.id.enter_train_btn);
            if (ratio >= 0.9) {
                // At or above 0.9 the button first shows the congratulation dialog and opens
                // nothing. Closing it leads on to the removal screen.
                assertEquals("恭喜您！|您的关节活动度已达到正常值的|100%|无需继续训练|确定|", shown());
                assertTrue(shadowOf(r).getNextStartedActivity() == null);
                tap(R.id.stop_btn);
            }
            follow(r, RelieveDeviceActivity.class);
        }
    }

    @Test
    public void aFailedUploadIsSentAgainByTheSameButton() {
        offline(true);
        AssessmentResultActivity r = result("右膝", 10, 120, 0);
        // A failed upload turns the button into a retry, and the server holds no evaluation.
        waitUntil(() -> text(r, R.id.enter_train_btn).equals("点击重传评定结果"));
        assertEquals(0, evaluations().size());
        offline(false);
        click(r, R.id.enter_train_btn);
        waitUntil(() -> text(r, R.id.enter_train_btn).equals("评定完成"));
        assertEquals("评定结果上传成功", toast());
        assertEquals(1, evaluations().size());
        assertEquals(120, evaluations().get(0).getAsJsonObject().get("angleOfMaxBend").getAsInt());
        // The click that uploads successfully does not navigate; only the next click moves on.
        assertTrue(shadowOf(r).getNextStartedActivity() == null);
        click(r, R.id.enter_train_btn);
        follow(r, RelieveDeviceActivity.class);
    }
}
