/*
 * Loads sleep records for one device, serving a full cached week from the local database before
 * asking the server, and stores successful server results locally by device and date. list drives
 * the flow and reports to SleepView on the main thread. requestSync uploads one record, stores the
 * returned copy and then reloads. The nested history variant requests from a start date and turns
 * a failed response into an error.
 */
package com.branora.bfydapp.ui.main.model

import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.bean.Sleep
import com.branora.bfydapp.present.ArrayParse
import com.branora.bfydapp.present.BeanParse
import com.branora.comm.util.KeyMap
import com.branora.library.comm.DateFormat
import com.branora.library.comm.OkHttp
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.util.Date

open class SleepPresenter(deviceId:String, val sleepView: SleepView):DataPresenter.DataPresenterImpl<Sleep>(deviceId, sleepView) {
	override fun addOrUpdate(bean: Sleep) {
		var sleep:Sleep? = null
		// Records without a date skip the lookup and are always inserted as new rows.
		if(null != bean.fdate && "" != bean.fdate) {
			val list = dataModel.db.selector(Sleep::class.java).where("feid", "=", dataModel.deviceId).and("fdate","=", bean.fdate).findAll()
			if(null != list && !list.isEmpty()) {
				sleep = list.first()
			}
		}
		// Update the stored record for this date, otherwise insert a new one
		sleep?.let {
			// Copying the stored id makes update overwrite that row, so one device and date keep a
			// single record.
			bean.id = it.id
			try {
				dataModel.db.update(bean)
			}catch (e:Exception){}
		}?:let {
			try {
				dataModel.db.save(bean)
			}catch (e:Exception){}
		}
	}

	override fun request(date: String): Observable<List<Sleep>> {
		return OkHttp.post(Const.API_URL,String.format(Const.task, Const.GET_SLEEP), JSONObject().put("action",String.format(Const.task, Const.GET_SLEEP)).put("feid", deviceId).toString())
				.map(ArrayParse(Sleep::class.java))
				.concatMap { response ->
					Observable.create<List<Sleep>> { emitter ->
						if (Const.SUCCESS == response.code) {
							addOrUpdate(response.body)
							emitter.onNext(response.body!!)
						}
						// Without SUCCESS nothing is emitted, so the stream just completes empty.
						emitter.onComplete()
					}
				}
	}

	override fun local(date: String): Observable<List<Sleep>> {
		return Observable.create<List<Sleep>> {
			val result: MutableList<Sleep> = mutableListOf()
			// Takes up to seven rows dated on or before the given date; the query order is flipped
			// before emitting.
			dataModel.db.selector(Sleep::class.java).where("feid", "=", dataModel.deviceId).and("fdate","<=", date).limit(7).offset(0).orderBy("fdate", true).findAll()?.takeUnless(List<Sleep>::isEmpty)
					?.let(result::addAll)
			// Only a full week of cached records is served locally
			if(result.size == 7){
				it.onNext(result.reversed())
			}
			it.onComplete()
		}
	}

	override fun list(start: Int, date: String) {
		// concat subscribes to request only after local completes without emitting, and
		// firstElement keeps just the first list.
		Observable.concat(local(date), request(date)).firstElement()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({
					sleepView.onComplete()
					sleepView.onSleepList(it)
				},{
					sleepView.onComplete()
					view.toast(it.message?:"获取睡眠数据失败")
				})
	}

	override fun requestSync(data: Sleep) {
		OkHttp.post(Const.API_URL, String.format(Const.task, Const.ADD_SLEEP), KeyMap.instance().put("action", String.format(Const.task, Const.ADD_SLEEP))
				.addMap(data)
				.put("feid", this.deviceId)
				.builder())
				.map(BeanParse(Sleep::class.java))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({
					view.dismissDialog()
					if (Const.SUCCESS == it.code) {
						view.toast("同步成功")
						addOrUpdate(it.body!!)
						// Reloads from today's date so the view reflects the saved record.
						list(0, DateFormat.format(Date(), DateFormat.yyyy_MM_dd))
					} else {
						view.toast(it.msg ?: "提交失败")
					}
				},{
					view.dismissDialog()
					view.toast(it.message?:"提交失败")
				})
	}

	class HistorySleepPresenter(deviceId: String,sleepView: SleepView):SleepPresenter(deviceId, sleepView){
		override fun request(date: String): Observable<List<Sleep>> {
			// Sends the date as fstartTime so the server returns history from that point.
			return OkHttp.post(Const.API_URL,String.format(Const.task, Const.HISTORY_SLEEP)
					, KeyMap.instance().put("action", String.format(Const.task, Const.HISTORY_SLEEP))
					.put("feid", this.deviceId)
					.put("fstartTime",date)
					.builder())
					.map(ArrayParse(Sleep::class.java))
					.concatMap { response ->
						Observable.create<List<Sleep>> { emitter ->
							if (Const.SUCCESS == response.code) {
								addOrUpdate(response.body)
								emitter.onNext(response.body!!)
								emitter.onComplete()
							}else{
								// Unlike the base request, a failed response becomes an error,
								// which list shows as a toast.
								emitter.onError(NullPointerException("获取睡眠数据失败"))
							}
						}
					}
		}
	}
}
