/*
 * Fetches one device's Q3 configuration and hands it to the view. device builds a JSON query from
 * the action CWA040 and the device id, then appends it to Const.Q3_REQUEST_URL. The request runs
 * on the IO scheduler and is parsed by BeanParse into Responde<Config>. Results are delivered on
 * the main thread, and both the success and error paths dismiss the dialog first.
 */
package com.branora.bfydapp.present.device

import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.model.Responde
import com.branora.bfydapp.present.BeanParse
import com.branora.bfydapp.present.DeviceInfoView
import com.branora.bfydapp.ui.xinyi.Config
import com.branora.library.comm.OkHttp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

open class Q3DeviceInfoPresenter(infoView: DeviceInfoView) : DeviceInfoPresenter(infoView) {

    override fun device(deviceId: String) {
        val query = JSONObject().put(
            "action",
            "CWA040"
        ).put("feid", deviceId).toString()
        // The query string is concatenated as-is after the base URL, and "CWA040" is also passed
        // as OkHttp.get's second argument.
        OkHttp.get(Const.Q3_REQUEST_URL + query, "CWA040")
            .subscribeOn(Schedulers.io())
            .map(BeanParse(Config::class.java))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ responde: Responde<Config>? ->
                view.dismissDialog()
                // Only code "100" counts as success. Any other code, or a null response, shows the
                // server msg or "获取失败".
                if ("100" == responde?.code) {
                    view.onQ3Device(responde.body!!)
                } else {
                    view.toast(responde?.msg ?: "获取失败")
                }
            }, { e: Throwable? ->
                view.dismissDialog()
                view.toast(e?.message ?: "获取失败")
            })
    }

}
