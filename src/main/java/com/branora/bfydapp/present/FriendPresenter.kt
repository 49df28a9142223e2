/*
 * Loads a paged friend list and changes single friend entries through three POST requests that
 * share one pattern. The action name comes from formatting Const.task, a JSON body goes to
 * Const.API_URL on the io scheduler, and the parsed reply reaches FriendView on the main thread.
 * friendList opens no dialog and calls onComplete on every reply and every error. share and update
 * open a "请求中.." dialog before sending and close it on each outcome. On success, share and update
 * return the caller's own Charts object to the view rather than anything from the reply.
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

class FriendPresenter(val view: FriendView) {

    /**
     * Values for the ftype field of update; only DELETE is checked, so any other string, UPDATE
     * included, takes the view.update path.
     */
    companion object {

        val UPDATE = "1"
        val DELETE = "2"
    }
    /**
     * beginSize is the offset of the first row to fetch, so 0 means the first page; it also
     * decides how a "-3" reply is reported.
     */
    fun friendList(userId:String, beginSize:Int, pageSize:Int) {

        val action = String.format(Const.task, Const.FRIEND_LIST)
        OkHttp.post(Const.API_URL, action, JSONObject()
                .put("action", action)
                .put("userId", userId)
                .put("beginSize", beginSize)
                .put("pageSize", pageSize)
                .toString())
                .subscribeOn(Schedulers.io())
                .map(ArrayParse(Charts::class.java))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Responde<List<Charts>>> {
                    override fun accept(it: Responde<List<Charts>>?) {
                        view.dismissDialog()
                        // onComplete runs before the code is checked, so loading indicators stop
                        // whether the page succeeded, was empty or failed.
                        view.onComplete()
                        if (Const.SUCCESS == it?.code) {
                            view.onList(it.body!!)
                        } else if ("-3" == it?.code) {
                            if (beginSize == 0) {
                                view.onEmpty()
                            } else {
                                view.noMore()
                            }
                        } else {
                            view.toast(it?.msg ?: "获取失败")
                        }
                    }

                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable?) {
                        view.onComplete()
                        view.dismissDialog()
                        view.toast(t?.message ?: "获取失败")
                    }
                })
    }

    /**
     * Sends the entry's fid as fauid and its mthdynamic as fdynamic; the reply body is parsed as
     * Any and ignored.
     */
    fun share(position: Int,userId: String, user: Charts) {
        val action = String.format(Const.task, Const.SET_FRIEND_STATE)
        view.showDialog("请求中..")
        OkHttp.post(Const.API_URL, action, JSONObject()
                .put("action", action)
                .put("userId", userId)
                .put("fauid", user.fid)
                .put("fdynamic", user.mthdynamic)
                .toString())
                .subscribeOn(Schedulers.io())
                .map(BeanParse(Any::class.java))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Responde<Any>> {
                    override fun accept(it: Responde<Any>?) {
                        view.dismissDialog()
                        if (Const.SUCCESS == it?.code) {
                            // The same user object passed in is returned with its position, so the
                            // view shows the values the caller sent.
                            view.update(position,user)
                        } else {
                            view.toast(it?.msg ?: "修改失败")
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable?) {
                        view.dismissDialog()
                        view.toast(t?.message ?: "修改失败")
                    }
                })

    }

    /**
     * type is sent as ftype and also picks the success callback; fname goes to the server as
     * fdesc.
     */
    fun update(position: Int,type:String,userId: String, user: Charts) {

        val action = String.format(Const.task, Const.FRIEND_SET)
        view.showDialog("请求中..")
        OkHttp.post(Const.API_URL, action, JSONObject()
                .put("action", action)
                .put("userId", userId)
                .put("ftype", type)
                .put("fauid", user.fid)
                .put("fdesc", user.fname)
                .toString())
                .subscribeOn(Schedulers.io())
                .map(BeanParse(Charts::class.java))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Responde<Charts>> {
                    override fun accept(it: Responde<Charts>?) {
                        view.dismissDialog()
                        if (Const.SUCCESS == it?.code) {
                            // Only the exact DELETE value removes the row; e.g. type "1" leads to
                            // update(position, user). The parsed Charts body is not used.
                            if (type==DELETE){
                                view.delete(position)
                            }else{
                                view.update(position,user)
                            }
                        } else {
                            view.toast(it?.msg ?: "修改失败")
                        }
                    }
                }, object : Consumer<Throwable> {
                    // Errors close the dialog and show the message, leaving the row unchanged in
                    // the view.
                    override fun accept(t: Throwable?) {
                        view.dismissDialog()
                        view.toast(t?.message ?: "修改失败")
                    }
                })
    }
}
