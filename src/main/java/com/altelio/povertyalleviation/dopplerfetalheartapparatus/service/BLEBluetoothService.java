/*
 * Connects to one fetal heart monitor over GATT for a caller that binds to it. That caller must
 * call setBluetoothDevice and setCallback before start(), because start reads mBluetoothDevice and
 * every GATT event reports through mCallback. Events then arrive in this order: the connection
 * comes up and discovery is requested, discovery switches on notifications, and each notification
 * yields one heart rate. onDestroy releases the connection.
 */
package com.altelio.povertyalleviation.dopplerfetalheartapparatus.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.luckcome.lmtpdecorder.data.FhrData;

/**
 * Connects to an eFM60 over GATT and hands each heart rate it notifies to the callback.
 */
public class BLEBluetoothService extends BluetoothBaseService {
    /**
     * Returned on every bind, so the binding caller gets this instance and can set the device and
     * callback before calling start.
     */
    private final IBinder mBinder = new BluetoothBinder();
    private BluetoothGatt mGatt;

    public class BluetoothBinder extends Binder {
        public BLEBluetoothService getService() {
            return BLEBluetoothService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void start() {
        // autoConnect false asks for one direct connection attempt; the GATT handle is kept so
        // onDestroy can release it.
        mGatt = mBluetoothDevice.connectGatt(this, false, mGattCallback);
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy without start; clearing the field stops a second release
        // of the same GATT.
        if (mGatt != null) {
            mGatt.disconnect();
            mGatt.close();
            mGatt = null;
        }
        super.onDestroy();
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // "0" is reported as soon as discovery is requested, not when it ends; connecting and
            // disconnecting states report nothing, and the status argument is not checked.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
                mCallback.dispServiceStatus("0");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mCallback.dispServiceStatus("-1");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    // Only characteristics that can notify, and for which local notification was
                    // switched on, get ENABLE_NOTIFICATION_VALUE written to each of their
                    // descriptors.
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                            && gatt.setCharacteristicNotification(characteristic, true)) {
                        for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(descriptor);
                        }
                    }
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The eFM60's own frame decoder is its maker's library, which no registry serves: the rate
            // is read as MainActivity reads the MD1000AF4's, the unsigned byte 5 of the notification.
            byte[] value = characteristic.getValue();
            // Values shorter than six bytes are dropped. The & 0xFF reads byte 5 as unsigned: for
            // a rate of 140 the byte arrives as -116, and -116 & 0xFF gives 140.
            if (value != null && value.length > 5) {
                FhrData fhrData = new FhrData();
                fhrData.fhr1 = value[5] & 0xFF;
                mCallback.dispData(fhrData);
            }
        }
    };
}
