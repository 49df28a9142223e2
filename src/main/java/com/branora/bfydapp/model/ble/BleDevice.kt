/*
 * Holds one Bluetooth LE peripheral's connection state code and its BluetoothDevice, plus the GATT
 * service, characteristic and descriptor UUID strings that BluetoothManager looks up. A factory
 * turns a MAC string into a device through the default adapter.
 */
package com.branora.bfydapp.model.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.util.Log

class BleDevice {

    object UUID{
        val server = "000056ef-0000-1000-8000-00805f9b34fb"
        val write = "000034e1-0000-1000-8000-00805f9b34fb"
        val read = "000034e2-0000-1000-8000-00805f9b34fb"
        val descriptor = "00002902-0000-1000-8000-00805f9b34fb"
    }

    companion object{
        fun device(address:String):BluetoothDevice?{
            // Accepts six colon-separated pairs of uppercase hex digits, so "00:1A:7D:DA:71:13"
            // yields a device while "00:1a:7d:da:71:13" logs an error and returns null.
            return if (Regex("[0-9A-F]{2}:[0-9A-F]{2}:[0-9A-F]{2}:[0-9A-F]{2}:[0-9A-F]{2}:[0-9A-F]{2}").matches(address)) {
                val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                bluetoothAdapter.getRemoteDevice(address)
            } else {
                Log.e("BleDevice","invalid bluetooth address")
                null
            }
        }
    }

    object State {
        val state_none = 0
        val state_connecting = 1
        val state_connected = 2
        val state_disconnect = 3
        val state_service= 4
    }

    /**
     * Holds one of the State codes and starts at state_none; BluetoothManager updates it as the
     * link progresses.
     */
    var state = State.state_none
    var device:BluetoothDevice? = null
    val name:String?
        get() {
            return device?.name
        }
    val address:String?
        get(){
            return device?.address
        }
}
