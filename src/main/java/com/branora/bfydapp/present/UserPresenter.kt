/*
 * Drives the account screens: sending SMS verification codes, registering, resetting and changing
 * passwords, and the code-resend countdown. Each request method shows a dialog, builds a form body
 * around an action string made from Const.task, and posts it on the IO scheduler. The reply is
 * parsed with BeanParse and handled on the main thread, where the dialog is always dismissed
 * before any toast. A code equal to Const.SUCCESS counts as success; any other code or an error
 * shows the server message or a fallback text. A successful verify starts countdown, whose
 * subscription stays in timer until stopCountDown disposes it.
 */
package com.branora.bfydapp.present

import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.model.Property
import com.branora.bfydapp.model.Responde
import com.branora.comm.util.KeyMap
import com.branora.library.comm.OkHttp
import com.branora.library.mvp.IView
import com.branora.util.App

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.xutils.common.util.MD5

class UserPresenter(private val view: UserView) {

    /**
     * Values for the type argument of verify, matching its documented 1 and 2.
     */
    companion object {
        val REGISTER = "1"
        val FIND_PWD = "2"
    }

    /**
     * Holds the running countdown subscription so stopCountDown can cancel it; null until
     * countdown first runs.
     */
    private var timer: Disposable? = null

    /**
     * 验证手机号码
     * @param phoneNumber 手机号码
     * @param type 1-注册；2-找回密码；
     */
    fun verify(phoneNumber: String, type: String) {
        view.showDialog("请求中..")
        // The formatted action goes both into the body and as the second argument of OkHttp.post.
        val action = String.format(Const.task, Const.VERIFY)
        val body = KeyMap.instance()
            .put("action", action)
            .put("mobile", phoneNumber)
            .put("type", type)
            .builder()
        // subscribeOn moves the network call off the main thread, and observeOn brings the result
        // back so the view callbacks run on the UI thread.
        OkHttp.post(Const.API_URL, action, body)
            .subscribeOn(Schedulers.io())
            .map(BeanParse<Any>(Any::class.java))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t: Responde<Any>? ->
                view.dismissDialog()
                // The response is nullable, so a null result falls to the else branch and toasts.
                if (Const.SUCCESS == t?.code) {
                    // Only a successful send starts the resend timer, using the default of 90
                    // seconds.
                    countdown()
                } else {
                    view.toast(t?.msg ?: "")
                }
            }, { e: Throwable ->
                view.dismissDialog()
                view.toast(e.message ?: "")
            })
    }

    /**
     * 找回密码
     * @param account 注册的账户
     * @param password 密码
     * @param verify 短信验证码
     */
    fun findPassword(account: String, password: String, verify: String) {
        view.showDialog("请求中..")
        val action = String.format(Const.task, Const.FIND_PASSWORD)
        val body = KeyMap.instance().put("action", action)
            .put("mobile", account)
            .put("password", MD5.md5(password))
            .put("verify", verify)
            .builder()
        OkHttp.post(Const.API_URL, action, body).subscribeOn(Schedulers.io())
            .map(BeanParse<Any>(Any::class.java)).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t: Responde<Any>? ->
                view.dismissDialog()
                if (Const.SUCCESS == t?.code) {
                    view.toast("密码修改成功")
                    // 保存账户信息
                    Property.account = account
                    // The saved password is cleared and automatic login turned off before
                    // returning to the login screen.
                    Property.password = ""
                    Property.isAuto = false
                    view.toLoginUI()
                } else {
                    view.toast(t?.msg ?: "找回密码失败")
                }
            }, { e: Throwable? ->
                view.dismissDialog()
                view.toast(e?.message ?: "找回密码失败")
            })
    }

    /**
     * 注册
     * @param phoneNumber 手机号码
     * @param password 密码
     * @param verify 短信验证码
     */
    fun register(phoneNumber: String, password: String, verify: String) {
        view.showDialog("请求中..")
        val action = String.format(Const.task, Const.REGISTER)
        val body = KeyMap.instance().put("action", action)
            .put("mobile", phoneNumber)
            .put("password", MD5.md5(password))
            .put("verify", verify)
            .builder()
        OkHttp.post(Const.API_URL, action, body).subscribeOn(Schedulers.io())
            .map(BeanParse<Any>(Any::class.java)).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t: Responde<Any>? ->
                view.dismissDialog()
                if (Const.SUCCESS == t?.code) {
                    view.toast("注册成功")
                    // 保存账户信息
                    Property.account = phoneNumber
                    Property.password = password
                    // Unlike the two password-change flows, a successful registration leaves
                    // isAuto set to true.
                    Property.isAuto = true
                    view.toLoginUI()
                } else {
                    view.toast(t?.msg ?: "注册失败")
                }
            }, { e: Throwable? ->
                view.dismissDialog()
                view.toast(e?.message ?: "注册失败")
            })
    }

    /**
     * 修改密码
     * @param oldPwd 原始密码
     * @param newPwd 新密码
     */
    fun modifyPassword(oldPwd: String, newPwd: String) {
        view.showDialog("请求中..")
        val action = String.format(Const.task, Const.EDT_PASSWORD)
        val body = KeyMap.instance().put("action", action)
            .put("userId", App.loginUser.fid)
            .put("opassword", MD5.md5(oldPwd))
            .put("npassword", MD5.md5(newPwd))
            .builder()
        OkHttp.post(Const.API_URL, action, body).subscribeOn(Schedulers.io())
            .map(BeanParse<Any>(Any::class.java)).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t: Responde<Any>? ->
                view.dismissDialog()
                if (Const.SUCCESS == t?.code) {
                    view.toast("密码修改成功")
                    // Only the password and the auto-login flag are reset; the saved account is
                    // kept.
                    Property.password = ""
                    Property.isAuto = false
                    view.toLoginUI()
                } else {
                    view.toast(t?.msg ?: "密码修改失败")
                }
            }, { e: Throwable? ->
                view.dismissDialog()
                view.toast(e?.message ?: "密码修改失败")
            })
    }

    /**
     * 倒计时获取验证码
     * @param duration 倒计时间
     */
    fun countdown(duration: Long = 90) {
        // interval emits 0, 1, 2 and so on, starting at once and then once a second;
        // take(duration) stops after duration items, so with 90 the view receives 90, 89 … 1, and
        // completion then calls stopCountDown.
        timer =
            Observable.interval(0, 1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Runs on subscription, before the first tick reaches countDown.
                    view.startCountDown()
                }.take(duration).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.countDown(duration - it)
                }, { e: Throwable ->
                    stopCountDown()
                }, { stopCountDown() })
    }

    /**
     * 停止
     */
    fun stopCountDown() {
        view.stopCountDown()
        // After a normal completion the subscription may already be disposed, hence the check;
        // when countdown never ran, only the view is updated.
        timer?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }
}
