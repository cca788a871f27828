/*
 * Switches the Bluetooth LE state on or off by calling the BluetoothAdapter methods enableBLE,
 * disableBLE and isLeEnabled through reflection, and reports each attempt to DataReport. Both
 * public entry points hold one shared lock, so a start and a stop never interleave their
 * check-then-act steps.
 */
package com.huawei.android.hwshare.common;

import android.bluetooth.BluetoothAdapter;

import com.huawei.android.hwshare.utils.DataReport;
import com.huawei.android.hwshare.utils.HwShareLog;

import java.lang.reflect.InvocationTargetException;

/**
 * Turns BLE on and off through hidden BluetoothAdapter methods.
 */
public final class ShareSessionHelper {
    private static final String TAG = "SwitchWrapper";
    private static final Object lock = new Object();

    /**
     * stop bluetooth if nessary
     */
    public static void stopBluetooth() {
        synchronized (lock) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                HwShareLog.logError(TAG, "adapter is null");
                return;
            }
            // Acts only when LE is reported on; a reflection failure reads as off, so nothing is
            // disabled then.
            if (!isBleEnabled(adapter)) {
                HwShareLog.logError(TAG, "ble is off");
                return;
            }
            DataReport.reportBle("stop");
            HwShareLog.logDetail(TAG, "try disable BT");
            disableBle(adapter);
        }
    }

    /**
     * restore bluetooth if nessary
     */
    public static void startBluetooth() {
        synchronized (lock) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                HwShareLog.logError(TAG, "adapter is null");
                return;
            }
            // Nothing is done when classic Bluetooth or LE is already on; only the state with both
            // off leads to enableBLE.
            if (adapter.isEnabled()) {
                HwShareLog.logDetail(TAG, "bt is enabled");
                return;
            }
            if (isBleEnabled(adapter)) {
                HwShareLog.logDetail(TAG, "leble is enabled");
                return;
            }
            DataReport.reportBle("start");
            HwShareLog.logDetail(TAG, "try enable BT");
            enableBle(adapter);
        }
    }

    /**
     * Reflection failures, including exceptions thrown inside the invoked method, are logged and
     * swallowed, so callers cannot tell whether the call took effect.
     */
    private static void enableBle(BluetoothAdapter adapter) {
        try {
            adapter.getClass().getMethod("enableBLE").invoke(adapter);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            HwShareLog.logError(TAG, "enable ble failed");
        }
    }

    /**
     * Returns false both when the call fails and when the result is not a Boolean.
     */
    private static boolean isBleEnabled(BluetoothAdapter adapter) {
        try {
            Object result = adapter.getClass().getMethod("isLeEnabled").invoke(adapter);
            if (result instanceof Boolean) {
                return ((Boolean) result).booleanValue();
            }
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            HwShareLog.logError(TAG, "get LeEnabled failed");
        }
        return false;
    }

    private static void disableBle(BluetoothAdapter adapter) {
        try {
            adapter.getClass().getMethod("disableBLE").invoke(adapter);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            HwShareLog.logError(TAG, "disable ble failed");
        }
    }
}
