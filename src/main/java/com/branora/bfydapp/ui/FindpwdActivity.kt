/*
 * Handles password recovery with an account, a new password and a verification code. One button
 * asks UserPresenter for a code, and btn_find submits all three values. The presenter then calls
 * back into the countdown methods to lock and unlock the code button. It calls toLoginUI to close
 * the screen.
 */
package com.branora.bfydapp.ui

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.branora.bfydapp.R
import com.branora.bfydapp.present.UserPresenter
import com.branora.bfydapp.present.UserView
import com.branora.comm.BaseActivity
import com.branora.util.value
import kotterknife.bindView

class FindpwdActivity : BaseActivity(), UserView {

    private val edtAccount: EditText by bindView(R.id.edt_account)
    private val edtPassword: EditText by bindView(R.id.edt_password)
    private val edtVerify: EditText by bindView(R.id.edt_verify)
    private val btnVerify: TextView by bindView(R.id.btn_verify)
    private val findPresent: UserPresenter by lazy { UserPresenter(this) }
    override val layout: Int
        get() = R.layout.activity_findpassword

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar?.setBack()
        toolbar?.titleText()?.setText("找回密码")
    }

    fun onClick(view: View) {
        // This check runs before the button is identified, so an empty account blocks both
        // requesting a code and submitting the reset.
        if (edtAccount.value.isEmpty()) {
            toast("请输入手机号码")
            return
        }
        // Any view id other than btn_find falls to the else branch and requests a code.
        if (view.id == R.id.btn_find) {
            if (edtPassword.value.isEmpty()) {
                toast("请输入密码")
                return
            }
            if (edtVerify.value.isEmpty()) {
                toast("请输入验证码")
                return
            }
            findPresent.findPassword(
                edtAccount.value,
                edtPassword.value,
                edtVerify.value
            )
        } else {
            // Passes the UserPresenter.FIND_PWD constant as verify's second argument.
            findPresent.verify(edtAccount.value, UserPresenter.FIND_PWD)
        }
    }

    /**
     * The button stays disabled for the whole countdown. stopCountDown re-enables it and restores
     * its label and background.
     */
    override fun startCountDown() {
        btnVerify.isEnabled = false
        btnVerify.setBackgroundResource(R.drawable.btn_verify_selector)
    }

    override fun countDown(second: Long) {
        // Shows the remaining seconds, so 60 is displayed as "60 秒".
        btnVerify.text = "$second" + " 秒"
    }

    override fun stopCountDown() {
        btnVerify.isEnabled = true
        btnVerify.text = "获取"
        btnVerify.setBackgroundResource(R.drawable.btn_login_selector)
    }

    override fun toLoginUI() {
        // Closes this activity.
        this@FindpwdActivity.finish()
    }
}
