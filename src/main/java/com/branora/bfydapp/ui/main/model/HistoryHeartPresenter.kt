/*
 * Loads one page of a device's heart-rate history from the server and reports the result to a
 * HistoryView. The start value is sent as maxId to pick the page. A success code passes the
 * records to the view. Code "-3" and every other failure call onError and show a toast.
 */
package com.branora.bfydapp.ui.main.model

import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.bean.HeartRecord
import com.branora.bfydapp.present.ArrayParse
import com.branora.comm.util.KeyMap
import com.branora.library.comm.OkHttp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * 历史数据
 */
class HistoryHeartPresenter(val deviceId: String, val view: HistoryView) {

    fun historyList(start: String) {
        val action = String.format(Const.task, Const.HISTORY_HEART)
        // The action string is formatted a second time here with the same arguments as the header
        // action.
        val body = KeyMap.instance()
            .put("action", String.format(Const.task, Const.HISTORY_HEART))
            .put("feid", deviceId)
            .put("maxId", start)
            .builder()
        OkHttp.post(
            Const.API_URL,
            action,
            body
        )
            .map(ArrayParse(HeartRecord::class.java))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                if (Const.SUCCESS == it.code) {
                    view.onHeartList(it.body!!)
                } else if ("-3" == it.code) {
                    view.onError()
                    if ("0" == start) view.toast("没有历史数据") else view.toast("没有更多")
                } else {
                    view.onError()
                    view.toast(it.msg ?: "获取失败")
                }
            }, Consumer {
                view.onError()
                view.toast(it.message ?: "获取失败")
            })
    }

}
