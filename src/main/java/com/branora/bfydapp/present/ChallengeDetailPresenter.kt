/*
 * Sends challenge requests and reports the results to a ChallengeDetailView. Each call formats an
 * action into Const.task, posts it to Const.API_URL on the io scheduler and parses the reply. It
 * then switches to the Android main thread, so the view callbacks run there. A Const.SUCCESS code
 * calls the matching view method, while any other code or a stream error shows a toast.
 */
package com.branora.bfydapp.present

import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.ui.sports.CreateActivity
import com.branora.bfydapp.ui.sports.bean.Challenge
import com.branora.comm.util.KeyMap
import com.branora.library.comm.OkHttp
import com.branora.util.App
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ChallengeDetailPresenter(private val view: ChallengeDetailView) {

    fun createChallenge(bean: CreateActivity.Bean) {
        val task = String.format(Const.task, Const.CREATE_CHALLENGE)
        // The bean's fields are merged into the same map after the action key.
        val body = KeyMap.instance().put("action", task)
            .addMap(bean).builder()
        OkHttp.post(Const.API_URL, task, body)
            .subscribeOn(Schedulers.io())
            .map(BeanParse(Any::class.java))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The body is parsed as Any, so only the code and msg are used here.
                if ( Const.SUCCESS == it.code ) {
                    view.createChallenge()
                } else {
                    view.toast(it.msg?: "请求出错了")
                }
            }, {
                view.toast(it.message?: "请求出错了")
            })
    }

    /**
     * 查看挑战详情
     */
    fun challengeDetail(action: Int, fsid: String) {
        // Shown before the request; both the success and the error branch dismiss it, so it does
        // not stay up.
        view.showDialog("请求中...")
        val task = String.format(Const.task,action)
        val body = KeyMap.instance().put("action", task)
            .put("userId", App.loginUser.fid)
            .put("fsid", fsid)
            .builder()
        OkHttp.post(Const.API_URL, task, body)
            .subscribeOn(Schedulers.io())
            .map(ArrayParse(Challenge::class.java))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view.dismissDialog()
                if ( Const.SUCCESS == it.code ) {
                    view.challengeDetail(it.body!!)
                } else {
                    view.toast(it.msg?: "请求出错了")
                }
            }, {
                view.dismissDialog()
                view.toast(it.message?: "请求出错了")
            })
    }
}
