/*
 * Handles device binding for the logged-in user: it checks bound state, scans for a BLE device
 * with a fixed name and registers its MAC with the server. q2Bind shows the bind dialog and scans
 * through App.bleManager. On the first matching device it stops the scan, ends the dialog via
 * timeOut and calls bind with an empty IMEI. bind posts a bind action. On success it stores the
 * MAC and IMEI in App.equipment before reporting onBind(true); server or request errors report
 * onBind(false).
 */
package com.branora.bfydapp.present

import android.bluetooth.BluetoothDevice
import android.os.Handler
import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.bean.Equipment
import com.branora.bfydapp.model.ble.BluetoothManager
import com.branora.bfydapp.present.device.DeviceInfoPresenter
import com.branora.library.comm.OkHttp
import com.branora.util.App
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import org.xutils.common.util.LogUtil

class BindPresenter(val bindView: BindView) : DeviceInfoPresenter(bindView) {

    /**
     * Q2 accounts count as bound when the MAC is set and not all zeros. Other accounts count as bound
     * when the IMEI is non-empty. If unbound, this also shows the bind-selection dialog.
     */
    fun isBind(): Boolean {
        val result = App.isBind()

        if (!result) bindView.showDialogWith(Const.DialogType.type_select_bind)
        return result
    }


    fun q2Cancel() {
        App.bleManager.stopSearch()
    }


    fun q2Bind() {
        bindView.showDialogWith(Const.DialogType.type_bind)
        // 20 * 1000 gives a 20000 ms timeout, after which SearchHelp stops the scan and calls
        // onFail(-1).
        App.bleManager.search(20 * 1000, object : BluetoothManager.SearchCallBack {

            override fun onResult(device: BluetoothDevice) {
                LogUtil.e(device.name?:"")
                LogUtil.e(device.address)
                // Devices with any other advertised name are only logged, so the scan keeps
                // running until a match or the timeout.
                if ("W079E_V2.1" == device.name) {
                    App.bleManager.stopSearch()
                    bindView.timeOut(Const.DialogType.type_bind)
                    bind(device.address, "")
                }
            }

            override fun onFail(error: Int) {
                // The toast is posted to the main looper because onFail runs on the thread of the
                // scan helper's handler.
                Handler(App.app.mainLooper).post {
                    bindView.toast("搜索不到设备")
                }
                bindView.timeOut(Const.DialogType.type_bind)
            }
        })
    }


    /**
     * For a Q2 user who is bound, the result is 1. For a Q2 user who is not bound, isBind runs in
     * both branches, so the selection dialog is requested twice before -1 is returned.
     */
    fun deviceType() = when {
        App.loginUser.ftag == "Q2" && isBind() -> 1

        isBind() && "" != App.equipment.fimei -> 2

        else -> -1
    }

    fun bind(mac: String, imei: String) {
        val action = String.format(Const.task, Const.BIND_OR_UNBIND)
        // The request body carries the user id, the fixed device name and the given MAC and IMEI.
        val param: String = JSONObject()
                .put("action", action)
                .put("fopert", 1)
                .put("userId", App.loginUser.fid)
                .put("fblename", "W079E_V2.1")
                .put("fmac", mac)
                .put("fimei", imei)
                .toString()
        // The network call and BeanParse run on the io scheduler; both result handlers run on the
        // main thread.
        OkHttp.post(Const.API_URL, action, param)
                .map(BeanParse(Equipment::class.java))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer {
                            // Only Const.SUCCESS counts as bound here, although BeanParse also
                            // parses the body on "100"; a "100" reply goes to the failure branch.
                            if (Const.SUCCESS == it.code) {
                                view.toast("绑定成功")
                                App.equipment.fmac = mac
                                App.equipment.fimei = imei
                                 bindView.onBind(true)
                            } else {
                                view.toast(it.msg ?: "绑定失败")
                                bindView.onBind(false)
                            }
                        },
                        Consumer {
                            // Network errors and exceptions thrown inside BeanParse arrive here.
                            view.toast(it.message ?: "绑定失败")
                            bindView.onBind(false)
                        }
                )
    }
}
