/*
 * Fetches ranking charts and the challenge list for the sports main screen and reports the results
 * to SportMainView. Each request runs on an I/O thread, is parsed into a list by ArrayParse and is
 * delivered on the main thread. There the response code picks which view callback runs.
 */
package com.branora.bfydapp.ui.sports

import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.model.Property
import com.branora.bfydapp.present.ArrayParse
import com.branora.bfydapp.ui.sports.bean.CarryOut
import com.branora.bfydapp.ui.sports.bean.Charts
import com.branora.comm.util.KeyMap
import com.branora.library.comm.OkHttp
import com.branora.util.App
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class SportMainPresenter(val view: SportMainView)
{

    /**
     * 请求排行榜数据

     * @param type 排行类型
     */
    fun charts(type: Int)
    {
        // The ranking type is formatted into the action, and maxId is fixed at "0", so only the
        // first page is requested.
        val action = String.format(Const.task, type)
        val params = JSONObject().put("action", action).put("userId", App.loginUser.fid).put("maxId", "0").toString()
        OkHttp.post(Const.API_URL, action, params)
                .subscribeOn(Schedulers.io())
                .map(ArrayParse(Charts::class.java))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (Const.SUCCESS == it.code)
                    {
                        view.onChartList(it.body!!)

                        // 好友排行不足三人时 弹窗询问是否添加好友
                        if (Property.friendNotify && type == Const.MAIN_FRIEND_CHARTS)
                        {
                            if (it.body != null && it.body!!.size >= 3) return@subscribe

                            view.addMoreFriend()
                        }
                        return@subscribe
                    }
                    // Any non-success code shows the server message, or a fallback text when that
                    // message is null.
                    view.toast(it.msg ?: "请求出错了")
                }, { e -> view.toast(e.message ?: "请求出错了") })
    }

    fun challenge(start: Int)
    {
        val action = String.format(Const.task, Const.CHALLENGING)

        val params = KeyMap.instance()
                .put("action", action)
                .put("userId", App.loginUser.fid)
                .put("maxId", start.toString()).builder()

        OkHttp.post(Const.API_URL, action, params)
                .subscribeOn(Schedulers.io())
                .map(ArrayParse(CarryOut::class.java))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // onComplete runs first on both success and error, before any list or message
                    // callback.
                    view.onComplete()
                    if (Const.SUCCESS == it.code)
                    {
                        view.onChallengeList(it.body!!)
                    } else if ("-3" == it.code)
                    {
                        // A "-3" code goes to onEmpty on the first page (start 0) and to noMore on
                        // later pages, for example start 20.
                        if (start == 0) view.onEmpty() else view.noMore()
                        return@subscribe
                    } else view.toast(it.msg ?: "请求出错了")
                }, {
                    e ->
                    view.onComplete()
                    view.toast(e.message ?: "请求出错了")
                })
    }
}
