/*
 * Fetches one day's track points for the current user and device and hands them to a RouteView.
 * route() builds a JSON query, sends it on an IO thread, parses it into a list of Locate and
 * reports back on the main thread, with a progress dialog shown for the whole request;
 * buildPoint() turns a Locate into a map LatLng.
 */
package com.branora.bfydapp.ui.xinyi

import com.baidu.mapapi.model.LatLng
import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.model.Responde
import com.branora.bfydapp.present.ArrayParse
import com.branora.library.comm.OkHttp
import com.branora.util.App
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.net.URLEncoder
import org.json.JSONObject

class RoutePresenter(private val view: RouteView) {

    /**
     * Read once on first use and kept for the presenter's lifetime.
     */
    private val userId by lazy {
        App.loginUser.fid
    }

    private val deviceId by lazy {
        App.equipment.fid
    }

    /**
     * 请求指定日期的轨迹点
     */
    fun route(date: String) {
        val params = JSONObject()
        params.put("action", "CWA064")
        params.put("userId", userId)
        params.put("feid", deviceId)
        // The range covers the whole given day, 00:00 to 23:59, and is URL-encoded because of the
        // space.
        params.put("fbegin", URLEncoder.encode("$date 00:00", "UTF-8"))
        params.put("fend", URLEncoder.encode("$date 23:59", "UTF-8"))
        view.showDialog("请求中...")
        OkHttp.get(Const.Q3_REQUEST_URL + params.toString(), "CWA064")
            .subscribeOn(Schedulers.io())
            .map(ArrayParse(Locate::class.java))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { responde:Responde<List<Locate>> ->
                view.dismissDialog()
                // Code "100" delivers the points, "300" means there is no route, and any other
                // code shows the server message.
                if ("100" == responde.code){
                    view.onPoints(responde.body!!)
                }else if ("300" == responde.code){
                    view.toast("没有路径数据")
                }else{
                    view.toast(responde.msg?:"获取失败")
                }
            }, Consumer { e: Throwable ->
                view.dismissDialog()
                e.printStackTrace()
                view.toast(e.message?:"获取失败")
            })
    }

    fun buildPoint(locate: Locate): LatLng {
        // fy becomes the latitude and fx the longitude, and a null coordinate falls back to 0.0.
        return LatLng(locate.fy?.toDouble() ?: 0.0, locate.fx?.toDouble() ?: 0.0)
    }
}
