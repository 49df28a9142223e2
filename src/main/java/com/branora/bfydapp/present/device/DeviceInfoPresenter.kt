/*
 * Sends device requests to the backend and reports each result to a DeviceInfoView. Each request
 * builds a JSON body whose action comes from formatting Const.task with an action constant, and
 * posts it with OkHttp.post on the io scheduler. The reply is parsed by BeanParse into a typed
 * result and handed back on the main thread before the view is touched. A reply succeeds only when
 * its code equals Const.SUCCESS. Every outcome (success, failure code or thrown error) first
 * dismisses the dialog, then either calls a view callback or shows a toast.
 */
package com.branora.bfydapp.present.device

import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.bean.Equipment
import com.branora.bfydapp.bean.Menu
import com.branora.bfydapp.present.BeanParse
import com.branora.bfydapp.present.DeviceInfoView
import com.branora.library.comm.OkHttp
import com.branora.util.App
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

open class DeviceInfoPresenter(val view: DeviceInfoView) {
     open fun device(deviceId:String){
         // The same action string is used twice: as the second argument of OkHttp.post and under
         // "action" in the JSON body.
         val action = String.format(Const.task, Const.DEVICE_INFORMATION)
         val params = JSONObject()
                .put("action", action)
                .put("feid", deviceId)
                .toString()
        OkHttp.post(Const.API_URL, action, params)
                .subscribeOn(Schedulers.io())
                .map(BeanParse(Equipment::class.java))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.dismissDialog()
                    if(Const.SUCCESS == it.code){
                        // body is force-unwrapped, so a reply with a success code and a null body
                        // throws NullPointerException here.
                        view.onQ2Device(it.body!!)
                    }else{
                        // When the server gives no msg, or the exception has no message, the fixed
                        // fallback text is shown instead.
                        view.toast(it.msg?:"修改失败")
                    }
                },{
                    view.dismissDialog()
                    view.toast(it.message?:"修改失败")
                })
    }

    /**
     * Step and sleep targets are sent as strings under fplanStepNumber and fsleepTimeLong. The
     * parsed body is ignored, and success only triggers onTarget.
     */
    fun target(deviceId:String,stepNumber:String,sleepTime:String){
        val action = String.format(Const.task, Const.SET_TARGET)
        val params = JSONObject()
                .put("action", action)
                .put("feid", deviceId)
                .put("fplanStepNumber", stepNumber)
                .put("fsleepTimeLong", sleepTime)
                .toString()
        OkHttp.post(Const.API_URL, action, params)
                .subscribeOn(Schedulers.io())
                .map(BeanParse(Any::class.java))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.dismissDialog()
                    if(Const.SUCCESS == it.code){
                        view.onTarget()
                    }else{
                        view.toast(it.msg?:"修改失败")
                    }
                },{
                    view.dismissDialog()
                    view.toast(it.message?:"修改失败")
                })
    }

    /**
     * Sends fopert 2 with the logged-in user's fid from App.loginUser. Unlike the other requests,
     * it opens a progress dialog first, and every outcome closes it.
     */
    fun unbind(eid:String){
        val action = String.format(Const.task, Const.BIND_OR_UNBIND)
        val params = JSONObject()
                .put("action", action)
                .put("fopert",2)
                .put("feid",eid)
                .put("userId",App.loginUser.fid)
                .toString()
        view.showDialog("解绑中..")
        // map comes before subscribeOn here, but subscribeOn still moves both the post and the
        // parsing onto the io scheduler, because it acts on the upstream subscription wherever it
        // is placed.
        OkHttp.post(Const.API_URL, action, params)
                .map(BeanParse(Equipment::class.java))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.dismissDialog()
                    if(Const.SUCCESS == it.code){
                        view.toast("解绑成功")
                        // The shared App.equipment record is reset before onUnbind, so code that
                        // reacts to that callback already reads the new fmac and empty fimei.
                        App.equipment.fmac = "00:00:00:00:00:00"
                        App.equipment.fimei = ""
                        view.onUnbind()
                    }else{
                        view.toast(it.msg?:"解绑失败")
                    }
                },{
                    view.dismissDialog()
                    view.toast(it.message?:"解绑失败")
                })
    }

    fun menu(){
        val list = ArrayList<Menu>()
        view.onMenu(list)
    }
}
