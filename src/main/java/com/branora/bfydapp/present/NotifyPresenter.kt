/*
 * Sends the user's acceptance of a friend request or a challenge and tells the NotifyView which
 * list position succeeded. Both calls post JSON on the io scheduler and report back on the main
 * thread. Each parses the reply with BeanParse(Any), so only the reply's code is checked.
 */
package com.branora.bfydapp.present

import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.ui.message.Message
import com.branora.library.comm.OkHttp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class NotifyPresenter(private val view: NotifyView) {
    fun agreeFriend(userId: String, position: Int, message: Message, desc: String) {
        val action = String.format(Const.task, Const.AGREE_FRIEND)
        // The request carries the sender fields of the chosen message: fcuid goes out as fauid and
        // fcuidname as ftitle, along with the given desc and the message's fid.
        val body = JSONObject().put("action", action).put("userId", userId)
                .put("fauid", message.fcuid).put("ftitle", message.fcuidname)
                .put("fdesc", desc).put("fid", message.fid).toString()
        OkHttp.post(Const.API_URL, action, body).subscribeOn(Schedulers.io())
                .map(BeanParse(Any::class.java))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (Const.SUCCESS == it.code)
                        // The presenter does not use position itself and only hands it back, so
                        // the view can update the row it came from.
                        view.agreeFriend(position)
                    else
                        view.toast(it.msg)
                }, {
                    view.toast(it.message ?: "请求出错了")
                })
    }

    fun agreeChallenge(fid: String, position: Int) {
        val action = String.format(Const.task, Const.AGREE_CHALLENGE)
        val body = JSONObject().put("action", action).put("fid",fid).toString()
        OkHttp.post(Const.API_URL, action, body).subscribeOn(Schedulers.io())
                .map(BeanParse(Any::class.java))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (Const.SUCCESS == it.code)
                        view.agreeChallenge(position)
                    else
                        view.toast(it.msg)
                }, {
                    view.toast(it.message ?: "请求出错了")
                })
    }
}
