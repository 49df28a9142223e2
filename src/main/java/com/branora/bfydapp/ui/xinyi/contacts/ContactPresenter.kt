/*
 * Sends the contact screen's server requests. Each method builds a JSON object holding an action
 * code plus the logged-in user and device ids, appends it to Const.Q3_REQUEST_URL and issues it
 * through OkHttp.get on the io scheduler. The reply is parsed into a Responde by ArrayParse or
 * BeanParse and delivered on the main thread. There the loading dialog opened before the call is
 * dismissed on both success and error. A code of "100" triggers the matching ContactView callback,
 * while other codes and errors become toasts that fall back to a fixed text when no message is
 * given.
 */
package com.branora.bfydapp.ui.xinyi.contacts

import android.annotation.SuppressLint
import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.model.Responde
import com.branora.bfydapp.present.ArrayParse
import com.branora.bfydapp.present.BeanParse
import com.branora.library.comm.JsonUtil
import com.branora.library.comm.OkHttp
import com.branora.util.App

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import org.json.JSONObject

/**
 * Lint's CheckResult warning is silenced because each subscribe call below drops the Disposable it
 * returns.
 */
@SuppressLint("CheckResult")
class ContactPresenter(val view: ContactView) {

    /**
     * Both ids are read once, when the presenter is built, so App.loginUser and App.equipment must
     * already be set at that point.
     */
    val userId: String = App.loginUser.fid
    val deviceId: String = App.equipment.fid

    /**
     * Asks for one page of at most 100 contacts starting at offset 0, so a larger list arrives
     * truncated to its first 100 entries.
     */
    fun contacts() {
        val json = JSONObject()
        json.put("action", "CWA045")
        json.put("userId", userId)
        json.put("feid", deviceId)
        json.put("beginSize", 0)
        json.put("pageSize", 100)
        json.put("maxId", "")
        view.showDialog("请求中...")
        OkHttp.get(Const.Q3_REQUEST_URL + json.toString(), "CWA045")
            .subscribeOn(Schedulers.io())
            .map(ArrayParse(Contacts::class.java))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ responde: Responde<List<Contacts>> ->
                view.dismissDialog()
                if ("100" == responde.code) {
                    view.onContacts(responde.body!!)
                } else if ("300" == responde.code) {
                    view.toast("没有联系人")
                } else {
                    view.toast(responde.msg ?: "获取失败")
                }
            }, { e ->
                view.dismissDialog()
                view.toast(e.message ?: "获取失败")
            })
    }

    fun add(fname: String, fnum: String) {
        val json = JSONObject()
        json.put("action", "CWA041")
        json.put("userId", userId)
        json.put("feid", deviceId)
        try {
            // The name is URL-encoded as UTF-8 before going into the JSON, while the phone number
            // is sent as given.
            json.put("fname", URLEncoder.encode(fname, "UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            json.put("fname", "")
        }
        json.put("ftel", fnum)
        view.showDialog("请求中...")
        OkHttp.get(Const.Q3_REQUEST_URL + json.toString(), "CWA041")
            .subscribeOn(Schedulers.io())
            .map(BeanParse(Contacts::class.java))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ responde: Responde<Contacts> ->
                view.dismissDialog()
                if ("100" == responde.code) {
                    view.toast("添加成功")
                    // The view receives the Contacts parsed from the reply, not the arguments, so
                    // it gets the record as the server returns it.
                    view.onAdd(responde.body!!)
                } else {
                    view.toast(responde.msg ?: "添加失败")
                }
            }, { e ->
                view.dismissDialog()
                view.toast(e.message ?: "添加失败")
            })
    }

    /**
     * position never goes to the server. It is only handed back through onUpdate so the view knows
     * which row to replace.
     */
    fun update(position: Int, fid: String, fname: String, fnum: String) {
        val json = JSONObject()
        json.put("action", "CWA042")
        json.put("userId", userId)
        json.put("feid", deviceId)
        json.put("fid", fid)
        try {
            json.put("fname", URLEncoder.encode(fname, "UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            json.put("fname", "")
        }
        json.put("ftel", fnum)
        view.showDialog("请求中...")
        OkHttp.get(Const.Q3_REQUEST_URL + json.toString(), "CWA042")
            .subscribeOn(Schedulers.io())
            .map(BeanParse(Contacts::class.java))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ responde: Responde<Contacts> ->
                view.dismissDialog()
                if ("100" == responde.code) {
                    view.toast("修改成功")
                    view.onUpdate(position, responde.body!!)
                } else {
                    view.toast(responde.msg ?: "修改失败")
                }
            }, { e ->
                view.dismissDialog()
                view.toast(e.message ?: "修改失败")
            })
    }

    fun delete(position: Int, fid: String) {
        val json = JSONObject()
        json.put("action", "CWA044")
        json.put("userId", userId)
        json.put("feid", deviceId)
        json.put("fid", fid)
        view.showDialog("请求中...")
        OkHttp.get(Const.Q3_REQUEST_URL + json.toString(), "CWA044")
            .subscribeOn(Schedulers.io())
            .map(BeanParse(Any::class.java))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ responde: Responde<Any> ->
                view.dismissDialog()
                if ("100" == responde.code) {
                    view.toast("删除成功")
                    view.onDelete(position)
                } else {
                    view.toast(responde.msg ?: "删除失败")
                }
            }, { e ->
                view.dismissDialog()
                view.toast(e.message ?: "删除失败")
            })
    }

    fun import(list: List<Contacts>) {
        val json = JSONObject()
        json.put("action", "CWA043")
        json.put("userId", userId)
        json.put("feid", deviceId)
        // Gson turns the list into a JSON string that is stored as a string value, so it appears
        // escaped inside the outer request JSON.
        json.put("contacts", JsonUtil.getGson().toJson(list))
        view.showDialog("请求中...")
        OkHttp.get(Const.Q3_REQUEST_URL + json.toString(), "CWA043")
            .subscribeOn(Schedulers.io())
            .map(BeanParse(Any::class.java))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ responde: Responde<Any> ->
                view.dismissDialog()
                if ("100" == responde.code) {
                    view.toast("导入成功")
                    // On success the view is given the list that was sent, since this reply's body
                    // is not used.
                    view.onContacts(list)
                } else {
                    view.toast(responde.msg ?: "导入失败")
                }
            }, { e ->
                view.dismissDialog()
                view.toast(e.message ?: "导入失败")
            })
    }

}
