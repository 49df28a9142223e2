/*
 * Looks up users and sends friend requests, reporting each outcome to a SearchView. Each call
 * builds its action by formatting Const.task with an action constant and posts the JSON to
 * Const.API_URL through OkHttp on the io scheduler. BeanParse then turns the reply into a response
 * with a Charts body, which is handled on the main thread. Success means a code equal to
 * Const.SUCCESS. Any other code, or a stream error, ends in a toast that uses a fixed fallback
 * text when no message is present.
 */
package com.branora.bfydapp.present

import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.ui.sports.bean.Charts
import com.branora.library.comm.OkHttp

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

class SearchPresenter(val view: SearchView) {


    /**
     * Both arguments default to empty strings, so a caller can search by mobile number, by user id
     * or by both. Empty values are still sent as keys.
     */
    fun search(account: String = "", userId: String = "") {
        val action = String.format(Const.task, Const.INFORMATION)
        val json = JSONObject().put("action", action)
                .put("mobile", account)
                .put("userId", userId)
                .toString()
        OkHttp.post(Const.API_URL, action, json)
                .subscribeOn(Schedulers.io())
                .map(BeanParse(Charts::class.java))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer {
                            // In search the dialog is dismissed only on success; the failure and
                            // error paths show a toast and call noUser instead.
                            if (Const.SUCCESS == it.code) {
                                view.dismissDialog()
                                // The body is asserted non-null here, so a success reply that has
                                // no body throws at this line.
                                view.onUser(it.body!!)
                            } else {
                                view.toast(it.msg ?: "查找失败")
                                view.noUser()
                            }

                        },
                        Consumer {
                            view.toast(it.message ?: "查找失败")
                            view.noUser()
                        }
                )

    }


    /**
     * The friend's mobile, title and description are sent under the keys fmobile, ftitle and
     * fdesc. Unlike search, the dialog is dismissed before the code is checked, so it closes on
     * success, failure and error alike.
     */
    fun add(userId: String, account: String, title: String, memo: String) {
        val action = String.format(Const.task, Const.ADD_FRIEND)
        val json = JSONObject().put("action", action)
                .put("userId", userId)
                .put("fmobile", account)
                .put("ftitle", title)
                .put("fdesc", memo)
                .toString()
        OkHttp.post(Const.API_URL, action, json)
                .subscribeOn(Schedulers.io())
                .map(BeanParse(Charts::class.java))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer {
                            view.dismissDialog()
                            if (Const.SUCCESS == it.code) {
                                view.addFriend(it.body!!)
                            } else {
                                view.toast(it.msg ?: "修改失败")
                            }

                        },
                        Consumer {
                            view.dismissDialog()
                            view.toast(it.message ?: "修改失败")
                        }
                )

    }
}
