/*
 * Login screen that prefills account, password and the remember box from LoginPresenter's saved
 * state, validates the input and passes it to LoginPresenter.login. Arriving with the isRegister
 * flag logs in at once. The LoginView overrides replace this screen with the main or
 * profile-completion screen.
 */
package com.branora.bfydapp.ui

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.branora.bfydapp.R
import com.branora.bfydapp.present.LoginPresenter
import com.branora.bfydapp.present.LoginView
import com.branora.bfydapp.ui.main.MainActivity
import com.branora.comm.BaseActivity
import com.branora.util.AnkoInternals
import com.branora.util.getValue
import kotterknife.bindView

class LoginActivity : BaseActivity(), LoginView {

    override val layout = R.layout.activity_login

    private val edtAccount: EditText by bindView(R.id.edt_account)
    private val edtPassword: EditText by bindView(R.id.edt_password)
    private val ckRemember: CheckBox by bindView(R.id.ck_remember)
    /**
     * Backed only by the EditTexts: reads return the current text and writes replace it.
     */
    private var mobile: String
        get() = edtAccount.getValue()
        set(value) {
            edtAccount.setText(value)
        }
    private var password: String
        get() = edtPassword.getValue()
        set(value) {
            edtPassword.setText(value)
        }

    /**
     * Lazy, so the presenter is built on first use in onCreate with this activity as its view.
     */
    private val loginPresent: LoginPresenter by lazy { LoginPresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "登录"
        ckRemember.isChecked = loginPresent.isAutoLogin
        mobile = loginPresent.savedUser()?.faccount ?: ""
        password = loginPresent.savedUser()?.fpassword ?: ""
        if (intent.getBooleanExtra("isRegister", false)) { //如果是注册成功到登录
            // Unlike login(), this path skips the empty checks and sends whatever was prefilled.
            // The loading dialog ignores outside touches.
            showLoad("登录...").setCanceledOnTouchOutside(false)
            loginPresent.login(mobile, password, ckRemember.isChecked)
        }
        // One listener covers three ids. Any id other than login and forget, here txt_register,
        // opens registration.
        viewClick(View.OnClickListener {
            when (it.id) {
                R.id.btn_login -> {
                    login()
                }
                R.id.txt_forget -> {
                    AnkoInternals.internalStartActivity(this, FindpwdActivity::class.java, arrayOf())
                }
                else -> {
                    AnkoInternals.internalStartActivity(this, RegisterActivity::class.java, arrayOf())
                }
            }
        }, R.id.btn_login, R.id.txt_forget, R.id.txt_register)
    }

    /**
     * Checks the account before the password, so only the first missing field is reported. No
     * request is made unless both are non-empty.
     */
    fun login() {
        when {
            mobile.isEmpty() -> {
                toast("请输入手机号码")
                return
            }
            password.isEmpty() -> {
                toast("请输入密码")
                return
            }
            else -> {
                showLoad("登录...").setCanceledOnTouchOutside(false)
                loginPresent.login(mobile, password, ckRemember.isChecked)
            }
        }
    }

    override fun toMainUI() {
        super.toMainUI()
        AnkoInternals.internalStartActivity(this, MainActivity::class.java, arrayOf())
        this.finish()
    }

    /**
     * Unlike toMainUI, this does not call super.
     */
    override fun toSetUI() {
        AnkoInternals.internalStartActivity(this, CompleteInfoActivity::class.java, arrayOf())
        this.finish()
    }


}
