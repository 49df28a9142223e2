/*
 * Sends profile updates and avatar uploads for the settings screens and reports each result to a
 * UserUpdateView, either as a toast or as a data callback. Both requests run on an IO thread and
 * deliver on the main thread, so the view callbacks run on the UI thread.
 */
package com.branora.bfydapp.ui.setting

import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.bean.User
import com.branora.bfydapp.present.BeanParse
import com.branora.library.comm.OkHttp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class UserUpdatePresenter(val view: UserUpdateView) {

    /**
     * The action string is Const.task formatted with COMPLETE_INFO. It goes both in the JSON body
     * and as the action argument of OkHttp.post. Height comes from getHeight() rather than a
     * field.
     */
    fun updateUser(user: User) {
        val action = String.format(Const.task, Const.COMPLETE_INFO)
        val body = JSONObject()
                .put("action", action)
                .put("userId", user.fid)
                .put("fname", user.fname)
                .put("fnickname", user.fnickname)
                .put("fsex", user.fsex)
                .put("fheight", user.getHeight())
                .put("fweight", user.fweight)
                .put("fpic", user.fpic)
                .put("fbirth", user.fbirth)
                .put("fprovince", user.fprovince)
                .put("fareaname", user.fareaname)
                .put("fcity", user.fcity)
                .put("farea", user.farea)
                .put("fsignature", user.fsignature)
                .toString()

        // Only a code equal to Const.SUCCESS counts as saved, and then body must be non-null.
        // Other codes toast msg or a fallback text, and request errors toast the exception
        // message.
        OkHttp.post(Const.API_URL, action, body)
                .subscribeOn(Schedulers.io())
                .map(BeanParse(User::class.java))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ responde->
                            if (Const.SUCCESS == responde.code) {
                                view.toast("保存成功")
                                view.onUpdate(responde.body!!)
                            } else {
                                view.toast(responde.msg ?: "请求出错了")
                            }
                },{ e-> view.toast(e.message ?: "请求出错了")})
    }

    /**
     * Uploads the raw image bytes with type=head, and the response text is passed to onUploadIcon
     * as the path.
     */
    fun uploadIcon(byteArray: ByteArray) {
        OkHttp.upload(Const.IMG_URL + "?type=head", "upload", byteArray)
                .subscribeOn(Schedulers.io())
                .map { it.body()?.string() ?: "" }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A missing response body becomes an empty string, which counts as a failed
                    // upload.
                    if ("" == it) {
                        view.toast("上传头像失败")
                    } else {
                        view.onUploadIcon(it)
                    }
                }, {view.toast(it.message ?: "上传头像失败") })

    }

}
