/*
 * Settings screen that shows the logged-in account, sends taps on its rows to other screens, and
 * runs a bracelet-binding flow through BindPresenter. The presenter reports back through the
 * BindView methods. showDialogWith opens either a confirm dialog that leads to SelectDialog or the
 * shared search dialog, while timeOut and dismiss act on that same search dialog. The presenter
 * and the search dialog are created lazily and reused for the life of the activity, and onDestroy
 * cancels any bind still pending. Both a successful bind and a confirmed logout clear the login,
 * open LoginActivity and clear the activity stack.
 */
package com.branora.bfydapp.ui.setting

import android.view.View
import com.branora.bfydapp.R
import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.dialog.AlertDialog
import com.branora.bfydapp.dialog.SearchDialog
import com.branora.bfydapp.dialog.SelectDialog
import com.branora.bfydapp.present.BindPresenter
import com.branora.bfydapp.present.BindView
import com.branora.bfydapp.ui.LoginActivity
import com.branora.comm.ActivityUtils
import com.branora.comm.BaseActivity
import com.branora.comm.view.ItemView
import com.branora.util.AnkoInternals
import com.branora.util.App
import kotterknife.bindView

class SettingActivity :BaseActivity(), BindView {
    /**
     * Row found lazily by view id; initView puts the account of App.loginUser into its detail
     * text.
     */
    val mSettingAccount by bindView<ItemView>(R.id.setting_account)

    override val layout: Int = R.layout.activity_setting
    val bindPresent by lazy {
        // Created on first use, with this activity as the BindView that receives the presenter's
        // callbacks.
        BindPresenter(this)
    }

    override fun initView() {
        toolbar?.setBack()
        toolbar?.titleText()?.text = "系统设置"
        mSettingAccount.setDetailText(App.loginUser.faccount)
    }

    /**
     * One SearchDialog is reused for every bind attempt, so showDialogWith, timeOut and dismiss
     * all act on the same instance.
     */
    private val bleDialog by  lazy {
        SearchDialog(this).apply {
             // The search button sends another bind request; any other click cancels the pending
             // request and closes the dialog.
             setOnClickListener { v->
                 if(v.id==R.id.btn_search){
                     bindPresent.q2Bind()
                 }else{
                     bindPresent.q2Cancel()
                     dismiss()
                 }
             }
        }
    }

    /**
     * Dialog types other than these two are ignored.
     */
    override fun showDialogWith(type: Int) {
        if(type==Const.DialogType.type_select_bind){
            bindTypeDialog()
        }else if(type==Const.DialogType.type_bind){
            // The reused dialog is reset to its bind style and searching state before each show.
            bleDialog.bindStyle()
            bleDialog.searching()
            bleDialog.show()
        }
    }

    /**
     * Stops the shared search dialog whatever type is passed.
     */
    override fun timeOut(type: Int) {
        bleDialog.stop()
    }

    override fun dismiss(type: Int) {
        bleDialog.dismiss()
    }

    /**
     * The dialog cannot be cancelled, so the login is dropped before LoginActivity starts. A
     * failed bind shows nothing here.
     */
    override fun onBind(success: Boolean) {
        if (!success) return
        AlertDialog(this).builder().setMsg("绑定成功,请重新登录")
                .setCancelable(false)
                .setNegativeButton("确定"){
                    App.exitLogin()
                    AnkoInternals.internalStartActivity(this, LoginActivity::class.java, arrayOf())
                    ActivityUtils.clear()
                }.show()
    }


    /**
     * "绑定" opens a SelectDialog whose search callback starts a bind through q2Bind; "取消" only
     * closes the dialog.
     */
    private fun bindTypeDialog() {
        AlertDialog(context()).builder()
                .setNegativeButton("绑定") {
                    SelectDialog(this).apply {
                        onListener = object : SelectDialog.OnSearchListener {
                            override fun search() = bindPresent.q2Bind()
                        }
                        show()
                    }
                }
                .setPositiveButton("取消") {

                }.setMsg("此功能需要绑定运动手环后使用~是否绑定手环?")
                .show()
    }

   /**
    * Sends each tap to a screen by view id; ids not listed here do nothing.
    */
   fun onClick(view: View) {
       when (view.id) {
            R.id.setting_account -> {
                AnkoInternals.internalStartActivity(this, PersonalActivity::class.java, arrayOf())
            }
            R.id.setting_device -> {
                // The device row does nothing until a device is bound.
                if (bindPresent.isBind()) {
                    // device type 2 opens the xinyi device screen
                    if (bindPresent.deviceType() == 2) {
                        AnkoInternals.internalStartActivity(this, com.branora.bfydapp.ui.xinyi.DeviceActivity::class.java, arrayOf())
                    } else {
                        AnkoInternals.internalStartActivity(this, DeviceActivity::class.java, arrayOf())
                    }
                }
            }
            R.id.setting_password -> {
                AnkoInternals.internalStartActivity(this, ModifyPwdActivity::class.java, arrayOf())
            }
            R.id.setting_about -> {
                AnkoInternals.internalStartActivity(this, AboutActivity::class.java, arrayOf())
            }
            R.id.info_logout -> {
                // Confirming clears the login, opens LoginActivity and clears the activity stack,
                // in the same order as after a bind.
                AlertDialog(this).builder()
                        .setMsg("是否要退出登录?")
                        .setPositiveButton("") {
                            App.exitLogin()
                            AnkoInternals.internalStartActivity(this, LoginActivity::class.java, arrayOf())
                            ActivityUtils.clear()
                        }
                        .setNegativeButton("", null).show()
            }
        }
    }

    /**
     * Cancels any bind request still pending when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        bindPresent.q2Cancel()
    }
}
