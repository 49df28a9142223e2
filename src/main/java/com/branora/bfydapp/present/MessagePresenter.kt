/*
 * Loads the message-centre summary and per-type message pages over HTTP for a MessageView, keeping
 * the shared unread counters in Property in step with the server's replies. Each request posts a
 * JSON body whose action is built from Const.task and an action constant. The network call and the
 * parsing run on the io scheduler, and results arrive on the Android main thread. messageCenter
 * sets each category's unread count from the summary, while messageList clears one category's
 * count once its page loads.
 */
package com.branora.bfydapp.present

import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.model.Property
import com.branora.bfydapp.ui.message.Message
import com.branora.comm.util.NumberUtil
import com.branora.library.comm.DateFormat
import com.branora.library.comm.OkHttp
import com.branora.library.comm.ValueFormat
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class MessagePresenter(private val view: MessageView) {

    /**
     * These are the ftype strings messageList matches to clear a counter. Only these six values
     * clear one, so passing "4" clears nothing, even though messageCenter counts type 4 as motion.
     */
    companion object {
        val FRIEND = "1"
        val BALANCE = "3"
        val MOTION = "10"
        val SLEEP = "5"
        val BATTERY = "6"
        val SYSTEM = "7"
    }

    fun messageCenter(userId: String) {
        // Only this request opens the progress dialog, and both result paths below close it.
        view.showDialog("请求中...")
        val action = String.format(Const.task, Const.MESSAGE_CENTER)
        val body = JSONObject().put("action", action).put("userId", userId).toString()
        OkHttp.post(Const.API_URL, action, body).subscribeOn(Schedulers.io())
                .map(ArrayParse(Message::class.java))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.dismissDialog()
                    if (Const.SUCCESS == it.code) {
                        // A null body on success shows nothing. Each entry overwrites its
                        // category's counter, so if types 1 and 2 arrive with 3 and 5 unread,
                        // friendCount ends at 5 and friendMessage is called twice.
                        it.body?.forEach { message ->
                            val type = NumberUtil.toInt(message.ftype)
                            val detail = message.fdesc
                            val unreadCount = ValueFormat.toInt(message.fnoRead)
                            val time = DateFormat.format(DateFormat.yyyy_MM_dd_HH_mm_ss, DateFormat.MM_ddHHmm, message.fctime)
                            // Several server types share one category: 1, 2, 8 and 9 go to friend,
                            // 4 and 10 to motion, and any other type is skipped.
                            when (type) {
                                1, 2, 8, 9 -> {
                                    Property.friendCount = unreadCount
                                    view.friendMessage(detail, time, unreadCount)
                                }
                                3 -> {
                                    Property.balanceCount = unreadCount
                                    view.balanceMessage(detail, time, unreadCount)
                                }
                                4, 10 -> {
                                    Property.motionCount = unreadCount
                                    view.motionMessage(detail, time, unreadCount)
                                }
                                5 -> {
                                    Property.sleepCount = unreadCount
                                    view.sleepMessage(detail, time, unreadCount)
                                }
                                6 -> {
                                    Property.powerCount = unreadCount
                                    view.batteryMessage(detail, time, unreadCount)
                                }
                                7 -> {
                                    Property.systemCount = unreadCount
                                    view.systemMessage(detail, time, unreadCount)
                                }
                            }
                        }
                    } else {
                        // Only a non-success code calls noMore here. A transport or parse error
                        // below just closes the dialog and shows the error text.
                        view.toast(it.msg ?: "请求失败")
                        view.noMore()
                    }
                }, {
                    view.dismissDialog()
                    view.toast(it.message ?: "请求失败")
                })
    }

    fun messageList(userId: String, type: String, beginSize: Int, pageSize: Int) {
        val action = String.format(Const.task, Const.MESSAGE_TYPE_LIST)
        val body = JSONObject().put("action", action).put("userId", userId)
                .put("ftype", type).put("beginSize", beginSize).put("pageSize", pageSize).toString()
        OkHttp.post(Const.API_URL, action, body).subscribeOn(Schedulers.io())
                .map(ArrayParse(Message::class.java))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The dialog is dismissed and complete is called before the code is checked,
                    // so the view's loading state ends on every outcome.
                    view.dismissDialog()
                    view.complete()
                    if (Const.SUCCESS == it.code) {
                        when (type) {
                            FRIEND -> Property.friendCount = 0
                            BALANCE -> Property.balanceCount = 0
                            MOTION -> Property.motionCount = 0
                            SLEEP -> Property.sleepCount = 0
                            BATTERY -> Property.powerCount = 0
                            SYSTEM -> Property.systemCount = 0
                        }
                        view.message(it.body!!)
                    } else if ("-3" == it.code) {
                        view.noMore()
                    } else view.toast(it.msg ?: "请求失败")
                }, {
                    view.dismissDialog()
                    view.complete()
                    view.toast(it.message ?: "请求失败")
                })
    }

}
