/*
 * Drives data syncs from a BLE wearable for a SyncView. Each sync method first installs a packet
 * handler in handlerData and then sends its request through writer. writer installs a connection
 * callback on manager before handing the bytes to BlePresenter, so connect, discovery and failure
 * events reach the view, and each incoming notification goes to the current handlerData. Handlers
 * report through onResult: state 11 delivers the parsed result, state 12 opens a progress dialog
 * and schedules a failure toast, and any other state shows obj as an error. The Q3SyncPresenter
 * factory turns the heart sync into an HTTP request and reduces step and sleep sync to a toast.
 */
package com.branora.bfydapp.model.ble

import android.bluetooth.BluetoothGatt
import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.bean.Const.DialogType
import com.branora.bfydapp.bean.Heart
import com.branora.bfydapp.bean.Motion
import com.branora.bfydapp.bean.Sleep
import com.branora.bfydapp.ble.BlueDataUtil
import com.branora.bfydapp.ble.PackageHandler
import com.branora.bfydapp.present.BeanParse
import com.branora.bfydapp.ui.main.model.BlePresenter
import com.branora.bfydapp.ui.main.model.HeartHandler
import com.branora.library.comm.OkHttp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.xutils.common.util.LogUtil

/**
 * Open so the companion factory can override syncMoving, syncHeart and syncSleep; manager, handler
 * and handlerData used throughout come from BlePresenter.
 */
open class SyncPresenter(private val syncView: SyncView) : BlePresenter(syncView) {

    companion object {
        /**
         * Builds a presenter whose heart sync queries a server for userId and deviceId instead of
         * the band, while its step and sleep syncs never touch BLE and only toast success.
         */
        fun Q3SyncPresenter(view: SyncView, userId: String, deviceId: String): SyncPresenter = object : SyncPresenter(view) {
            override fun syncMoving() {
                view.toast("获取成功")
            }

            override fun syncHeart() {
                // The request is a JSON object with the action code, userId, and deviceId under
                // feid, serialized and appended directly to Const.Q3_REQUEST_URL.
                val jsonRequest = JSONObject()
                        .put("action", "CWA052")
                        .put("userId", userId)
                        .put("feid", deviceId)
                        .toString()
                // The dialog opens before the request starts, and every outcome below, success,
                // failure code, error or timeout, dismisses it.
                view.showDialogWith(DialogType.type_heart)
                // Fetching and parsing with BeanParse run on the io scheduler, no item within 70
                // seconds raises a timeout error, and results are observed on the main thread so
                // the view can be touched.
                OkHttp.get(Const.Q3_REQUEST_URL + jsonRequest, "CWA052")
                        .subscribeOn(Schedulers.io())
                        .map(BeanParse(Heart::class.java))
                        .timeout(70, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // Only the code "100" counts as success, and the view then receives the
                            // Heart the reply carries. Any other code, an error or the 70 s timeout
                            // ends with a toast and closes the dialog.
                            if ("100" == it.code) {
                                view.dismiss(DialogType.type_heart)
                                // A missing body still yields a Heart from its default constructor
                                // rather than null.
                                view.onSyncHeart(it.body ?: Heart())
                            } else {
                                view.toast("测量失败")
                                view.dismiss(DialogType.type_heart)
                            }
                        }, {
                            // Falls back to the fixed failure text when the throwable has no
                            // message.
                            view.toast(it.message ?: "测量失败")
                            view.dismiss(DialogType.type_heart)
                        })
            }

            override fun syncSleep() {
                view.toast("获取成功")
            }
        }
    }

    /**
     * Each call replaces manager.callback with a fresh callback that captures this byteArray, then
     * lets BlePresenter send it; callbacks that call writer(byteArray) again therefore resend the
     * same bytes by the same path.
     */
    override fun writer(byteArray: ByteArray) {
        manager.callback = object : BluetoothManager.ConnectCallBack {
            override fun onWrite(status: Int) {
            }

            // Notifications are enabled first, then the time-sync packet is written after 500 ms,
            // a vibration packet after 600 ms, and the pending request after 800 ms, keeping the
            // three writes apart in time.
            override fun onServicesDiscovered() {
                //打开通知
                manager.registerNotify()
                //同步时间
                handler.postDelayed({
                    manager.write(BlueDataUtil.builderSync(10000, 0, 10, 0, 1, 25, 57, 160))
                }, 500)
                //震动提醒
                handler.postDelayed({
                    manager.write(BlueDataUtil.builderVibration(0, ""))
                }, 600)
                handler.postDelayed({
                    // Resends the original request, which reinstalls this callback and passes
                    // through BlePresenter.writer again.
                    writer(byteArray)
                }, 800)
            }

            // discoverServices is called directly while view updates are posted to handler; any
            // status other than STATE_CONNECTED is reported as a disconnect.
            override fun onConnectStatus(status: Int) {
                if (status == BluetoothGatt.STATE_CONNECTED) {
                    manager.discoverServices()
                    handler.post(object : Runnable {
                        override fun run() {
                            syncView.dismiss(DialogType.type_search)
                            syncView.toast("连接成功")
                        }
                    })
                } else {
                    handler.post(object : Runnable {
                        override fun run() {
                            syncView.toast("连接已断开")
                        }
                    })
                }
            }

            // timeOut is called on the callback's own thread, whereas the toast is posted through
            // handler.
            override fun onFail(error: Int) {
                syncView.timeOut(DialogType.type_search)
                handler.post(object : Runnable {
                    override fun run() {
                        syncView.toast("连接超时")
                    }
                })
            }

            // Every notification goes to whichever handlerData the most recent sync method
            // installed.
            override fun onReceiverChanged(byteArray: ByteArray) {
                handlerData.onReceive(byteArray)
            }

            // When the link opens, the same request bytes are sent again through writer.
            override fun onOpen(open: Boolean) {
                writer(byteArray)
            }
        }
        super.writer(byteArray)

    }


    open fun syncMoving() {
        // The handler is installed before the request is written so that reply packets reach it.
        handlerData = object : PackageHandler(BlueDataUtil.ACTION_SYNC_STEP) {
            override fun handler(): Any {
                // mPackageData must be non-null here; the "!" separators between packets are
                // removed so getYDSJ receives one continuous string.
                val hexData = mPackageData!!.toString().replace("!", "")
                return BlueDataUtil.getYDSJ(hexData, 165)
            }


            override fun write(byteArray: ByteArray) {
                writer(byteArray)
            }


            override fun onResult(state: Int, obj: Any) {
                when (state) {
                    // removeCallbacksAndMessages(null) drops every pending runnable on handler,
                    // including the failure timeout armed by state 12 and any delayed writes still
                    // queued by onServicesDiscovered.
                    11 -> {
                        handler.removeCallbacksAndMessages(null)
                        handler.post {
                            syncView.dismiss(DialogType.type_sync)
                            syncView.toast("获取成功")
                            // A vibration packet follows a successful sync, and obj is cast to
                            // Motion, so handler() must return one.
                            var vibration = BlueDataUtil.builderVibration(0, "")
                            write(vibration)
                            syncView.onSyncMoving(obj as Motion)
                        }
                    }
                    // Opens the progress dialog and arms a 10 second failure; only a later state
                    // that clears all callbacks cancels it.
                    12 -> {
                        handler.post {
                            syncView.showDialogWith(DialogType.type_sync)
                        }
                        handler.postDelayed({
                            syncView.dismiss(DialogType.type_sync)
                            syncView.toast("获取失败")
                        }, 1000 * 10)
                    }
                    else -> {
                        // Any other state is an error, and obj's text is shown as the message.
                        handler.removeCallbacksAndMessages(null)
                        handler.post {
                            syncView.toast(obj.toString())
                            syncView.dismiss(DialogType.type_sync)
                        }
                    }
                }
                LogUtil.e("state" + state)
            }
        }
        writer(BlueDataUtil.builderMoving())
    }

    open fun syncSleep() {
        handlerData = object : PackageHandler(BlueDataUtil.ACTION_SYNC_SLEEP) {
            override fun handler(): Any {
                val data = mPackageData!!.toString()
                // Splitting on "!" and dropping trailing empty pieces turns "A!B!" into [A, B];
                // fewer than two packets makes packages[1] throw.
                val packages: Array<String> = data.split("!".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                return BlueDataUtil.sleep(packages[0], packages[1])
            }


            override fun write(byteArray: ByteArray) {
                writer(byteArray)
            }


            override fun onResult(state: Int, obj: Any) {
                LogUtil.e("state" + state)
                when (state) {
                    11 -> {
                        handler.removeCallbacksAndMessages(null)
                        handler.post {
                            syncView.dismiss(DialogType.type_sync)
                            syncView.toast("获取成功")
                            val vibration = BlueDataUtil.builderVibration(0, "")
                            write(vibration)
                            syncView.onSyncSleep(obj as Sleep)
                        }
                    }
                    12 -> {
                        handler.post {
                            syncView.showDialogWith(DialogType.type_sync)
                        }
                        // Sleep waits 20 seconds, twice the step timeout, before reporting
                        // failure.
                        handler.postDelayed({
                            syncView.dismiss(DialogType.type_sync)
                            syncView.toast("获取失败")
                        }, 1000 * 20)
                    }

                    else -> {
                        handler.removeCallbacksAndMessages(null)
                        handler.post {
                            syncView.toast(obj.toString())
                            syncView.dismiss(DialogType.type_sync)
                        }
                    }
                }
            }
        }
        writer(BlueDataUtil.builderSleep(1))
    }

    open fun syncHeart() {
        // HeartHandler parses the packets itself; only writing and result handling are supplied
        // here.
        handlerData = object : HeartHandler() {
            override fun write(byteArray: ByteArray) {
                writer(byteArray)
            }

            override fun onResult(state: Int, obj: Any) {
                LogUtil.e("state" + state)
                when (state) {
                    11 -> {
                        handler.removeCallbacksAndMessages(null)
                        handler.post {
                            syncView.dismiss(DialogType.type_heart)
                            syncView.toast("获取成功")
                            var vibration = BlueDataUtil.builderVibration(0, "")
                            write(vibration)
                            var heart = Heart()
                            // obj must be an Int heart rate, wrapped in a new Heart with only the
                            // heart field set.
                            heart.heart = obj as Int
                            syncView.onSyncHeart(heart)
                        }
                    }
                    12 -> {
                        handler.post {
                            syncView.showDialogWith(DialogType.type_heart)
                        }
                        // Heart measurement allows 60 seconds before the failure toast.
                        handler.postDelayed({
                            syncView.dismiss(DialogType.type_heart)
                            syncView.toast("获取失败")
                        }, 1000 * 60)
                    }
                    else -> {
                        handler.removeCallbacksAndMessages(null)
                        handler.post {
                            syncView.dismiss(DialogType.type_heart)
                            syncView.toast(obj.toString())
                        }
                    }
                }
            }
        }
        writer(BlueDataUtil.builderHeart(1, 1, 60))
    }

}
