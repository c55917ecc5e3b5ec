/*
 * A bound Android service that manages Bluetooth LE GATT connections to one or more devices and
 * reports their events as broadcast intents. Clients bind through LocalBinder and call connect for
 * a device. They wait for the services-discovered broadcast, then read, write or enable
 * notifications for that device. Each of those calls finds the device's GATT object by MAC address
 * in a static list. One callback object serves every connection, so broadcasts carry the action,
 * value bytes and characteristic UUID but no device address.
 */
package com.elvanix.patient.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * RFStarLE Ble4.0 service
 */
public final class RFStarBLEService extends Service {

    public final static String TAG = "bleservice";

    public static final String ACTION_GATT_CONNECTED = "com.rfstar.kevin.service.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_CONNECTING = "com.rfstar.kevin.service.ACTION_GATT_CONNECTING";
    public static final String ACTION_GATT_DISCONNECTED = "com.rfstar.kevin.service.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.rfstar.kevin.service.ACTION_GATT_SERVICES_DISCOVERED";

    public static final String ACTION_DATA_AVAILABLE = "com.rfstar.kevin.service.ACTION_DATA_AVAILABLE";

    public static final String EXTRA_DATA = "com.rfstar.kevin.service.EXTRA_DATA";

    public static final String RFSTAR_CHARACTERISTIC_ID = "com.rfstar.kevin.service.characteristic";

    //获得RSSI
    public static final String ACTION_GAT_RSSI = "com.rfstar.kevin.service.RSSI";

    /**
     * Returned from onBind so that in-process clients can call the service's methods directly.
     */
    private final IBinder kBinder = new LocalBinder();

    /**
     * 本地连接对象
     */
    public class LocalBinder extends Binder {

        public RFStarBLEService getService() {
            return RFStarBLEService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return kBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * 用于处理蓝牙反馈的数据
     */
    private final BluetoothGattCallback bleGattCallback = new BluetoothGattCallback() {

        // Service discovery starts as soon as the link comes up, and the connected broadcast
        // follows, so listeners must wait for ACTION_GATT_SERVICES_DISCOVERED before using
        // characteristics. Other states, such as connecting, send nothing.
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String intentAction = null;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                intentAction = ACTION_GATT_CONNECTED;
                gatt.discoverServices();//连接蓝牙成功之后扫描服务，这个方法会回调 onServicesDiscovered，
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                intentAction = ACTION_GATT_DISCONNECTED;
            }

            // Here intentAction is only null or one of the two action constants, so this test just
            // skips states other than connected and disconnected.
            if (intentAction != null && !intentAction.equals("")) {
                broadcastUpdate(intentAction);
            }
        }

        // 服务扫描完成，查找出对应的服务列表
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.w(TAG, "eeeeeeee  onServicesDiscovered received: " + status);
            // A failed discovery is only logged, and no broadcast is sent for it.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            } else {
                Log.d(TAG, "onCharacteristicRead received: " + status);
            }
        }

        // Notified values arrive here and use the same action as a completed read, so receivers
        // cannot tell a pushed value from a requested one by the intent alone.
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
        }

        //BLEGATT readRemoteRssi获得的Rssi值
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The RSSI is sent as an int under EXTRA_DATA, whereas data broadcasts put a byte
                // array under the same key.
                sendBroadcast(new Intent(ACTION_GAT_RSSI).putExtra(EXTRA_DATA, rssi));
                Log.d(TAG, "11111111111111111 onReadRemoteRssi  : " + rssi);
            }
        }

    };

    /**
     * This list is static, so it is shared by all instances in the process. initBluetoothDevice
     * adds an entry only when none exists for the address, and disconnect removes it, so each
     * address normally has one entry.
     */
    private static ArrayList<BluetoothGatt> arrayGatts = new ArrayList<BluetoothGatt>();


    /**
     * 连接低功耗蓝牙
     */
    public boolean initBluetoothDevice(BluetoothDevice device) {
        BluetoothGatt bluetoothGatt;
        boolean bResult = true;
        bluetoothGatt = getBluetoothGatt(device);
        if (bluetoothGatt == null) {
            // With autoConnect false, a direct connection attempt is made. Its outcome comes later
            // through onConnectionStateChange, so true here means only that the attempt was
            // started.
            bluetoothGatt = device.connectGatt(this, false, bleGattCallback);
            arrayGatts.add(bluetoothGatt);
        } else {
            // An existing GATT object is reused by calling connect on it, and that call's return
            // value becomes the method's result.
            if (bluetoothGatt.connect()) {
                Log.d(TAG, "55555 当前连接的设备同address mac : " + bluetoothGatt.getDevice().getAddress() + "  连接上  数量: " + arrayGatts.size());
            } else {
                bResult = false;
            }

        }
        return bResult;
    }

    /**
     * 断开低功耗蓝牙连接并从列表中移除
     */
    public void disconnect(BluetoothDevice device) {
        BluetoothGatt bluetoothGatt;
        bluetoothGatt = getBluetoothGatt(device);
        if (bluetoothGatt == null) {
            Log.w(TAG, "kBluetoothGatt 不能断开连接");
            return;
        } else {
            // close releases the GATT object, so it must also leave the list. A later connect for
            // the same device then builds a fresh object through connectGatt.
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            arrayGatts.remove(bluetoothGatt);
        }


    }

    /**
     * 连接设备
     *
     * @param device
     */
    public boolean connect(BluetoothDevice device) {

        return this.initBluetoothDevice(device);
    }

    /**
     * 发送广播
     *
     * @param action
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * 广播数据到主函数
     *
     * @param action
     * @param characteristic
     */
    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        final byte[] data = characteristic.getValue();
        // A missing or empty value leaves out both extras, so receivers get the action with no
        // EXTRA_DATA and no characteristic ID.
        if (data != null && data.length > 0) {
            intent.putExtra(EXTRA_DATA, characteristic.getValue());
            intent.putExtra(RFSTAR_CHARACTERISTIC_ID, characteristic.getUuid().toString());
        }
        sendBroadcast(intent);
    }

    /**
     * 特征值读取
     *
     * @param characteristic
     */
    public void readValue(BluetoothDevice device, BluetoothGattCharacteristic characteristic) {
        BluetoothGatt bluetoothGatt;
        bluetoothGatt = getBluetoothGatt(device);

        if (bluetoothGatt == null) {
            Log.w("", "kBluetoothGatt 为没有初始化，所以不能读取数据");
            return;
        } else {
            // The value arrives later in onCharacteristicRead, which broadcasts
            // ACTION_DATA_AVAILABLE on success. The boolean returned by readCharacteristic is
            // discarded.
            bluetoothGatt.readCharacteristic(characteristic);
        }
    }

    /**
     * 写入数据
     *
     * @param characteristic
     */
    public void writeValue(BluetoothDevice device, BluetoothGattCharacteristic characteristic) {
        BluetoothGatt bluetoothGatt;
        bluetoothGatt = getBluetoothGatt(device);

        if (bluetoothGatt == null) {
            Log.w(TAG, "kBluetoothGatt 为没有初始化，所以不能写入数据");
            return;
        } else {
            // The caller must already have set the bytes to send on the characteristic, and the
            // result of this call is not checked.
            bluetoothGatt.writeCharacteristic(characteristic);
            Log.d(TAG, "55 connect :  连接上  数量： " + arrayGatts.size());
        }
    }

    /**
     * 使能发送
     *
     * @param characteristic
     * @param enabled
     */
    public void setCharacteristicNotification(BluetoothDevice device, BluetoothGattCharacteristic characteristic, boolean enabled) {
        BluetoothGatt bluetoothGatt;
        bluetoothGatt = getBluetoothGatt(device);

        if (bluetoothGatt == null) {
            Log.w(TAG, "kBluetoothGatt 为没有初始化，所以不能发送使能数据");
            return;
        } else {
            try {
                // This is the standard Client Characteristic Configuration descriptor; writing it
                // tells the remote device to start or stop sending notifications.
                String str_uuid = "00002902-0000-1000-8000-00805F9B34FB";
                UUID localUUID = UUID.fromString(str_uuid);
                BluetoothGattDescriptor localBluetoothGattDescriptor = characteristic.getDescriptor(localUUID);
                // If the characteristic has no such descriptor, getDescriptor returns null, and
                // the resulting exception is caught below and ignored, so the call ends without
                // any sign of failure.
                if (enabled) {
                    localBluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else {
                    localBluetoothGattDescriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
                // Both steps are needed: setCharacteristicNotification only turns on local
                // delivery to onCharacteristicChanged, while the descriptor write informs the
                // device itself.
                bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
                bluetoothGatt.writeDescriptor(localBluetoothGattDescriptor);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 获取服务名称
     */
    public List<BluetoothGattService> getSupportedGattServices(BluetoothDevice device) {

        BluetoothGatt bluetoothGatt;
        bluetoothGatt = getBluetoothGatt(device);
        List<BluetoothGattService> services;
        // Returns null, not an empty list, for a device with no GATT object. A known device has
        // its service list filled only after discovery has finished.
        if (bluetoothGatt == null) {
            Log.w(TAG, "111111111111  services is null ");
            return null;
        } else {
            services = bluetoothGatt.getServices();
        }

        return services;
    }

    private BluetoothGatt getBluetoothGatt(BluetoothDevice device) {
        BluetoothGatt bluetoothGatt = null;


        // Checks every entry and keeps the last one whose device MAC matches. It returns null when
        // the device was never connected or has been disconnected.
        for (BluetoothGatt tempBluetoothGatt : arrayGatts) {


            if (tempBluetoothGatt.getDevice().getAddress().equals(device.getAddress())) {
                bluetoothGatt = tempBluetoothGatt;
            }

        }


        return bluetoothGatt;
    }

}
