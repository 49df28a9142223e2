/*
 * Handles login and the saved login settings kept in Property. login hashes the password with MD5
 * into a KeyMap body, and request posts it with a 20-second timeout and parses a User. On success
 * the auto-login flag, account and password are stored, App.loginUser is set, and the view is sent
 * to nickname setup when the nickname is empty, or to the main screen otherwise. A failure code or
 * any error sends the view back to the login screen with a toast. savedUser reads the stored
 * account and password back.
 */
package com.branora.bfydapp.present

import android.text.TextUtils
import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.bean.User
import com.branora.bfydapp.model.Property
import com.branora.bfydapp.model.Responde
import com.branora.comm.util.KeyMap
import com.branora.library.comm.OkHttp
import com.branora.util.App
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.xutils.common.util.MD5
import java.util.concurrent.TimeUnit

/**
 * 登录功能实现
 */
class LoginPresenter(private val view: LoginView) {

    /**
     * 是否第一次安装
     *
     * @return true：安装未运行
     */
    val isFirstRun: Boolean
        get() = Property.isFirstRun

    /**
     * 是否自动登录
     *
     * @return true：自动登录
     */
    val isAutoLogin: Boolean
        get() = Property.isAuto

    /**
     * 执行第一次安装流程中配置信息初始化
     */
    fun firstRun() {
        Property.isFirstRun = false
    }

    /**
     * 发起登录请求，进入应用
     *
     * @param account  用户账户
     * @param password 用户密码
     * @param isSave   是否保存用户名密码
     */
    fun login(account: String, password: String, isSave: Boolean) {
        val action = String.format(Const.task, Const.LOGIN)

        // Only the MD5 hash goes into the request; the password as typed is passed on separately
        // so it can be stored after a successful login.
        val body=KeyMap.instance()
                .put("action", action)
                .put("mobile", account)
                .put("password", MD5.md5(password))
                .builder()
        request(action,body,isSave,account, password)
    }

    private fun request(action:String,body:String,isSave: Boolean,account: String, password: String){
        // The timeout sits after parsing, so with no parsed reply within 20 seconds the error
        // consumer runs and the user goes back to the login screen.
        OkHttp.post(Const.API_URL,action,body)
                .subscribeOn(Schedulers.io())
                .map(BeanParse(User::class.java))
                .timeout(20, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Responde<User>> {
                    override fun accept(t: Responde<User>) {
                        view.dismissDialog()
                        if (Const.SUCCESS == t.code) {
                            //保存账号信息
                            Property.isAuto = isSave
                            // The account is stored on every successful login, even when isSave is
                            // false; only the password depends on the flag.
                            Property.account = account
                            // When isSave is false an empty string replaces any password saved
                            // before, so savedUser returns an empty password.
                            Property.password = if (isSave) password else ""
                            //存储用户
                            App.loginUser=t.body!!
                            // A null or empty fnickname means the profile is unfinished, so setup
                            // is shown before the main screen.
                            if (TextUtils.isEmpty(App.loginUser.fnickname)) {
                                view.toSetUI()
                            } else {
                                view.toMainUI()
                            }

                        } else {
                            view.toLoginUI()
                            view.toast(t.msg)
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        view.dismissDialog()
                        t.printStackTrace()

                        view.toLoginUI()
                        view.toast(t.message?:"出错了")
                    }
                })
    }

    /**
     * 获取保存的账号信息
     *
     * @return 用户信息
     */
    fun savedUser(): User? {
        // Never returns null despite the nullable type; each call builds a new User from the
        // stored values, which may be empty.
        val user = User()
        user.faccount=Property.account
        user.fpassword=Property.password
        return user
    }


}
