/*
 * Reads and writes a device's family numbers on the server for the logged-in user. family()
 * fetches the whole list and saveNumber() stores one slot. Each method builds a JSON query,
 * appends it to Const.Q3_REQUEST_URL and runs the request on the IO scheduler. It parses the reply
 * into Family objects and reports back to the view on the main thread. A loading dialog opens
 * before each request and is dismissed in both the success and the error handler.
 */
package com.branora.bfydapp.ui.xinyi.family

import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.present.ArrayParse
import com.branora.bfydapp.present.BeanParse
import com.branora.library.comm.OkHttp
import com.branora.util.App
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import org.json.JSONObject

class FamilyPresenter(val view: FamilyView) {
    /**
     * Both ids are read once, when the presenter is built, so later changes to the login or the
     * device are not picked up.
     */
    val userId = App.loginUser.fid
    val deviceId = App.equipment.fid

    fun family() {
        val json = JSONObject()
        json.accumulate("action", "CWA009")
        json.accumulate("userId", userId)
        json.accumulate("feid", deviceId)
        view.showDialog("请求中...")
        // The JSON text is appended to the URL exactly as it is.
        OkHttp.get(Const.Q3_REQUEST_URL + json.toString(), "CWA009")
            .subscribeOn(Schedulers.io())
            .map(ArrayParse(Family::class.java))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    view.dismissDialog()
                    // Code "100" means success, and then the body is taken to be non-null. Any
                    // other code shows the server's message, or a fallback.
                    when (it.code) {
                        "100" -> {
                            view.onFamily(it.body!!)
                        }
                        else -> {
                            view.toast(it.msg ?: "获取失败")
                        }
                    }

                }, {
                    it.printStackTrace()
                    view.dismissDialog()
                    view.toast(it.message ?: "获取失败")
                }
            )

    }

    fun saveNumber(fname: String?, num: String?, ftype: String) {
        view.showDialog("请求中...")
        val json = JSONObject()
        json.put("action", "CWA054")
        json.put("userId", userId)
        json.put("feid", deviceId)
        json.put("ftype", ftype)
        json.put("ftel", num)
        try {
            // Only the name is URL-encoded. If the encoding throws, an empty name is sent instead.
            json.accumulate("fname", URLEncoder.encode(fname, "UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            json.accumulate("fname", "")
        }
        view.showDialog("请求中...")
        OkHttp.get(Const.Q3_REQUEST_URL + json.toString(), "CWA054")
            .subscribeOn(Schedulers.io())
            .map(BeanParse(Family::class.java))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    view.dismissDialog()
                    when (it.code) {
                        "100" -> {
                            view.toast("设置成功")
                            view.onNumber(it.body!!)
                        }
                        else -> {
                            view.toast(it.msg ?: "设置失败")
                        }
                    }
                }, {
                    view.dismissDialog()
                    view.toast(it.message ?: "设置失败")
                }
            )
    }
}
