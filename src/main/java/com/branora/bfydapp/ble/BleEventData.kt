/*
 * Carries one BLE event: an action code, an optional payload obj and an int what. The FLAG_
 * constants supply the action codes.
 */
package com.branora.bfydapp.ble

class BleEventData(
        var action: Int
) {
    var obj: Any? = null
    var what: Int = 0

    /**
     * Delegates to the two-argument constructor, which sets obj, and then sets what. Without this
     * constructor what stays 0.
     */
    constructor(action: Int, obj: Any, what: Int) : this(action, obj) {
        this.what = what
    }

    constructor(action: Int, obj: Any) : this(action) {
        this.obj = obj
    }

    companion object {
        val FLAG_TIMEOUT = -2
        val FLAG_FIND_DEVICE = 2
        val FLAG_CONNECT = 3
        val FLAG_DISCONNECT = 4
        val FLAG_SERVER = 5
        val FLAG_CHARACTERISTIC = 6
        val FLAG_BLE = 7
        val FLAG_WRITER = 9
    }
}
