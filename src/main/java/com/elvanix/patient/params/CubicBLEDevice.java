/*
 * Reads, writes and toggles notifications on GATT characteristics of a connected device, addressed
 * by service and characteristic short ids. Each public call expands both strings into full UUIDs
 * and looks the characteristic up through the inherited characteristic method. It then hands the
 * characteristic and the device to the inherited bleService. When the lookup yields null the call
 * does nothing, and nothing reports the missing characteristic.
 */
package com.elvanix.patient.params;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.util.UUID;

/**
 * The joint device's BLE module. Its services and characteristics are named by their 16-bit
 * short UUIDs ("ffd0", "ffd4", "180f", "2a19"), expanded onto the Bluetooth base UUID.
 */
public class CubicBLEDevice extends BLEDevice {

    public CubicBLEDevice(Context context, BluetoothDevice device) {
        super(context, device);
    }

    private BluetoothGattCharacteristic find(String service, String characteristic) {
        return characteristic(uuid(service), uuid(characteristic));
    }

    /**
     * Expands a short id by prefixing "0000" and appending the base suffix, so "2a19" becomes
     * 00002a19-0000-1000-8000-00805f9b34fb; a string that does not form a valid UUID makes
     * fromString throw IllegalArgumentException.
     */
    private static UUID uuid(String shortUuid) {
        return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
    }

    public void readValue(String service, String characteristic) {
        BluetoothGattCharacteristic gattCharacteristic = find(service, characteristic);
        if (gattCharacteristic != null) {
            bleService.readValue(device, gattCharacteristic);
        }
    }

    public void writeValue(String service, String characteristic, byte[] data) {
        BluetoothGattCharacteristic gattCharacteristic = find(service, characteristic);
        if (gattCharacteristic != null) {
            // The data is set on the characteristic object itself, which is what writeValue
            // receives; the write call has no separate payload argument.
            gattCharacteristic.setValue(data);
            bleService.writeValue(device, gattCharacteristic);
        }
    }

    public void setNotification(String service, String characteristic, boolean enabled) {
        BluetoothGattCharacteristic gattCharacteristic = find(service, characteristic);
        if (gattCharacteristic != null) {
            bleService.setCharacteristicNotification(device, gattCharacteristic, enabled);
        }
    }
}
