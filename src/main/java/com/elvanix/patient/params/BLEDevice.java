/*
 * Wraps one Bluetooth device behind RFStarBLEService. The constructor registers the receiver and
 * starts binding. Once binding completes, the service is stored and asked to connect the device.
 * Each matching broadcast then reaches the delegate with this device's address. disconnectedDevice
 * tears everything down once, after which late binding callbacks are ignored.
 */
package com.elvanix.patient.params;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.elvanix.patient.service.RFStarBLEService;

import java.util.List;
import java.util.UUID;

/**
 * One BLE device reached through RFStarBLEService: binds the service, connects the device once
 * bound, and forwards each of the service's broadcasts to the delegate.
 */
public class BLEDevice {

    public interface RFStarBLEBroadcastReceiver {
        void onReceive(Context context, Intent intent, String macData, String uuid);
    }

    protected final Context context;
    protected final BluetoothDevice device;
    protected RFStarBLEService bleService = null;
    private RFStarBLEBroadcastReceiver delegate = null;
    /**
     * Set by disconnectedDevice and never cleared, so a closed object cannot be reused.
     */
    private boolean closed = false;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Binding can complete after disconnectedDevice has run; connecting here would link a
            // device the caller has already dropped.
            if (closed) {
                return;
            }
            bleService = ((RFStarBLEService.LocalBinder) service).getService();
            bleService.connect(device);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Once cleared, disconnect is skipped and characteristic lookups return null.
            bleService = null;
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a characteristic id passes an empty string to the delegate
            // instead of null.
            String uuid = intent.getStringExtra(RFStarBLEService.RFSTAR_CHARACTERISTIC_ID);
            if (delegate != null) {
                delegate.onReceive(context, intent, device.getAddress(), uuid == null ? "" : uuid);
            }
        }
    };

    public BLEDevice(Context context, BluetoothDevice device) {
        this.context = context;
        this.device = device;
        IntentFilter filter = new IntentFilter();
        filter.addAction(RFStarBLEService.ACTION_GATT_CONNECTED);
        filter.addAction(RFStarBLEService.ACTION_GATT_CONNECTING);
        filter.addAction(RFStarBLEService.ACTION_GATT_DISCONNECTED);
        filter.addAction(RFStarBLEService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(RFStarBLEService.ACTION_DATA_AVAILABLE);
        filter.addAction(RFStarBLEService.ACTION_GAT_RSSI);
        // API 33 added this flag; NOT_EXPORTED keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        // BIND_AUTO_CREATE starts the service if needed. The device is connected later, in
        // onServiceConnected, not here.
        context.bindService(new Intent(context, RFStarBLEService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void setBLEBroadcastDelegate(RFStarBLEBroadcastReceiver delegate) {
        this.delegate = delegate;
    }

    /** Drops the link, and this object then reports nothing more. */
    public void disconnectedDevice() {
        if (closed) {
            return;
        }
        // Set before teardown, so a binding that completes later does nothing.
        closed = true;
        if (bleService != null) {
            bleService.disconnect(device);
            bleService = null;
        }
        // Calling unregisterReceiver twice throws, which the closed guard prevents.
        context.unregisterReceiver(receiver);
        context.unbindService(serviceConnection);
    }

    /** The discovered characteristic, or null before discovery or when the device lacks it. */
    protected BluetoothGattCharacteristic characteristic(UUID service, UUID characteristic) {
        List<BluetoothGattService> services = bleService == null ? null : bleService.getSupportedGattServices(device);
        if (services != null) {
            for (BluetoothGattService gattService : services) {
                if (gattService.getUuid().equals(service)) {
                    // The first service with a matching UUID wins; getCharacteristic returns null
                    // when that service lacks the characteristic.
                    return gattService.getCharacteristic(characteristic);
                }
            }
        }
        return null;
    }
}
