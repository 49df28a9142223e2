/*
 * Fetches ranking lists of Charts and hands them to an ArrayView. Both methods post a JSON body
 * built with JSONObject to Const.API_URL off the main thread and parse the reply as a Charts
 * array. They call onComplete before choosing a callback by code: success lists the rows, "-3"
 * reports empty or no more, and anything else shows a toast.
 */
package com.branora.bfydapp.present

import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.ui.sports.bean.Charts
import com.branora.library.comm.OkHttp
import com.branora.util.App
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class ChartsPresenter(private val view: ArrayView<Charts>) {

    /**
     * 挑战排行榜
     */
    fun charts(action: Int, start: Int) {
        val task = String.format(Const.task, action)
        // The body is the JSON text of this object, with start sent as a string maxId.
        val body = JSONObject().put("action", task)
            .put("userId", App.loginUser.fid)
            .put("maxId",  "$start")
            .toString()
        OkHttp.post(Const.API_URL, task, body)
            .subscribeOn(Schedulers.io())
            .map(ArrayParse(Charts::class.java))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view.onComplete()
                if (Const.SUCCESS == it.code) {
                    view.onList(it.body!!)
                } else if ("-3" == it.code) {
                    // As in ChallengePresenter, start 0 with "-3" gives onEmpty and any later page
                    // gives noMore.
                    if (start == 0 ) view.onEmpty() else view.noMore()
                } else {
                    view.toast(it.msg ?: "请求出错了")
                }
            }, {
                view.onComplete()
                view.toast(it.message ?: "请求出错了")
            })
    }

    /**
     * 查看挑战排行版
     */
    fun challengeCharts(userId: String, fsid: String) {
        // The action is fixed to Const.MUCH_CHARTS rather than passed in, and the user comes from
        // the caller instead of the logged-in user.
        val task = String.format(Const.task, Const.MUCH_CHARTS)
        val body = JSONObject().put("action", task)
            .put("userId", userId)
            .put("fsid", fsid)
            .toString()
        view.showDialog("请求中...")
        OkHttp.post(Const.API_URL, task, body)
            .subscribeOn(Schedulers.io())
            .map(ArrayParse(Charts::class.java))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view.onComplete()
                if (Const.SUCCESS == it.code) {
                    view.onList(it.body!!)
                } else if ("-3" == it.code) {
                    // Without a page offset here, a "-3" reply always counts as empty.
                    view.onEmpty()
                } else {
                    view.toast(it.msg ?: "请求出错了")
                }
            }, {
                view.onComplete()
                view.toast(it.message ?: "请求出错了")
            })
    }

}
