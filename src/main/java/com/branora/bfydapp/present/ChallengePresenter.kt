/*
 * Loads a user's CarryOut records and feeds them to an ArrayView. The reply code picks the
 * callback: success delivers the list, "-3" means no data, and anything else shows a toast.
 * onComplete runs first on every path.
 */
package com.branora.bfydapp.present

import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.ui.sports.bean.CarryOut
import com.branora.comm.util.KeyMap
import com.branora.library.comm.OkHttp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ChallengePresenter(private val view: ArrayView<CarryOut>) {

    fun challenge(action: Int, userId: String, start: Int) {
        val task = String.format(Const.task, action)
        // The start argument is sent as a string under maxId.
        val body = KeyMap.instance().put("action", task)
            .put("userId", userId)
            .put("maxId", start.toString())
            .builder()
        OkHttp.post(Const.API_URL, task, body)
            .subscribeOn(Schedulers.io())
            .map(ArrayParse(CarryOut::class.java))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view.onComplete()
                if (Const.SUCCESS == it.code) {
                    view.onList(it.body!!)
                } else if ("-3" == it.code) {
                    // A "-3" on the first request (start 0) means there is nothing at all, so
                    // onEmpty is called. With start 20 it means the list ran out, so noMore is
                    // called.
                    if (start == 0) view.onEmpty() else view.noMore()
                } else {
                    view.toast(it.msg ?: "请求出错了")
                }
            }, {
                view.onComplete()
                view.toast(it.message ?: "请求出错了")
            })
    }
}
