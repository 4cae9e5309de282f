package com.altelio.povertyalleviation.dopplerfetalheartapparatus.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;

import com.luckcome.lmtpdecorder.data.FhrData;

/**
 * A service that connects to one fetal heart monitor and reports its status and data.
 */
public abstract class BluetoothBaseService extends Service {
    protected BluetoothDevice mBluetoothDevice;
    protected Callback mCallback;

    public void setBluetoothDevice(BluetoothDevice device) {
        mBluetoothDevice = device;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public abstract void start();

    public interface Callback {
        void dispServiceStatus(String status);

        void dispInfor(String info);

        void dispData(FhrData fhrData);
    }
}
