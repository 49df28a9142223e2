/*
 * Sends a create-challenge request built from a CreateActivity.Bean and the logged-in user's id,
 * and reports the outcome to a CreateView. The request runs on the io scheduler, and its response
 * is parsed into a User bean before results are handled on the main thread.
 */
package com.branora.bfydapp.ui.sports

import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.bean.User
import com.branora.bfydapp.present.BeanParse
import com.branora.comm.util.KeyMap
import com.branora.library.comm.OkHttp
import com.branora.util.App
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CreatePresenter(val view: CreateView) {

    fun create(bean :CreateActivity.Bean){
        val action= String.format(Const.task, Const.CREATE_CHALLENGE)
        val params = KeyMap.instance().put("action", action)
                .put("userId", App.loginUser.fid)
                .put("fauid", bean.fauid)
                .put("fctype", bean.fctype)
                .put("fcname",bean.fcname)
                .put("fclimit", bean.fclimit)
                .put("fcranktype",bean.fcranktype)
                .put("fcbegintime",bean.fcbegintime)
                .put("fcendtime", bean.fcendtime)
                .put("fcdesc",bean.fcdesc)
                .builder()
        // The formatted action string is sent both as the post's action argument and inside
        // params.
        OkHttp.post(Const.API_URL, action,params)
                .subscribeOn(Schedulers.io())
                .map(BeanParse(User::class.java))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only a SUCCESS code calls view.onCreate. A server failure toasts its msg, or
                    // a fallback when msg is null, and a transport or parse error toasts the
                    // exception message.
                    if (Const.SUCCESS == it.code){
                        view.toast("创建成功")
                        view.onCreate()
                    }else{
                        view.toast(it.msg?:"创建出错了")
                    }
                },{
                    view.toast(it.message?:"创建失败")
                })
    }
}
