/*
 * Drives the device list against the server: adding a device by typed number, scanned frame or
 * picked image, pairing the strongest fitting Bluetooth advertiser, and cancelling a pairing.
 * Setup logs in, turns Bluetooth on and clears Configer.joint_devNo, because that static field
 * carries the chosen number from screen to screen and would otherwise leak between tests.
 * capture() runs the capture screen for a result and hands that result back to the list by hand.
 * qr() and frame() render real QR bitmaps and feed them to the decoder. device() reads the
 * server's state to check what a flow stored.
 */
package com.elvanix.patient.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.elvanix.patient.AppTestBase;
import com.elvanix.patient.R;
import com.elvanix.patient.config.Configer;
import com.elvanix.patient.util.SPUtils;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import stub.device.AngleSensorStandIn;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10 add a device, J11 pair it, J12 unpair it: from the device list, against the stand-in server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceTest extends AppTestBase {

    /** A logged-in user with a completed profile, as the login stores it; Bluetooth is on. */
    @Before
    public void loggedIn() {
        logIn(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Cleared so a number left by an earlier test cannot reach the search screen.
        Configer.joint_devNo = "";
    }

    private LookOrAddDeviceActivity deviceList() {
        LookOrAddDeviceActivity list = start(LookOrAddDeviceActivity.class);
        // The list has loaded once its progress bar is gone.
        waitUntil(() -> list.findViewById(R.id.ProgressBar).getVisibility() == View.GONE);
        return list;
    }

    /** Opens the capture screen from the list and hands its result back to the list. */
    private void capture(LookOrAddDeviceActivity list, java.util.function.Consumer<newCaptureActivity> action) {
        // The capture icon starts the capture screen for a result.
        click(list, R.id.img_device_capture);
        Intent i = shadowOf(list).getNextStartedActivityForResult().intent;
        // Robolectric also records a start for a result among plain starts. Taking it out here
        // leaves later getNextStartedActivity calls to see only what the result leads to.
        shadowOf(list).getNextStartedActivity();
        newCaptureActivity scan = start(newCaptureActivity.class, i);
        action.accept(scan);
        assertTrue(scan.isFinishing());
        // Feeds the finished capture screen's code and intent back to the list, as the system
        // would.
        shadowOf(list).receiveResult(i, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
    }

    private static Bitmap qr(String text) {
        try {
            // Draws a 300×300 matrix pixel by pixel into an opaque black-and-white bitmap. Checked
            // exceptions are wrapped so lambdas can call it.
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            return b;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Hands the bitmap straight to the fragment's decoder, as if the camera had framed it.
     */
    private static void frame(newCaptureActivity scan, String text) {
        ((CaptureFragment) scan.getSupportFragmentManager().findFragmentById(R.id.capture_container)).decodeFrame(qr(text));
    }

    private BluetoothSearchActivity search(Activity from) {
        BluetoothSearchActivity s = follow(from, BluetoothSearchActivity.class);
        settle();
        return s;
    }

    /**
     * Linear search over the server's devices by number; null when none matches.
     */
    private JsonObject device(String no) {
        for (com.google.gson.JsonElement e : server.state(phone).getAsJsonArray("devices"))
            if (e.getAsJsonObject().get("devNo").getAsString().equals(no)) return e.getAsJsonObject();
        return null;
    }

    @Test
    public void j10AddsADeviceByItsTypedNumberFromTheCaptureScreen() {
        // Device created for joint id 10, which the search screen names 右膝.
        String no = server.newDevice(10);
        LookOrAddDeviceActivity list = deviceList();
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_device_help).getVisibility());
        capture(list, scan -> click(scan, R.id.capture_manual));
        CaptureFastActivity fast = follow(list, CaptureFastActivity.class);
        type(fast, R.id.icv, no);
        click(fast, R.id.device_capture);
        BluetoothSearchActivity search = search(fast);
        assertEquals(no, text(search, R.id.tv_device_id));
        assertEquals("右膝", text(search, R.id.tv_device_joint));
        click(search, R.id.tv_device_next);
        waitUntil(search::isFinishing);
        assertTrue(device(no) != null);
        // Confirming the device finishes the search screen and opens the pairing screen.
        assertEquals(BluetoothConnectActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScannedOrPickedQrCodeOpensItsDeviceAndAnotherTextIsUnknown() throws Exception {
        LookOrAddDeviceActivity list = deviceList();
        capture(list, scan -> frame(scan, "QE123000000001"));
        assertEquals("QE123000000001", text(search(list), R.id.tv_device_id));

        File png = new File(app().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Written as a PNG in the cache directory so the picked-image path can read it back
            // from a file URI.
            qr("QS223000000001").compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(list, R.id.t_right_iv);
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Simulates the gallery returning the chosen file.
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals("QS223000000001", text(search(list), R.id.tv_device_id));

        capture(list, scan -> frame(scan, "http://example.com/x"));
        // Text that is not a device number shows an unknown-code toast and opens nothing.
        assertEquals("未知二维码", toast());
        assertTrue(shadowOf(list).getNextStartedActivity() == null);
    }

    @Test
    public void aNumberNotOf14CharactersOrWithoutQsQeIsRefusedAndAMixedCaseOneIsUpperCased() {
        CaptureFastActivity fast = start(CaptureFastActivity.class);
        // Thirteen characters: refused as too short before the prefix is checked.
        type(fast, R.id.icv, "QS12300000001");
        click(fast, R.id.device_capture);
        assertEquals("条形码位数少于14位", toast());
        type(fast, R.id.icv, "AB123000000001");
        click(fast, R.id.device_capture);
        assertEquals("请输入规范的条形码号！", toast());
        assertTrue(shadowOf(fast).getNextStartedActivity() == null);
        // Lower case is accepted and stored in upper case.
        type(fast, R.id.icv, "qs123000000001");
        click(fast, R.id.device_capture);
        assertEquals("QS123000000001", Configer.joint_devNo);
        assertEquals("QS123000000001", text(search(fast), R.id.tv_device_id));
    }

    @Test
    public void anUnknownNumberShowsTheServersMessageAndNoActivation() {
        Configer.joint_devNo = "QS999000000009";
        BluetoothSearchActivity search = start(BluetoothSearchActivity.class);
        // The server's answer for an unknown number appears as the toast, and the next button
        // stays hidden.
        waitUntil(() -> "设备不存在".equals(toast()));
        assertEquals(View.GONE, search.findViewById(R.id.tv_device_next).getVisibility());
    }

    @Test
    public void j11PairsTheStrongestIkOrTvDeviceAndCountsDownBackToTheList() {
        String no = server.newDevice(3);
        server.call("mobile/devices/activeDevices", "patientId", id, "devNo", no);
        // The advertiser named Phone is the strongest at −30 but is not named iK or Tv. Of the two
        // that are, Tv_0001 at −45 beats iK_0002 at −60.
        new AngleSensorStandIn("Tv_0001", "C0:FF:EE:00:00:01", -45);
        new AngleSensorStandIn("iK_0002", "C0:FF:EE:00:00:02", -60);
        new AngleSensorStandIn("Phone", "C0:FF:EE:00:00:03", -30);
        LookOrAddDeviceActivity list = deviceList();
        ListView rows = list.findViewById(R.id.custom_listView);
        View row = rows.getAdapter().getView(0, null, rows);
        assertTrue(texts(row), texts(row).contains("关联蓝牙|"));
        click(row, R.id.anew_device_connect);
        BluetoothConnectActivity connect = follow(list, BluetoothConnectActivity.class);
        waitUntil(connect::isFinishing);
        assertEquals("C0:FF:EE:00:00:01", device(no).get("bleMac").getAsString());
        assertEquals("Tv_0001", device(no).get("bleName").getAsString());
        // After pairing, the home state on the server reads 5.
        assertEquals(5, server.state(phone).getAsJsonObject("home").get("status").getAsInt());
        // The pairing screen finishes into the result screen, which counts down and returns to the
        // list.
        BluetoothConnectOverActivity over = follow(connect, BluetoothConnectOverActivity.class);
        waitUntil(over::isFinishing);
        follow(over, LookOrAddDeviceActivity.class);
    }

    @Test
    public void j12CancellingThePairingClearsTheMacAndReloadsTheList() {
        String no = server.newDevice(3);
        server.call("mobile/devices/activeDevices", "patientId", id, "devNo", no);
        server.call("mobile/devices/modifyBleMac", "devNo", no, "bleMac", "C0:FF:EE:00:00:01", "bleName", "iK_0001");
        LookOrAddDeviceActivity list = deviceList();
        ListView rows = list.findViewById(R.id.custom_listView);
        View row = rows.getAdapter().getView(0, null, rows);
        // A paired device's row offers re-pairing and cancelling.
        assertTrue(texts(row), texts(row).contains("重新配对蓝牙|取消配对|"));
        click(row, R.id.cancel_device);
        waitUntil(() -> "取消配对成功".equals(toast()));
        // The server's bleMac becomes empty, and after reloading, the row offers pairing again.
        waitUntil(() -> "".equals(device(no).get("bleMac").getAsString()));
        settle();
        row = rows.getAdapter().getView(0, null, rows);
        assertTrue(texts(row), texts(row).contains("关联蓝牙|") && !texts(row).contains("取消配对"));
    }

    @Test
    public void thePairingScreenPausedAndResumedStillPairsTheDevice() {
        String no = server.newDevice(3);
        server.call("mobile/devices/activeDevices", "patientId", id, "devNo", no);
        new AngleSensorStandIn("iK_0002", "C0:FF:EE:00:00:02", -60);
        Configer.joint_devNo = no; // as the list's row sets it
        BluetoothConnectActivity connect = start(BluetoothConnectActivity.class);
        // Pauses and resumes before the scan has finished; the pairing must still complete.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(connect);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(connect);
        waitUntil(connect::isFinishing);
        assertEquals("C0:FF:EE:00:00:02", device(no).get("bleMac").getAsString());
    }

    @Test
    public void theBackKeyLeavesTheListAsItsBackButtonDoes() {
        SPUtils.put(app(), "HomeFragment", "HomeFragment"); // opened from the home screen's pairing prompt
        LookOrAddDeviceActivity list = deviceList();
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(list.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // Leaving clears the HomeFragment flag to "", so a later opening of the list does not
        // return home.
        assertEquals("", SPUtils.get(app(), "HomeFragment", "x"));
    }
}
