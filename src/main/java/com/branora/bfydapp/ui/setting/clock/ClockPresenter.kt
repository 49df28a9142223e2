/*
 * Keeps a watch's alarms in step between a Bluetooth device and a server. The alarm list is
 * fetched straight from the server. Add, delete and on/off changes first write an alarm packet to
 * the watch, and the server is called only after the watch acknowledges that packet. The pending
 * operation is held in the shared fields mType, position and clock, which are set before each
 * write and read back by success when the acknowledgement arrives. writer installs a fresh
 * connection callback on every write, so a reconnect or service discovery replays the pending
 * packet.
 */
package com.branora.bfydapp.ui.setting.clock

import android.bluetooth.BluetoothProfile
import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.ble.BlueDataUtil
import com.branora.bfydapp.model.Property
import com.branora.bfydapp.model.ble.BluetoothManager
import com.branora.bfydapp.present.ArrayParse
import com.branora.bfydapp.present.BeanParse
import com.branora.bfydapp.ui.main.model.BlePresenter
import com.branora.library.comm.OkHttp
import com.branora.util.App

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

class ClockPresenter(private val clockView: ClockView) : BlePresenter(clockView) {
    /**
     * Alarm whose packet was written last. success reads it with !!, so it must be set before any
     * acknowledgement arrives.
     */
    var clock: Clock? = null
    private val eid: String = App.equipment.fid
    /**
     * List index of the pending alarm. The default -1 makes addNet send the alarm without an fid.
     */
    var position: Int = -1
    /**
     * add, delete and state are the operation codes stored in mType and matched by success.
     */
    val add = 1
    val delete = 2
    val state = 3
    var mType: Int = add
    /**
     * 获取闹钟列表
     */
    fun clocks() {

        // Response code Const.SUCCESS hands the parsed list to the view. Code "-3" shows a
        // no-alarms message, and any other code shows the server message or a fallback.
        val action = Const.task.format(Const.CLOCK_LIST)
        val json = JSONObject().put("action", action).put("feid", eid).toString()
        view.showDialog("请求中...")
        OkHttp.post(Const.API_URL, action, json)
                .subscribeOn(Schedulers.io())
                .map(ArrayParse(Clock::class.java))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    view.dismissDialog()
                    if (Const.SUCCESS == response.code) clockView.onClocks(response.body!!)
                    else if ("-3" == response.code) view.toast("没有闹钟")
                    else view.toast(response.msg ?: "获取失败")
                }, {
                    view.dismissDialog()
                    view.toast(it.message ?: "获取失败")
                });
    }

    fun delete(position: Int, clock: Clock) {
        // Each of the three entry points records the operation, index and alarm before writing.
        // The server call happens later, in success, once the watch replies.
        mType = delete
        this.position = position
        this.clock = clock
        writer(BlueDataUtil.builderAlarm(clock))
    }

    fun state(position: Int, clock: Clock) {
        mType = state
        this.position = position
        this.clock = clock
        writer(BlueDataUtil.builderAlarm(clock))
    }

    fun add(position: Int, clock: Clock) {
        mType = add
        this.position = position
        this.clock = clock
        writer(BlueDataUtil.builderAlarm(clock))
    }

    /**
     * Called from onReceiverChanged when the watch answers an alarm packet with a success flag. An
     * unmatched type does nothing.
     */
    fun success(type: Int) {
        if (type == add) addNet(this.clock!!, position)
        else if (type == delete) deleteNet(this.clock!!, position)
        else if (type == state) stateNet(this.clock!!, position)
    }

    private fun deleteNet(clock: Clock, position: Int) {
        val action = Const.task.format(Const.CLOCK_DELETE)
        val json = JSONObject().put("action", action).put("fid", clock.fid).toString()
        // The dialog is shown through handler because this method is reached from the Bluetooth
        // callback in onReceiverChanged.
        handler.post {
            view.showDialog("请求中...")
        }
        OkHttp.post(Const.API_URL, action, json)
                .map(BeanParse(Any::class.java))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    view.dismissDialog()
                    if (Const.SUCCESS == response.code) {
                        view.toast("删除成功")
                        // The row is removed from the view only after the server confirms. By then
                        // the watch has already accepted the alarm packet.
                        clockView.onDelete(position)
                        writer(BlueDataUtil.builderVibration(0, ""))
                    } else {
                        view.toast(response.msg ?: "删除失败")
                    }
                }, {
                    view.dismissDialog()
                    view.toast(it.message ?: "删除失败")
                });
    }

    private fun stateNet(clock: Clock, position: Int) {
        val action = Const.task.format(Const.CLOCK_CHANGE_STATE)
        val json = JSONObject().put("action", action).put("fid", clock.fid).put("fstate", clock.fstate).toString()
        handler.post {
            view.showDialog("请求中...")
        }
        OkHttp.post(Const.API_URL, action, json)
                .map(BeanParse(Clock::class.java))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    view.dismissDialog()
                    if (Const.SUCCESS == response.code) {
                        view.toast("保存成功")
                        writer(BlueDataUtil.builderVibration(0, ""))
                        // The alarm returned by the server replaces the row at position.
                        clockView.onUpdate(position, response.body!!)
                    } else {
                        view.toast(response.msg ?: "保存失败")
                    }
                }, {
                    view.dismissDialog()
                    view.toast(it.message ?: "保存失败")
                });
    }

    private fun addNet(clock: Clock, position: Int) {
        val action = Const.task.format(Const.CLOCK_ADD_UPDATE)
        val params = JSONObject().put("action", action).put("factime", clock.factime).put("fxq", clock.fxq).put("fstate", clock.fstate).put("feid", eid)

        // For example, position 3 adds the alarm's fid to the request, while position -1 leaves
        // fid out.
        if (position >= 0) params.put("fid", clock.fid)
        handler.post {
            view.showDialog("请求中...")
        }
        val json = params.toString()
        OkHttp.post(Const.API_URL, action, json)
                .map(BeanParse(Clock::class.java))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    view.dismissDialog()
                    if (Const.SUCCESS == response.code) {
                        view.toast("保存成功")
                        writer(BlueDataUtil.builderVibration(0, ""))
                        // When position is -1, the view receives -1 together with the alarm in the
                        // response body.
                        clockView.onUpdate(position, response.body!!)
                    } else {
                        view.toast(response.msg ?: "保存失败")
                    }
                }, {
                    view.dismissDialog()
                    view.toast(it.message ?: "保存失败")
                });
    }

    override fun writer(byteArray: ByteArray) {
        // The callback is replaced on every write, so its closures capture the current packet. A
        // later write replaces the earlier packet's callback.
        manager.callback = object : BluetoothManager.ConnectCallBack {
            override fun onOpen(open: Boolean) {
                // When the adapter opens, the same packet is passed through this method again,
                // which also reinstalls the callback.
                writer(byteArray)
            }

            override fun onFail(type: Int) {
                view.timeOut(0)
                handler.post {
                    view.toast("连接超时")
                }
            }

            override fun onConnectStatus(status: Int) {
                if (status == BluetoothProfile.STATE_CONNECTED) {
                    // Services are discovered here so that onServicesDiscovered can register
                    // notifications.
                    manager.discoverServices()
                    handler.post {
                        view.dismiss(Const.DialogType.type_search)
                        view.toast("连接成功")
                    }
                } else {
                    handler.post {
                        view.toast("连接已断开")
                    }
                }
            }

            override fun onServicesDiscovered() {
                manager.registerNotify()
                // The delays fix the order of the writes: the sync packet at 500 ms, the vibration
                // packet at 600 ms, then the pending packet at 800 ms through writer.
                handler.postDelayed({
                    manager.write(BlueDataUtil.builderSync(10000, 0, 10, 0, 1, 25, 57, 160))
                }, 500)
                handler.postDelayed({
                    manager.write(BlueDataUtil.builderVibration(0, ""))
                }, 600)
                handler.postDelayed({
                    writer(byteArray)
                }, 800);
            }

            override fun onReceiverChanged(value: ByteArray) {
                // Byte 0 must equal RECEIVER, and byte 1 selects the action. Other packets are
                // ignored.
                val byte0 = value.first()
                val byte1 = value[1]
                if (byte0.toInt() == BlueDataUtil.RECEIVER) {
                    if (byte1.toInt() == BlueDataUtil.ACTION_SYNC) {
                        // For a sync reply, the bytes between indexes 13 and 15 are converted to
                        // an integer and stored as the device version string.
                        val versionHex = BlueDataUtil.valueOf(value, 13, 15)
                        val version = BlueDataUtil.toInt(versionHex)
                        Property.version = version.toString()
                    } else if (byte1.toInt() == BlueDataUtil.ACTION_ALARM) {
                        // Byte 4 equal to 1 is the acknowledgement that lets success call the
                        // server for the current mType. Any other value ends the operation with a
                        // toast.
                        if (value[4] == 1.toByte()) {
                            success(mType)
                        } else {
                            handler.post {
                                view.toast("操作手表失败")
                            }
                        }

                    }
                }
            }

            override fun onWrite(status: Int) {
            }

        }
        // The parent writer performs the actual write once the callback is in place.
        super.writer(byteArray)
    }

}
