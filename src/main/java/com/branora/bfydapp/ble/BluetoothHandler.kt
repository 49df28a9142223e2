package com.branora.bfydapp.ble

/**
 * Receives the frames the band sends while a request is pending.
 */
interface BluetoothHandler {
    /**
     * Returns true while a transfer is armed.
     */
    fun onReceive(data: ByteArray): Boolean

    /**
     * Handles a response frame (first byte RECEIVER).
     */
    fun returnData(data: ByteArray)
}
