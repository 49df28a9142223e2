/*
 * Submits heart-rate readings for one device to the server and keeps a local database copy of the
 * dated heart records that the view displays. list() runs local() and then request() in sequence
 * and shows only the first list either one emits. local() emits only when the database already
 * holds seven records, so the network is queried only when local data is short. request() and
 * reload() store each server result through addOrUpdate before it reaches the view. requestSync
 * posts a new reading, stores the returned record and then calls reload so the view gets the
 * refreshed list.
 */
package com.branora.bfydapp.ui.main.model

import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.bean.Heart
import com.branora.bfydapp.present.ArrayParse
import com.branora.bfydapp.present.BeanParse
import com.branora.comm.util.DateUtil
import com.branora.library.comm.OkHttp
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.util.ArrayList
import java.util.Date

class HeartPresenter(deviceId: String, val heartView: HeartView) :
    DataPresenter.DataPresenterImpl<Heart>(deviceId, heartView) {

    override fun requestSync(data: Heart) {
        view.showDialog("提交中...")
        val action = String.format(Const.task, Const.ADD_HEART)
        // Readings below 50 give "1" and above 80 give "2"; 50 through 80 inclusive give "0", so
        // 45 → "1", 80 → "0", 95 → "2".
        val heartRateState =
            if (data.heart < 50) "1" else if (data.heart > 80) "2" else "0"
        // Test time and date come from the device clock at submit time, not from the Heart bean.
        val body = JSONObject()
            .put("action", action)
            .put("feid", deviceId)
            .put("ftestTime", DateUtil.dateFormat("HH:mm:ss", Date()))
            .put("fheartRatePerMin", "" + data.heart)
            .put("fheartRateState", heartRateState)
            .put("fdate", DateUtil.dateFormat("yyyy-MM-dd", Date()))
            .toString()
        OkHttp
            .post(Const.API_URL, action, body)
            .map(BeanParse(Heart::class.java))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                view.dismissDialog()
                if (Const.SUCCESS == it.code) {
                    view.toast("同步成功")
                    addOrUpdate(it.body!!)
                    // Refetches the full list so the view shows the record the server just
                    // accepted alongside the others.
                    reload()
                } else {
                    view.toast(it.msg ?: "提交失败")
                }
            }, Consumer {
                view.dismissDialog()
                view.toast(it.message ?: "提交失败")
            })
    }

    fun reload(){
        val action = String.format(Const.task, Const.GET_HEART)
        val body = JSONObject()
            .put("action", action)
            .put("feid", this.deviceId)
            .toString()
        OkHttp.post(
            Const.API_URL,
            action,
            body
        )
            .map(ArrayParse(Heart::class.java))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // Only a success code updates the cache and the view; any other code is dropped
                // without a message.
                if (Const.SUCCESS == it.code) {
                    heartView.dismissDialog()
                    //添加或更新
                    addOrUpdate(it.body)
                    //显示
                    heartView.onHeartList(it.body!!)
                }
            }, Consumer {
                it.printStackTrace()
                heartView.dismissDialog()
                view.toast(it.message ?: "获取心率数据失败")
            })
    }

    /**
     * The request body carries only the device id; the date argument is not sent.
     */
    override fun request(date:String) : Observable<List<Heart>> {
        val action = String.format(Const.task, Const.GET_HEART)
        val body = JSONObject()
            .put("action", action)
            .put("feid", deviceId)
            .toString()
        return OkHttp.post(
            Const.API_URL,
            action,
            body
        )
            .map(ArrayParse(Heart::class.java))
            .concatMap {
                // Wrapping the response lets a non-success code finish without emitting, so the
                // stream completes empty rather than handing on a failed result.
                Observable.create<List<Heart>> { emitter ->
                    if (Const.SUCCESS == it.code) {
                        addOrUpdate(it.body)
                        emitter.onNext(it.body!!)
                    }
                    emitter.onComplete()
                }
            }
    }

    override fun local(date:String): Observable<List<Heart>> {
        return Observable.create { emitter ->
            val heartList = ArrayList<Heart>()
            // Fetches at most seven rows for this device dated on or before the given date, sorted
            // on fdate.
            val dbList = dataModel.db.selector(Heart::class.java)
                .where("feid", "=", dataModel.deviceId)
                .and("fdate", "<=", date)
                .limit(7)
                .offset(0)
                .orderBy("fdate", true)
                .findAll()
            // findAll may return null when nothing matches; that case leaves the list empty so
            // nothing is emitted.
            if (dbList != null && !dbList.isEmpty()) {
                heartList.addAll(dbList)
            }
            //本地不足7条时不发送，交由网络请求
            if (heartList.size == 7) {
                // Reversed so the rows reach the view in the opposite order to the query's fdate
                // sort.
                emitter.onNext(heartList.reversed().toMutableList())
            }
            emitter.onComplete()
        }
    }

    override fun addOrUpdate(bean: Heart) {
        // A null or blank fdate skips the lookup, so such a bean is always saved as a new row.
        val dbBean = if (null == bean.fdate || "" == bean.fdate) {
            null
        } else {
            dataModel.db.selector(Heart::class.java)
                .where("feid", "=", dataModel.deviceId)
                .and("fdate", "=", bean.fdate)
                .findAll()?.firstOrNull()
        }
        if (null != dbBean) {
            // Copying the stored id makes update overwrite the first existing row for this device
            // and date instead of adding a second one.
            bean.id = dbBean.id
            try {
                dataModel.db.update(bean)
            } catch (e: Exception) {
                //写库失败时忽略
            }
        } else {
            try {
                dataModel.db.save(bean)
            } catch (e: Exception) {
                //写库失败时忽略
            }
        }
    }

    override fun list(start:Int,date:String) {
        // concat subscribes to request only after local completes, and firstElement keeps the
        // first list, so a full seven-row local result never hits the network.
        Observable.concat(local(date), request(date))
            .firstElement()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                heartView.dismissDialog()
                heartView.onHeartList(it)
            }, Consumer {
                it.printStackTrace()
                heartView.dismissDialog()
                view.toast(it.message ?: "获取心率数据失败")
            })
    }

}
