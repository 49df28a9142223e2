/*
 * Asks the server for a list of entries under an id and sends a notify request for one entry,
 * passing each result to EntryListView. Both requests use the same chain: the action name is built
 * by formatting Const.task with an action constant, a JSON body is posted to Const.API_URL on the
 * io scheduler, the reply is parsed, and the callbacks run on the main thread. Neither method
 * opens a dialog itself, but every outcome dismisses one, so the caller is expected to show it
 * before calling. A reply counts as success only when its code equals Const.SUCCESS; anything else
 * shows the server message or fixed fallback text.
 */
package com.branora.bfydapp.present

import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.model.Responde
import com.branora.bfydapp.ui.sports.bean.Charts
import com.branora.library.comm.OkHttp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class EntryListPresenter(val view: EntryListView) {

    fun entryList(id: String) {
        // The same action string is passed to OkHttp.post and repeated inside the JSON body under
        // "action".
        val action = String.format(Const.task, Const.CHALLENGER_LIST)
        OkHttp.post(Const.API_URL, action, JSONObject()
                .put("action", action)
                .put("fid", id)
                .toString())
                .subscribeOn(Schedulers.io())
                .map(ArrayParse(Charts::class.java))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Responde<List<Charts>>> {
                    // When the response or its msg is null, the toast falls back to the fixed text
                    // instead of failing.
                    override fun accept(it: Responde<List<Charts>>?) {
                        view.dismissDialog()
                        if (Const.SUCCESS==it?.code){
                            view.dismissDialog()
                            // Assumes every success reply carries a non-null body; the list goes
                            // to the view unchanged.
                            view.onList(it.body!!)
                        }else{
                            view.toast(it?.msg?:"请求失败")
                        }
                    }

                },object : Consumer<Throwable> {
                    // Network, parse and other stream errors end here; the view gets the
                    // throwable's message, or the fixed text when that is null.
                    override fun accept(t: Throwable?) {
                        view.dismissDialog()
                        view.toast(t?.message?:"请求失败")
                    }

                })
    }

    /**
     * position is never sent to the server; it is only handed back through onNotify so the view
     * knows which row the reply belongs to.
     */
    fun notify(fid: String,fsid: String,position:Int) {
            val action = String.format(Const.task, Const.NOTIFY_CHALLENGER)
            OkHttp.post(Const.API_URL, action, JSONObject()
                    .put("action", action)
                    .put("fid", fid)
                    .put("fsid",fsid)
                    .toString())
                    .subscribeOn(Schedulers.io())
                    .map(BeanParse(Any::class.java))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<Responde<Any>> {
                        // The reply body is parsed as Any and never read; only the code decides
                        // between onNotify and a toast.
                        override fun accept(t: Responde<Any>?) {
                            view.dismissDialog()
                            if (Const.SUCCESS==t?.code){
                                view.dismissDialog()
                                view.onNotify(position)
                            }else{
                                view.toast(t?.msg?:"请求失败")
                            }
                        }

                    },object : Consumer<Throwable> {
                        override fun accept(t: Throwable?) {
                            view.dismissDialog()
                            view.toast(t?.message?:"请求失败")
                        }

                    })
    }
}
