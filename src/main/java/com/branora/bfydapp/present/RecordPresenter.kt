/*
 * Pages Record lists into an ArrayView. Two public entry points share one private request, one for
 * the current user alone and one that adds a second user id as tuid.
 */
package com.branora.bfydapp.present

import android.text.TextUtils
import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.ui.sports.bean.Record
import com.branora.library.comm.OkHttp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class RecordPresenter(private val view: ArrayView<Record>) {

    private fun militaryExploits(task: Int, userId: String, tuid: String?, start: Int) {
        val action = String.format(Const.task, task)
        val params = JSONObject().put("action", action).put("userId", userId)
        // tuid is sent only when it is non-empty, so the null from myMilitaryExploits leaves the
        // field out.
        if (!TextUtils.isEmpty(tuid)) {
            params.put("tuid", tuid)
        }
        // The caller's start is sent as maxId, and a start of 0 counts as the first page below.
        val body = params.put("maxId", start).toString()
        OkHttp.post(Const.API_URL, action, body).subscribeOn(Schedulers.io())
                .map(ArrayParse(Record::class.java))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.onComplete()
                    if (Const.SUCCESS == it.code) {
                        view.onList(it.body!!)
                    } else if ("-3" == it.code) {
                        if (start == 0)
                            view.onEmpty()
                        else
                            view.noMore()
                    } else view.toast(it.msg ?: "请求出错了")
                }, {
                    view.onComplete()
                    view.toast(it.message ?: "请求出错了")
                })
    }

    fun myMilitaryExploits(userId: String, start: Int) {
        militaryExploits(Const.MY_MILITARY_EXPLOITS, userId, null, start)
    }

    fun militaryExploits(userId: String, tuid: String, start: Int) {
        // This uses the same task constant as myMilitaryExploits; only the tuid differs.
        militaryExploits(Const.MY_MILITARY_EXPLOITS, userId, tuid, start)
    }
}
