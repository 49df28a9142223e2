/*
 * Loads, caches and uploads motion records for one device. list tries the local database through
 * local first and falls back to request only when local emits nothing. request and requestSync
 * both pass server results to addOrUpdate, which keys stored rows by feid and fdate. requestSync
 * then reloads today's list, so a successful upload also triggers a read. HistoryMotionPresenter
 * changes only request, sending the date as fstartTime and turning a failed response into an
 * error.
 */
package com.branora.bfydapp.ui.main.model

import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.bean.Motion
import com.branora.bfydapp.present.ArrayParse
import com.branora.bfydapp.present.BeanParse
import com.branora.comm.util.KeyMap
import com.branora.library.comm.DateFormat
import com.branora.library.comm.OkHttp
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.util.ArrayList
import java.util.Date

open class MotionPresenter(deviceId: String, val motionView: MotionView) : DataPresenter.DataPresenterImpl<Motion>(deviceId, motionView) {
    override fun requestSync(data: Motion) {
        view.showDialog("提交中...")
        val action = String.format(Const.task, Const.ADD_MOVING)
        val body = KeyMap.instance()
            .put("action", action)
            .addMap(data)
            .put("feid", deviceId)
            .builder()
        OkHttp.post(Const.API_URL, action, body)
            .map(BeanParse(Motion::class.java))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ responde ->
                view.dismissDialog()
                if (Const.SUCCESS == responde.code) {
                    view.toast("同步成功")
                    addOrUpdate(responde.body!!)
                    // Reloads from start 0 with today's date, so the local-first rule in list
                    // applies again.
                    list(0, DateFormat.format(java.util.Date(), DateFormat.yyyy_MM_dd))
                } else {
                    view.toast(responde.msg ?: "提交失败")
                }
            }, { e ->
                view.dismissDialog()
                view.toast(e.message ?: "提交失败")
            })
    }

    override fun request(date: String): Observable<List<Motion>> {
        val task = String.format(Const.task, Const.GET_MOVING)
        val body = JSONObject()
            .put("action", task)
            .put("feid", deviceId)
            .toString()
        // The date argument is not sent. A non-success code completes the stream with no value, so
        // in list nothing reaches the view.
        return OkHttp.post(Const.API_URL, task, body)
            .map(ArrayParse(Motion::class.java))
            .concatMap { responde ->
                Observable.create(ObservableOnSubscribe<List<Motion>> { emitter ->
                    if (Const.SUCCESS == responde.code) {
                        addOrUpdate(responde.body)
                        emitter.onNext(responde.body!!)
                    }
                    emitter.onComplete()
                })
            }
    }

    override fun local(date: String): Observable<List<Motion>> {
        return Observable.create { emitter ->
            val local = ArrayList<Motion>()
            // Fetches up to seven rows for this device dated on or before date, ordered by fdate;
            // the result is reversed before it is emitted.
            val all = dataModel.db.selector(Motion::class.java)
                .where("feid", "=", dataModel.deviceId)
                .and("fdate", "<=", date)
                .limit(7)
                .offset(0)
                .orderBy("fdate", true)
                .findAll()
            if (!all.isNullOrEmpty()) {
                local.addAll(all)
            }
            // Cached data is used only when a full week is stored locally
            if (local.size == 7) {
                emitter.onNext(local.reversed())
            }
            // With six rows, for example, nothing is emitted and the stream just completes, which
            // lets concat in list move on to request.
            emitter.onComplete()
        }
    }

    override fun addOrUpdate(bean: Motion) {
        // Matching on feid plus fdate keeps one row per device per day. A bean with a null or
        // empty fdate is always saved as a new row.
        var stored: Motion? = null
        val date = bean.fdate
        if (!date.isNullOrEmpty()) {
            val all = dataModel.db.selector(Motion::class.java)
                .where("feid", "=", dataModel.deviceId)
                .and("fdate", "=", date)
                .findAll()
            stored = if (all.isNullOrEmpty()) null else all.first()
        }
        try {
            if (null != stored) {
                // Copying the stored id makes update overwrite the existing row instead of
                // inserting a duplicate.
                bean.id = stored.id
                dataModel.db.update(bean)
            } else {
                dataModel.db.save(bean)
            }
        } catch (ex: Exception) {
            // storage errors are ignored
        }
    }

    /**
     * concat subscribes to request only after local completes empty, and firstElement keeps the
     * first list, so a full local week skips the network.
     */
    override fun list(start: Int, date: String) {
        // Local cache first, network as fallback
        Observable.concat(local(date), request(date))
            .firstElement()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                motionView.onComplete()
                motionView.onMotionList(list)
            }, { e ->
                motionView.onComplete()
                view.toast(e.message ?: "获取运动数据失败")
            })
    }

    /**
     * Uses the same local-first flow as the parent, but the network query is by start date and
     * failures surface as errors.
     */
    class HistoryMotionPresenter(deviceId: String, motionView: MotionView) : MotionPresenter(deviceId, motionView) {
        override fun request(date: String): Observable<List<Motion>> {
            val action = String.format(Const.task, Const.HISTORY_MOVING)
            val body = KeyMap.instance()
                .put("action", action)
                .put("feid", deviceId)
                .put("fstartTime", date)
                .builder()
            return OkHttp.post(Const.API_URL, action, body)
                .map(ArrayParse(Motion::class.java))
                .concatMap { responde ->
                    Observable.create { emitter: ObservableEmitter<List<Motion>> ->
                        if (Const.SUCCESS == responde.code) {
                            addOrUpdate(responde.body)
                            emitter.onNext(responde.body!!)
                            emitter.onComplete()
                        } else {
                            // Unlike the parent's request, a failed code becomes an error, so
                            // list's error branch calls onComplete and shows this message.
                            emitter.onError(NullPointerException("获取运动数据失败"))
                        }
                    }
                }
        }

    }
}
