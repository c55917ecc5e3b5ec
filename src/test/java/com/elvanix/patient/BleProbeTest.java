package com.elvanix.patient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.elvanix.patient.params.BLEDevice;
import com.elvanix.patient.params.CubicBLEDevice;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stub.device.AngleSensorStandIn;

@RunWith(RobolectricTestRunner.class)
public class BleProbeTest {
    final List<BluetoothDevice> found = new ArrayList<>();
    final List<String> got = new ArrayList<>();

    @Test public void scanConnectNotify() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        AngleSensorStandIn sensor = new AngleSensorStandIn("iKnee-01", "C0:FF:EE:00:00:01", -55);
        app.manager.setRFstarBLEManagerListener(new AppManager.RFStarManageListener() {
            public void RFstarBLEManageListener(BluetoothDevice d, int rssi, byte[] rec) { found.add(d); }
            public void RFstarBLEManageStartScan() { }
            public void RFstarBLEManageStopScan() { }
        });
        app.manager.startScanBluetoothDevice();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("iKnee-01", found.get(0).getName());
        app.manager.stopScanBluetoothDevice();
        app.manager.bluetoothDevice = found.get(0);
        final CubicBLEDevice dev = app.manager.cubicBLEDevice = new CubicBLEDevice(app, found.get(0));
        dev.setBLEBroadcastDelegate(new BLEDevice.RFStarBLEBroadcastReceiver() {
            public void onReceive(Context c, Intent i, String mac, String uuid) {
                got.add(i.getAction() + " " + uuid);
                if (i.getAction().endsWith("SERVICES_DISCOVERED")) dev.setNotification("ffd0", "ffd4", true);
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sensor.sendReading(512);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("GOT " + got);
        assertTrue(got.get(got.size() - 1).endsWith("ACTION_DATA_AVAILABLE 0000ffd4-0000-1000-8000-00805f9b34fb"));
    }
}
