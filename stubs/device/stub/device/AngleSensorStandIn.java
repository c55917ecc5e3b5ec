/*
 * Stand-in for the Bluetooth angle sensor (the joint device's BLE module), a plain stand-in for a
 * device so the app runs under Robolectric. It turns the phone's Bluetooth on, advertises under
 * its name and MAC, accepts the app's GATT connection, answers service discovery with the angle
 * service ffd0 (ffd1 writable: ADC channel; ffd4 readable and notifying: the 2-byte big-endian
 * raw reading) and the battery service 180f/2a19, answers reads, and sends notifications once
 * the app has enabled them. Every answer takes LATENCY_MS on the main looper, as a radio round
 * trip does, and one request at a time is served: a request made while another waits is dropped,
 * as the phone's stack drops it. Used by the start launcher and the tests.
 */
package stub.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

public class AngleSensorStandIn {

    public static final long LATENCY_MS = 100;
    static final UUID ANGLE_SERVICE = uuid("ffd0"), CHANNEL = uuid("ffd1"), ANGLE = uuid("ffd4"),
            BATTERY_SERVICE = uuid("180f"), BATTERY = uuid("2a19"), CCCD = uuid("2902");

    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Link link;
    private int raw = 0, battery = 100, channel = 0;

    /** Turns Bluetooth on and lets the phone's scans see this device; call it before the app scans. */
    public AngleSensorStandIn(String name, String mac, int rssi) {
        System.setProperty("robolectric.bindRealServices", "true"); // bindService creates the app's service
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        byte[] n = name.getBytes(StandardCharsets.UTF_8), adv = new byte[5 + n.length];
        adv[0] = 2; adv[1] = 1; adv[2] = 6; adv[3] = (byte) (n.length + 1); adv[4] = 9; // flags, complete name
        System.arraycopy(n, 0, adv, 5, n.length);
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(adv), rssi, SystemClock.elapsedRealtimeNanos()));
    }

    public BluetoothDevice device() { return device; }

    public boolean isConnected() { return link != null && link.connected; }

    /** The last byte the app wrote to ffd1 (0x00 ADCs off, 0x02 ADC1 on). */
    public int channel() { return channel; }

    /** A new raw angle reading: later reads give it, and it is notified if the app enabled that. */
    public void sendReading(int raw) {
        this.raw = raw & 0xffff;
        if (link != null) link.notify(ANGLE);
    }

    /** Battery level in percent (0-100), read and notified through 2a19. */
    public void setBattery(int percent) {
        battery = percent;
        if (link != null) link.notify(BATTERY);
    }

    /** Drops the link from the device's side, as when it goes out of range or off. */
    public void disconnect() {
        if (isConnected()) shadowOf(link.gatt).notifyDisconnection(device.getAddress());
    }

    private static UUID uuid(String s) { return UUID.fromString("0000" + s + "-0000-1000-8000-00805f9b34fb"); }

    private byte[] value(UUID c) {
        if (ANGLE.equals(c)) return new byte[]{(byte) (raw >> 8), (byte) raw};
        return new byte[]{(byte) (BATTERY.equals(c) ? battery : channel)};
    }

    /** The app opened a GATT client on this device: offer the services and accept the link. */
    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        link = new Link(gatt, shadow.getGattCallback());
        BluetoothGattService angle = new BluetoothGattService(ANGLE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        angle.addCharacteristic(link.add(CHANNEL, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE));
        angle.addCharacteristic(link.add(ANGLE, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        BluetoothGattService bat = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        bat.addCharacteristic(link.add(BATTERY, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        shadow.addDiscoverableService(angle);
        shadow.addDiscoverableService(bat);
        shadow.setGattCallback(link);
        shadow.notifyConnection(device.getAddress());
    }

    /** Sits between the phone's GATT and the app's callback, answering as the device. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final Map<UUID, BluetoothGattCharacteristic> chars = new HashMap<>();
        final Set<UUID> notifying = new HashSet<>();
        boolean connected, busy;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) { this.gatt = gatt; this.app = app; }

        BluetoothGattCharacteristic add(UUID id, int properties) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(id, properties,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.setValue(value(id));
            if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
                shadowOf(gatt).allowCharacteristicNotification(c);
            }
            chars.put(id, c);
            return c;
        }

        /** Answers after LATENCY_MS, unless the app has closed its GATT by then. */
        void later(Runnable r) {
            handler.postDelayed(() -> { if (!shadowOf(gatt).isClosed()) r.run(); }, LATENCY_MS);
        }

        /** Serves one request at a time, answered only while the link is up. */
        void answer(Runnable r) {
            if (!connected || busy) return;
            busy = true;
            later(() -> { busy = false; if (connected) r.run(); });
        }

        void notify(UUID id) {
            if (!connected || !notifying.contains(id)) return;
            BluetoothGattCharacteristic c = chars.get(id);
            byte[] v = value(id);
            later(() -> { if (connected) { c.setValue(v); app.onCharacteristicChanged(gatt, c); } });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            connected = state == BluetoothProfile.STATE_CONNECTED;
            busy = false;
            notifying.clear();
            later(() -> app.onConnectionStateChange(g, status, state));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            later(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            answer(() -> { c.setValue(value(c.getUuid())); app.onCharacteristicRead(g, c, status); });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] v = c.getValue();
            answer(() -> {
                if (CHANNEL.equals(c.getUuid()) && v != null && v.length > 0) channel = v[0];
                app.onCharacteristicWrite(g, c, status);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            byte[] v = d.getValue();
            answer(() -> {
                UUID id = d.getCharacteristic().getUuid();
                if (Arrays.equals(v, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) notifying.add(id);
                else notifying.remove(id);
                app.onDescriptorWrite(g, d, status);
            });
        }
    }
}
