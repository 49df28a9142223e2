/*
 * Sends the alarm list, delete and save requests for the logged-in user's device to the server and
 * reports each outcome to AlarmView. Every request is a JSON object with an action code, appended
 * to Const.Q3_REQUEST_URL and fetched on the io scheduler. The reply is parsed by ArrayParse or
 * BeanParse and handled on the main thread. Each call shows a dialog first and dismisses it on
 * both success and error; a code of "100" counts as success, and anything else is toasted.
 */
package com.branora.bfydapp.ui.xinyi.alarm

import android.text.TextUtils
import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.model.Responde
import com.branora.bfydapp.present.ArrayParse
import com.branora.bfydapp.present.BeanParse
import com.branora.library.comm.OkHttp
import com.branora.util.App
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class AlarmPresenter(val view: AlarmView) {
    /**
     * Read once when the presenter is built, while update reads App.loginUser and App.equipment
     * again at call time.
     */
    val userId = App.loginUser.fid
    val deviceId = App.equipment.fid

    fun alarms() {
        val param = JSONObject()
        param.put("action", "CWA019")
        param.put("userId", userId)
        param.put("feid", deviceId)
        view.showDialog("请求中...")
        OkHttp.get(Const.Q3_REQUEST_URL + param.toString(), "CWA019")
                .subscribeOn(Schedulers.io())
                .map(ArrayParse(Alarm::class.java))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.dismissDialog()
                    if (it.code.equals("100")) {
                        view.onAlarms(it.body!!)
                    } else if (it.code.equals("300")) {
                        view.toast("没有生活提醒")
                    } else {
                        view.toast(it.msg ?: "获取失败")
                    }
                }, {
                    // Network and parse errors land here; the dialog is dismissed, then the
                    // throwable's message or the fallback text is toasted.
                    view.dismissDialog()
                    view.toast(it.message ?: "获取失败")
                })
    }


    fun add(alarm: Alarm) {
        // Saves with no list position: -1 is passed unchanged to view.onUpdate once the server
        // answers.
        update(-1, alarm)
    }

    fun delete(position: Int, fid: String) {
        val param = JSONObject()
        param.put("action", "CWA018")
        param.put("userId", userId)
        param.put("feid", deviceId)
        param.put("fid", fid)
        view.showDialog("请求中...")
        OkHttp.get(Const.Q3_REQUEST_URL + param.toString(), "CWA018")
                .subscribeOn(Schedulers.io())
                .map(BeanParse(Any::class.java))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.dismissDialog()
                    if (it.code.equals("100")) {
                        view.toast("删除成功")
                        // The view gets the position back only after the server confirms, so a
                        // failed delete leaves the list untouched.
                        view.onDelete(position)
                    } else {
                        view.toast(it.msg ?: "删除失败")
                    }
                }, {
                    view.dismissDialog()
                    view.toast(it.message ?: "删除失败")
                })

    }

    fun update(position: Int, alarm: Alarm) {
        val param = JSONObject()
        param.put("action", "CWA016")
        param.put("userId", App.loginUser.fid)
        param.put("feid", App.equipment.fid)
        // fid is sent only when non-empty, so an alarm without one goes out with no fid key.
        alarm.fid.let {
            if (!TextUtils.isEmpty(alarm.fid)) {
                param.put("fid", alarm.fid)
            }
        }
        param.put("fhour", alarm.fhour)
        param.put("fmin", alarm.fmin)
        param.put("fstate", alarm.fstate)
        param.put("ftype", alarm.ftype)
        param.put("fcycle", alarm.fcycle)


        view.showDialog("请求中...")
        OkHttp.get(Const.Q3_REQUEST_URL + param.toString(), "CWA016")
                .subscribeOn(Schedulers.io())
                .map(BeanParse(Alarm::class.java))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.dismissDialog()
                    if (it.code.equals("100")) {
                        view.toast("保存成功")
                        // The saved alarm handed to the view comes from the response body, not
                        // from the alarm argument.
                        view.onUpdate(position, it.body!!)
                    } else {
                        view.toast(it.msg ?: "保存失败")
                    }
                }, {
                    view.dismissDialog()
                    view.toast(it.message ?: "保存失败")
                })
    }
}
