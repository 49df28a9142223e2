/*
 * Builds device setting requests for the logged-in user and selected device, and sends each one
 * through a single shared routine. Each public method fills a JSONObject with an action code,
 * userId and feid, then passes it to set. set appends the JSON text to the Q3 request URL, runs
 * the call on the IO scheduler, parses the reply and reports back on the main thread. A loading
 * dialog is shown before the call and dismissed on every outcome, and the result reaches the
 * DeviceSetView through onResult.
 */
package com.branora.bfydapp.ui.xinyi

import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.model.Responde
import com.branora.bfydapp.present.BeanParse
import com.branora.bfydapp.present.DeviceInfoView
import com.branora.bfydapp.present.device.Q3DeviceInfoPresenter
import com.branora.library.comm.OkHttp
import com.branora.util.App
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class DeviceSetPresenter(val setView :DeviceSetView) : Q3DeviceInfoPresenter(setView) {

    /**
     * Both ids are read from App on first use rather than at construction, so the logged-in user
     * and the equipment must already be set before the first request is built.
     */
    private val userId:String by lazy { App.loginUser.fid }
    private val deviceId:String by lazy { App.equipment.fid }


    /**
     * 设备呼入策略	CWA055
     */
    fun callBarring(state:Boolean){
        val params=JSONObject()
        params.put("action","CWA055")
        params.put("userId",userId)
        params.put("feid",deviceId)
        // A true state is sent as "0" and false as "1".
        params.put("fcallin",if(state)"0" else "1")
        view.showDialog("请求中...")
        set(params,"CWA055")
    }

    /**
     * 情景模式设置,设备铃声,音量	CWA058
     */
    fun ring(fcaller:String,fcvolume:String,fivolume:String){
        val params=JSONObject()
        params.put("action","CWA058")
        params.put("userId",userId)
        params.put("feid",deviceId)
        params.put("fcaller",fcaller)
        params.put("fcvolume",fcvolume)
        params.put("fivolume",fivolume)
        set(params,"CWA058")
    }

    /**
     * 设置定位模式	CWA060
     */
    fun locationModel(location:String,loctype:String){
        val params=JSONObject()
        params.put("action","CWA060")
        params.put("flocation",location)
        params.put("floctype",loctype)
        params.put("userId",userId)
        params.put("feid",deviceId)
        set(params,"CWA060")
    }

    /**
     * 心率设置	CWA063
     */
    fun setHeart(type:String,target:String){
        val params=JSONObject()
        params.put("action","CWA063")
        params.put("userId",userId)
        params.put("feid",deviceId)
        params.put("ftype",type)
        params.put("ftarget",target)
        params.put("fstate","")
        set(params,"CWA063")
    }





    private fun set(json:JSONObject,task:String){
        view.showDialog("请求中...")
        // In all four callers, the task string passed here is the same action code placed in the
        // JSON.
        OkHttp.get(Const.Q3_REQUEST_URL+json.toString(),task)
                .subscribeOn(Schedulers.io())
                .map(BeanParse<Any>(Any::class.java))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({t ->
                    view.dismissDialog()
                    // Only code "100" counts as success and reports onResult(true, true); a server
                    // error code or a thrown exception shows a toast and reports onResult(false,
                    // false).
                    if("100" == t.code) {
                        view.toast("设置成功")
                        setView.onResult(true,true)
                    }else {
                        view.toast(t.msg?:"设置失败")
                        setView.onResult(false,false)
                    }
                },{e->
                    view.dismissDialog()
                    view.toast(e.message?:"设置失败")
                    setView.onResult(false,false)
                })
    }


}
