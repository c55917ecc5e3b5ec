package com.elvanix.patient;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.elvanix.patient.params.CubicBLEDevice;

/**
 * App-wide BLE manager: runs the adapter's LE scan and hands every result, and the scan's start
 * and stop, to the registered listener on the main thread. It also holds the chosen device and
 * its connection for every screen.
 */
public class AppManager {

    private static final int REQUEST_ENABLE_BT = 1;

    public interface RFStarManageListener {
        void RFstarBLEManageListener(BluetoothDevice device, int rssi, byte[] scanRecord);

        void RFstarBLEManageStartScan();

        void RFstarBLEManageStopScan();
    }

    public CubicBLEDevice cubicBLEDevice = null;
    public BluetoothDevice bluetoothDevice = null;

    private final BluetoothAdapter bleAdapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RFStarManageListener listener = null;
    /** The scanner of the scan under way, null when not scanning. */
    private BluetoothLeScanner scanner = null;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A result still queued when the scan stopped is dropped.
                    if (scanner != null && listener != null) {
                        ScanRecord record = result.getScanRecord();
                        listener.RFstarBLEManageListener(result.getDevice(), result.getRssi(),
                                record == null ? null : record.getBytes());
                    }
                }
            });
        }
    };

    public AppManager(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bleAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
    }

    public void setRFstarBLEManagerListener(RFStarManageListener listener) {
        this.listener = listener;
    }

    /**
     * Asks the user to turn Bluetooth on when it is off and then returns true; returns false when it
     * is on. A device without Bluetooth throws, which callers take as Bluetooth being off.
     */
    public boolean askToEnable(Activity activity) {
        if (!bleAdapter.isEnabled()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
            return true;
        }
        return false;
    }

    /** Starts an LE scan unless one runs already or Bluetooth is off. */
    public void startScanBluetoothDevice() {
        if (scanner != null || bleAdapter == null || !bleAdapter.isEnabled()) {
            return;
        }
        BluetoothLeScanner leScanner = bleAdapter.getBluetoothLeScanner();
        if (leScanner == null) {
            return;
        }
        scanner = leScanner;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.RFstarBLEManageStartScan();
                }
            }
        });
        leScanner.startScan(scanCallback);
    }

    public void stopScanBluetoothDevice() {
        if (scanner == null) {
            return;
        }
        BluetoothLeScanner leScanner = scanner;
        scanner = null;
        if (bleAdapter.isEnabled()) {
            leScanner.stopScan(scanCallback);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.RFstarBLEManageStopScan();
                }
            }
        });
    }

    /** Scans anew: the running scan stops and a new one reports every device again. */
    public void startScan() {
        stopScanBluetoothDevice();
        startScanBluetoothDevice();
    }
}
