/*
 * Drives a Bluetooth device through the BlePresenter base and turns its notification packets into
 * Q2DeviceView callbacks. Every outgoing command goes through writer, which installs a fresh
 * connection callback on manager and then hands the bytes to the base writer. As a result, the
 * latest command's bytes are the ones that onOpen and onServicesDiscovered resend. Once services
 * are discovered, notifications are registered, and a sync, a vibration and the pending command
 * are written at staggered delays. Incoming replies chain further requests: a sync reply stores
 * the version and asks for power, and a power reply reports the battery and sends a vibration
 * command.
 */
package com.branora.bfydapp.present.device

import android.bluetooth.BluetoothGatt
import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.ble.BlueDataUtil
import com.branora.bfydapp.model.Property
import com.branora.bfydapp.model.ble.BluetoothManager
import com.branora.bfydapp.ui.main.model.BlePresenter
import org.xutils.common.util.LogUtil

class Q2DevicePresenter(private val deviceView: Q2DeviceView) : BlePresenter(deviceView){

    override fun writer(byteArray: ByteArray) {
        manager.callback = object :BluetoothManager.ConnectCallBack{
            override fun onConnectStatus(status: Int) {
                if(status == BluetoothGatt.STATE_CONNECTED){
                    manager.discoverServices()
                    handler.post{
                        view.dismiss(Const.DialogType.type_search)
                        view.toast("连接成功")
                    }
                }else{
                    handler.post {
                        view.toast("连接已断开")
                    }
                }
            }

            override fun onOpen(open: Boolean) {
                // Calls the override again with the same bytes, which reinstalls this callback
                // before passing them to the base writer.
                writer(byteArray)
            }

            override fun onServicesDiscovered() {
                manager.registerNotify()
                // The 500, 600 and 800 ms delays after registerNotify keep the sync, the vibration
                // and then the pending command in that order.
                handler.postDelayed({
                    manager.write(BlueDataUtil.builderSync(10000,0,10,0,1,25,57,0xA0))
                },500)
                handler.postDelayed({
                    manager.write(BlueDataUtil.builderVibration(0,""))
                },600)
                handler.postDelayed({
                    writer(byteArray)
                },800)
            }

            override fun onFail(error: Int) {
                // timeOut is called directly; only the toast is posted through handler.
                view.timeOut(0)
                handler.post {
                    view.toast("连接超时")
                }
            }

            override fun onReceiverChanged(byteArray: ByteArray) {
                // Byte 0 is compared with RECEIVER and byte 1 selects the action. An empty array
                // throws at first(), and a one-byte array throws at index 1.
                val first = byteArray.first()
                val action = byteArray[1]
                if(first.toInt() == BlueDataUtil.RECEIVER){
                    if(action.toInt() == BlueDataUtil.ACTION_SYNC){
                        // The version comes from the slice valueOf(byteArray, 13, 15), converted
                        // with BlueDataUtil.toInt, and is kept in Property.version as text.
                        val version = BlueDataUtil.toInt(BlueDataUtil.valueOf(byteArray, 13, 15))
                        handler.post {
                            deviceView.onSync(version)
                        }
                        Property.version = "$version"
                        power()
                    }else if(action.toInt() == BlueDataUtil.ACTION_POWER){
                        val kind = BlueDataUtil.valueOf(byteArray, 3, 4)
                        // valueOf returns text, so this slice is compared with the string "80".
                        // Only on a match is byte 4 read as the percentage, using toInt on the
                        // signed Byte.
                        if(kind == "80"){
                            LogUtil.e("电量为:${byteArray[4].toInt()}%")
                            handler.post {
                                deviceView.onPower(byteArray[4].toInt())
                            }
                            vibration()
                        }
                    }else if(action.toInt() == BlueDataUtil.ACTION_ALARM){
                        // Only a value of exactly 1 in byte 4 raises onSitDown; any other value is
                        // ignored.
                        if(byteArray[4] == 1.toByte()){
                            handler.post {
                                deviceView.onSitDown()
                            }
                        }
                    }
                }
            }

            override fun onWrite(status: Int) {
            }
        }
        super.writer(byteArray)
    }

    fun power(){
        writer(BlueDataUtil.builderPower())
    }

    fun sync(){
        writer(BlueDataUtil.builderSync(10000,0,0,0,1,24,60,0xA5))
    }

    fun vibration(){
        writer(BlueDataUtil.builderVibration(0,""))
    }

    /**
     * The flag goes only into Property.callState; the command sent afterwards is the same fixed
     * vibration bytes, built without the flag.
     */
    fun callNotify(notify:Boolean){
        Property.callState = notify
        vibration()
    }

    /**
     * Property.sitDownTime keeps the time as text, while builderNotify receives the integer
     * together with on.
     */
    fun sitDownNotify(time:Int,on:Int){
        Property.sitDownTime = time.toString()
        writer(BlueDataUtil.builderNotify(time,on))
    }

    fun restart(){
        writer(BlueDataUtil.builderRestart())
    }

    /**
     * Unlike sitDownNotify, this sends the vibration command before storing the time and never
     * sends builderNotify.
     */
    fun setSitDownTime(time:String){
        vibration()
        Property.sitDownTime = time
    }
}
