/*
 * Collects a phone number, password and verification code, checks them on the screen and passes
 * them to UserPresenter, which receives this activity as its UserView. One click listener serves
 * the agreement link, the register button and the code button. The code button asks the presenter
 * for a code, and the countdown callbacks lock the button, show the remaining seconds and unlock
 * it again. toLoginUI opens LoginActivity and closes this screen, and onDestroy stops the
 * presenter's countdown first.
 */
package com.branora.bfydapp.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.branora.bfydapp.R
import com.branora.bfydapp.present.UserPresenter
import com.branora.bfydapp.present.UserView
import com.branora.bfydapp.ui.setting.ProtocolActivity
import com.branora.comm.BaseActivity
import com.branora.util.AnkoInternals
import com.branora.util.getValue
import kotterknife.bindView

class RegisterActivity : BaseActivity(), UserView {


    private val edtAccount by bindView<EditText>(R.id.edt_account)
    private val edtPassword by bindView<EditText>(R.id.edt_password)
    private val edtVerify by bindView<EditText>(R.id.edt_verify)
    private val ckReadAgree by bindView<CheckBox>(R.id.ck_read_agree)
    private val btnVerify by bindView<TextView>(R.id.btn_verify)
    override val layout: Int = R.layout.activity_register

    /**
     * Created lazily on first use, with this activity passed in as the view that receives the
     * presenter's callbacks.
     */
    private val userPresent: UserPresenter by lazy { UserPresenter(this) }

    private fun getPhoneNumber(): String {
        return edtAccount.getValue()
    }

    private fun getPassword(): String {
        return edtPassword.getValue()
    }

    private fun getVerify(): String {
        return edtVerify.getValue()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar?.setBack()
        toolbar?.titleText()?.text = "注册"
        // The listener is registered together with three ids: the agreement link, the register
        // button and the code button.
        setViewClick(object : View.OnClickListener {

            override fun onClick(view: View) {
                // Every registered click but the agreement link is rejected while the phone field
                // is empty.
                if (view.id != R.id.txt_agree_url && TextUtils.isEmpty(getPhoneNumber())) {
                    toast("请输入手机号码")
                } else when (view.id) {
                    // Only the phone number is sent, tagged with UserPresenter.REGISTER.
                    R.id.btn_verify -> userPresent.verify(getPhoneNumber(), UserPresenter.REGISTER)
                    R.id.txt_agree_url -> AnkoInternals.internalStartActivity(this@RegisterActivity, ProtocolActivity::class.java, arrayOf())
                    else -> {
                        if (getPassword().isEmpty()) {
                            toast("请输入密码")
                        } else {
                            if (getVerify().isEmpty()) {
                                toast("请输入验证码")
                            } else {
                                if (!ckReadAgree.isChecked) {
                                    toast("你还未同意用户协议")
                                } else {
                                    userPresent.register(getPhoneNumber(), getPassword(), getVerify())
                                }
                            }
                        }
                    }
                }
            }
        }, R.id.txt_agree_url, R.id.btn_register, R.id.btn_verify)

    }


    /**
     * Disabling the button stops a second code request until stopCountDown re-enables it.
     */
    override fun startCountDown() {
        btnVerify.isEnabled = false
        btnVerify.setBackgroundResource(R.drawable.btn_verify_selector)
    }

    override fun countDown(second: Long) {
        // Shows the remaining seconds on the disabled button, so 60 becomes "60 秒".
        btnVerify.text = "$second 秒"
    }

    override fun stopCountDown() {
        // Unlocks code requests again and restores the label and the normal background.
        btnVerify.isEnabled = true
        btnVerify.text = "获取"
        btnVerify.setBackgroundResource(R.drawable.btn_login_selector)
    }

    override fun toLoginUI() {
        // Passes isRegister = true to LoginActivity. finish removes this screen so Back does not
        // return to it.
        AnkoInternals.internalStartActivity(this, LoginActivity::class.java, arrayOf("isRegister" to true))
        finish()
    }

    override fun onDestroy() {
        // Stops the presenter's countdown before teardown, so it does not keep updating views of a
        // destroyed activity.
        userPresent.stopCountDown()
        super.onDestroy()
    }
}
