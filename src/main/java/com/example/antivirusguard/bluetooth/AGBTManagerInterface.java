/*
 * Receives AGBTManager's scan results, connection changes and decoded device replies; all but the
 * device callback are invoked from GATT callback threads.
 */
package com.example.antivirusguard.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface AGBTManagerInterface {

    /**
     * Receives the manager's own growing device list, not a copy.
     */
    void AGBTManagerDidGetDevice(List<BluetoothDevice> array);

    void AGBTManagerDidConnectDevice(BluetoothDevice device);

    void AGBTManagerDidDisconnectDevice(BluetoothDevice device);

    void AGBTManagerDidGetLightState(Boolean state ,String time,int duration);

    void AGBTManagerDidStartAntivirusState(Boolean state);

    void AGBTManagerDidGetLightLog(List<LightLog> array);

    void AGBTManagerDidGetElectricQuantity(int  electricQuantity);

}
