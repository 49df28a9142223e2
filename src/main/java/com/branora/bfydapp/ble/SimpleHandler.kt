/*
 * Stores the command byte of each RECEIVER packet and passes the packet to returnData. It ignores
 * other packets and returns whatever isHandling subclasses set.
 */
package com.branora.bfydapp.ble

abstract class SimpleHandler : BluetoothHandler {

    protected var isHandling: Boolean = false
    protected var cmd: Int = 0

    override fun onReceive(data: ByteArray): Boolean {
        if (data[0].toInt() == BlueDataUtil.RECEIVER) {
            cmd = data[1].toInt()
            returnData(data)
        }

        return isHandling
    }
}
