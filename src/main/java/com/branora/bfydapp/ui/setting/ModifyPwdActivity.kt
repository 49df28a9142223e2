/*
 * Screen for changing the password: the user types the old password, a new one and a confirmation,
 * and the toolbar's right button runs save(). save() checks the fields and, only if all checks
 * pass, hands the old and new values to UserPresenter.modifyPassword.
 */
package com.branora.bfydapp.ui.setting

import android.widget.EditText

import com.branora.bfydapp.R
import com.branora.bfydapp.present.UserPresenter
import com.branora.bfydapp.present.UserView
import com.branora.bfydapp.ui.LoginActivity
import com.branora.comm.BaseActivity
import com.branora.comm.util.ActivityStack
import com.branora.util.AnkoInternals
import com.branora.util.App
import com.branora.util.getValue

import kotterknife.bindView

/**
 * 类描述：修改密码
 */

class ModifyPwdActivity : BaseActivity(), UserView{
    val edtOldPwd : EditText by bindView(R.id.edt_old_pwd)
    val edtNewPwd : EditText by bindView(R.id.edt_new_pwd)
    val edtSureNewPwd : EditText by bindView(R.id.edt_sure_new_pwd)
    override val layout = R.layout.activity_modify_pwd
    fun getOldPwd() = edtOldPwd.getValue()
    fun getNewPwd() = edtNewPwd.getValue()
    fun getSurePwd() = edtSureNewPwd.getValue()

    /**
     * Built on first use, with this activity as its view.
     */
    private val userPresent by lazy { UserPresenter(this)}

    override fun initView() {
        toolbar?.setBack()
        toolbar?.setTitleText("修改密码")
        toolbar?.rightText()?.text = "保存"
        toolbar?.right()?.setOnClickListener { save() }
    }
    override fun toLoginUI() {
        // Opens the login screen, then clears the activity stack, then calls App.exitLogin.
        AnkoInternals.internalStartActivity(this, LoginActivity::class.java, arrayOf())
        ActivityStack.clear()
        App.exitLogin()
    }
    /**
     * Checks run in order, and the first one that fails shows a toast and stops; e.g. old "a", new
     * "b", confirm "c" gives the mismatch message.
     */
    fun save(){
        if (getOldPwd().isEmpty()) {
            toast("请输入旧密码")
        }
        else if (getNewPwd().isEmpty()){
            toast("请输入新密码")
        }
        else if (getNewPwd() != getSurePwd()){
            toast("两次输入的密码不一致")
        }else{
            userPresent.modifyPassword(getOldPwd(),getNewPwd())
        }
    }

}
