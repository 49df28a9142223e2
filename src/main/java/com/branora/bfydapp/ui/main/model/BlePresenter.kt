/*
 * Sends commands to the bound Bluetooth device by walking a fixed sequence: Bluetooth must be on,
 * the device connected and its services discovered before any bytes are written.
 */
package com.branora.bfydapp.ui.main.model

import android.os.Handler
import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.ble.BluetoothHandler
import com.branora.bfydapp.model.ble.BleDevice
import com.branora.bfydapp.present.DialogView
import com.branora.util.App

open class BlePresenter(val view: DialogView) {

    internal lateinit var handlerData: BluetoothHandler
    internal val manager by lazy { App.bleManager }

    val handler = Handler(App.app.mainLooper)

    /**
     * Each call takes only one step; while connecting or discovering services, byteArray is not
     * written and must be sent again.
     */
    protected open fun writer(byteArray: ByteArray) {
        if (!manager.openBle()) {
            view.toast("请打开蓝牙")
            return
        }
        if (!manager.isConnected()) {
            view.showDialogWith(Const.DialogType.type_search)
            manager.connect(BleDevice.device(App.equipment.fmac!!)!!)
        } else if (!manager.isDiscoverServices()) {
            manager.discoverServices()
        } else {
            manager.write(byteArray)
        }
    }

    fun connect() {
        writer(ByteArray(20))
    }

    fun stopSearch() {
        manager.stopSearch()
    }

}
