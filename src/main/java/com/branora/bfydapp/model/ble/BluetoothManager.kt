/*
 * Drives Android Bluetooth LE for a single peripheral, tracked in mDevice. init must run first,
 * because it stores the context that every adapter lookup uses and registers a listener for the
 * adapter being switched on and off. search picks a scan helper by API level and reuses it
 * afterwards. connect opens a GATT client whose events go to bleCallback, which updates
 * mDevice.state and forwards each event to callback. The expected order is: connect, then
 * discoverServices after a connected status, then registerNotify or write once
 * onServicesDiscovered fires, and finally closeConnect.
 */
package com.branora.bfydapp.model.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import android.widget.Toast

import com.branora.bfydapp.ble.BlueDataUtil

import java.util.UUID

import org.xutils.common.util.LogUtil

class BluetoothManager {

    /**
     * Declared lateinit, so calling any method that uses it before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context:Context
    private var gatt: BluetoothGatt? = null

    /**
     * Created on the first search and kept for later searches.
     */
    private var searchHelp: SearchHelp? = null

    /**
     * This is the only listener, and every GATT and adapter event goes to whatever instance is set
     * at that moment.
     */
    var callback: ConnectCallBack? = null
    var mDevice:BleDevice = BleDevice()



    interface SearchCallBack {

        fun onFail(error:Int)

        fun onResult(device: BluetoothDevice)
    }


    interface ConnectCallBack {
        /**
         * Default empty bodies mean an implementer must supply only onConnectStatus and
         * onServicesDiscovered.
         */
        fun onOpen(open:Boolean){

        }

        fun onConnectStatus(status:Int)
        fun onReceiverChanged(byteArray:ByteArray){

        }
        fun onServicesDiscovered()
        fun onWrite(status:Int){

        }
        fun onFail(error:Int){

        }
    }

    fun init(context: Context){
            this.context = context

            val receiver = object: BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent) {
                    // A missing extra reads as 0, which matches neither branch. Transitional
                    // states such as STATE_TURNING_ON are ignored too.
                    val blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)
                    when (blueState) {
                        BluetoothAdapter.STATE_ON -> {
                            callback?.onOpen(true)
                        }

                        BluetoothAdapter.STATE_OFF -> {
                            mDevice.state = BleDevice.State.state_disconnect
                            callback?.onOpen(false)
                        }
                    }
                }
            }

            val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
            context.registerReceiver(receiver, filter)
    }

    fun isConnected():Boolean{
        // Counts as connected both once the link is up and after service discovery.
        return mDevice.state == BleDevice.State.state_connected || mDevice.state == BleDevice.State.state_service
    }

    /**
     * If no Bluetooth manager or adapter is available, it shows a toast and returns null.
     */
    fun adapter(): BluetoothAdapter? {
        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? android.bluetooth.BluetoothManager
        val adapter = bluetoothManager?.adapter
        if (adapter == null) {
            Toast.makeText(context, "不支持蓝牙", Toast.LENGTH_LONG).show()
        } else if (bluetoothManager == null) {
            Toast.makeText(context,"系统版本低于4.3,请升级到4.3及以上",Toast.LENGTH_LONG).show()
        }
        return adapter
    }

    fun openBle():Boolean{
        val adapter = adapter()
        // An adapter that is already enabled counts as success. enable() only requests power-on,
        // and the STATE_ON confirmation arrives later through the receiver set up in init.
        val result = if (adapter != null && !adapter.isEnabled) adapter()?.enable() ?: false else true
        if (!result){
            Toast.makeText(context,"无法打开蓝牙,请手动打开", Toast.LENGTH_LONG).show()
        }
        return result
    }

    fun search(timeOut:Int, callBack:SearchCallBack){

        if (!openBle()){
            // Error code 0 means Bluetooth could not be turned on.
            callBack.onFail(0)
            return
        }

        if (searchHelp == null){
            // The helper is chosen only on the first call. SDK levels below LOLLIPOP (21) get
            // jbSearchHelp, and all others get lpSearchHelp.
            searchHelp = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                SearchHelp.jbSearchHelp(adapter()!!)
            } else {
                SearchHelp.lpSearchHelp(adapter()!!)
            }
        }
        searchHelp?.startSearch(timeOut,callBack)
    }

    fun stopSearch(){
        searchHelp?.stopSearch()
    }


    fun connect(device: BluetoothDevice){
        mDevice.device = device
        mDevice.state = BleDevice.State.state_connecting
        // autoConnect is false, so this makes a direct attempt. The state stays state_connecting
        // until onConnectionStateChange reports an outcome.
        gatt = device.connectGatt(context,false,bleCallback)
    }

    fun cancelConnect(){
        gatt?.disconnect()
    }

    fun remoteDevice(mac:String):BluetoothDevice?{
        // There is no format check here, and getRemoteDevice throws IllegalArgumentException for a
        // malformed address.
        return adapter()?.getRemoteDevice(mac)
    }

    fun disconnect(){
        // Acts only on an attempt still in state_connecting; in every other state nothing happens.
        if (mDevice.state == BleDevice.State.state_connecting){
            gatt?.disconnect()
        }
    }

    fun closeConnect(){
        // Releases the GATT client and resets mDevice, so isConnected and isDiscoverServices both
        // return false afterwards.
        gatt?.close()
        mDevice.device = null
        mDevice.state = BleDevice.State.state_none
    }

    fun discoverServices(){
        // The result arrives asynchronously in bleCallback.onServicesDiscovered.
        gatt?.discoverServices()
    }

    // Enables notifications on the read characteristic via its client config descriptor
    fun registerNotify(){
        // Before discovery the service lookup returns null, so nothing is enabled.
        val service = gatt?.getService(UUID.fromString(BleDevice.UUID.server))
        val readCharacteristic = service?.getCharacteristic(UUID.fromString(BleDevice.UUID.read))
        readCharacteristic?.let { gatt?.setCharacteristicNotification(it, true) }
        var clientConfig = readCharacteristic?.getDescriptor(UUID.fromString(BleDevice.UUID.descriptor))
        // setCharacteristicNotification only turns on local delivery, while writing
        // ENABLE_NOTIFICATION_VALUE to the 0x2902 descriptor asks the peripheral to send
        // notifications.
        clientConfig?.value =
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        clientConfig?.let { gatt?.writeDescriptor(it) }
    }

    fun unRegisterNotify(){
        val service = gatt?.getService(UUID.fromString(BleDevice.UUID.server))
        val readCharacteristic = service?.getCharacteristic(UUID.fromString(BleDevice.UUID.read))
        // Turns off only local delivery; the client config descriptor is not rewritten here.
        readCharacteristic?.let { gatt?.setCharacteristicNotification(it, false) }
    }

    fun isDiscoverServices():Boolean{
        return mDevice.state == BleDevice.State.state_service
    }

    fun write(byteArray: ByteArray){
        val service = gatt?.getService(UUID.fromString(BleDevice.UUID.server))
        val writeCharacteristic = service?.getCharacteristic(UUID.fromString(BleDevice.UUID.write))
        // If services are not yet discovered, the characteristic is null and the write is silently
        // dropped. Otherwise the outcome arrives through onWrite.
        writeCharacteristic?.value = byteArray
        writeCharacteristic?.let { gatt?.writeCharacteristic(it) }
    }

    val bleCallback: BluetoothGattCallback = object: BluetoothGattCallback() {

        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)
            Log.e("state","status=$status, newState=$newState")
            // A connection and a disconnect are reported to callback. A disconnect also closes the
            // GATT client, so a reconnect opens a fresh one.
            when(newState){
                BluetoothProfile.STATE_CONNECTED -> {
                    Log.e("----","connected")
                    mDevice.state = BleDevice.State.state_connected
                    callback?.onConnectStatus(newState)
                }

                BluetoothProfile.STATE_DISCONNECTED -> {
                    mDevice.state = BleDevice.State.state_disconnect
                    Log.e("----","disconnected")
                    gatt?.close()
                    callback?.onConnectStatus(newState)

                }

                else -> {
                    // Intermediate states such as connecting or disconnecting are logged only and
                    // leave mDevice.state unchanged.
                    Log.e("----","connected")
                }
            }


        }

        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            super.onServicesDiscovered(gatt, status)
            // Setting state_service makes isDiscoverServices true before the listener is told, so
            // it can immediately call registerNotify or write.
            mDevice.state = BleDevice.State.state_service
            callback?.onServicesDiscovered()
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic) {
            super.onCharacteristicChanged(gatt, characteristic)
            val byteArray: ByteArray = characteristic.value
            LogUtil.e("receiver:${BlueDataUtil.print(byteArray, "")}")
            // Each notification from the read characteristic is logged as bytes and then passed on
            // unchanged.
            callback?.onReceiverChanged(characteristic.value)
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic, status: Int) {
            super.onCharacteristicWrite(gatt, characteristic, status)
            val byteArray: ByteArray = characteristic.value
            LogUtil.e("write:${BlueDataUtil.print(byteArray, "")}")
            // The GATT status is forwarded as is, where BluetoothGatt.GATT_SUCCESS is 0.
            callback?.onWrite(status)
        }
    }
}
