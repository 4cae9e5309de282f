/*
 * Drives MainActivity's fetal monitor flow under Robolectric. Before each test, Bluetooth and the
 * LE feature are on and the default time zone is set so the local hour is 15. Devices are fed in
 * through the adapter's single LE scan callback. GATT events are played straight into the callback
 * registered on each device's first GATT, and each step is checked by the javascript: URL the
 * WebView loads last.
 */
package com.altelio.povertyalleviation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.altelio.povertyalleviation.dopplerfetalheartapparatus.service.BLEBluetoothService;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

public class FetalMonitorTest extends AppTest {
    /**
     * Captured when the test instance is built, before afternoon() changes the default, so
     * restoreZone can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Advertisement record given to both the eFM60 and the Headset; the Headset is still left out
     * of the list, so the test requires the listing not to go by this record alone.
     */
    private static final byte[] EFM60_RECORD = {2, 1, 6, 5, (byte) 0xff, (byte) 0xa8, 0x11, 0x10, 0x21};

    @Before
    public void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    /** Sets this machine's clock to the afternoon, 15:xx, for the record times; restored after each test. */
    @Before
    public void afternoon() {
        // The offset makes local time 15:xx. With UTC hour 9 the offset is +6 hours; with UTC hour
        // 23 it is -8 hours. An hour turning over during the test gives 16, which is why the
        // record check accepts 1[56].
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone((15 - utcHour) * 3600000, "afternoon"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Creates a device with this name and address and reports it as a scan hit with signal -40.
     */
    private BluetoothDevice found(String name, String address, byte[] record) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(device, -40, record);
        return device;
    }

    @Test
    public void searchListsEachMonitorOnce() throws InterruptedException {
        activity.searchCheck();
        assertEquals("javascript:showSelectEquipment('show')", lastUrl());
        found("MD1000AF4", "00:11:22:33:44:55", new byte[0]);
        // The same name and address reported twice must be listed once.
        found("MD1000AF4", "00:11:22:33:44:55", new byte[0]);
        found("Headset", "00:11:22:33:44:66", EFM60_RECORD);
        found("eFM60-A", "00:11:22:33:44:77", EFM60_RECORD);
        idle();
        // refresh is called from another thread, as WebView JavaScript bridge calls arrive.
        Thread bridge = new Thread(activity::refresh);
        bridge.start();
        bridge.join();
        // The main looper still has work queued, which shows refresh posted its answer to the main
        // thread instead of loading it on the calling thread.
        assertFalse("the page's refresh() answers from the main thread", shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals("javascript:getDeviceList('[{\"name\":\"MD1000AF4\",\"address\":\"00:11:22:33:44:55\"},"
                + "{\"name\":\"eFM60-A\",\"address\":\"00:11:22:33:44:77\"}]')", lastUrl());
        // Ending the search must remove the scan callback from the adapter.
        activity.endSearch();
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());

        // Without the LE feature, searchCheck must answer noSupport.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        activity.searchCheck();
        assertEquals("javascript:showSelectEquipment('noSupport')", lastUrl());
    }

    /** Plays the device's GATT connection and six notifications of one rate, recorded, then the lost connection. */
    private void measureAndRecord(BluetoothDevice device, int rate) {
        // The first GATT opened on the device belongs to whichever side connected, MainActivity or
        // the service.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        assertEquals("javascript:connectionStatus('{\"name\":\"" + device.getName() + "\",\"address\":\"" + device.getAddress()
                + "\",\"code\":\"0\"}')", lastUrl());

        activity.startRecord();
        BluetoothGattCharacteristic notice = new BluetoothGattCharacteristic(UUID.fromString(MainActivity.Notice_UUID),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // Byte 5 carries the rate. Both rates used, 140 and 150, are above 127, so they check the
        // unsigned read.
        notice.setValue(new byte[]{0, 0, 0, 0, 0, (byte) rate});
        for (int i = 0; i < 6; i++) {
            callback.onCharacteristicChanged(gatt, notice);
        }
        assertEquals("javascript:measuredValue('" + rate + "')", lastUrl());
        activity.endRecord();
        String record = lastUrl();
        assertTrue(record, record.matches("javascript:getRecord\\('\\[\\{\"time\":\"\\d{4}-\\d\\d-\\d\\d 1[56]:.*"));
        // Counts occurrences of the rate entry: six entries split the text into seven pieces,
        // because the record goes on after the last one.
        assertEquals(6, record.split("\"rate\":\"" + rate + "\"").length - 1);

        // After the lost connection the page is expected to get code -3.
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(lastUrl().contains("\"code\":\"-3\""));
    }

    @Test
    public void md1000af4MeasuresAndRecords() {
        activity.searchCheck();
        idle();
        BluetoothDevice device = found("MD1000AF4", "00:11:22:33:44:55", new byte[0]);
        activity.connect(0);
        measureAndRecord(device, 140);
        activity.disconnectDevice();
        activity.refresh();
        assertEquals("javascript:getDeviceList('[]')", lastUrl());
    }

    @Test
    public void efm60MeasuresThroughItsService() {
        activity.searchCheck();
        idle();
        BluetoothDevice device = found("eFM60-A", "00:11:22:33:44:77", EFM60_RECORD);
        // The service is built here so its binder can be registered for BLEBluetoothService, and
        // bindService then delivers exactly this instance.
        BLEBluetoothService service = Robolectric.buildService(BLEBluetoothService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, BLEBluetoothService.class), service.onBind(null));
        // The eFM60 is the only listed device, so index 0 connects it; idle delivers the bind
        // before the GATT is looked up.
        activity.connect(0);
        idle();
        measureAndRecord(device, 150);
        controller.pause().stop().destroy();
        // Destroying the activity must unbind the one service connection.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void leavingTheAppStopsTheScanAndClosesTheConnection() {
        activity.searchCheck();
        idle();
        BluetoothDevice device = found("MD1000AF4", "00:11:22:33:44:55", new byte[0]);
        activity.connect(0);
        controller.pause().stop().destroy();
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        // connect(0) alone opened the GATT, and destroying the activity must close it.
        assertTrue(shadowOf(shadowOf(device).getBluetoothGatts().get(0)).isClosed());
    }
}
