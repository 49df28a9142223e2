/*
 * Binds a device to the account from a code read either by the scanner or by the manual input
 * dialog, and both routes end in request(). request() checks the text before BindPresenter sends
 * it. The result comes back through onBind(): success forces a fresh login, while failure calls
 * restart().
 */
package com.branora.bfydapp.ui.xinyi

import android.view.View
import com.branora.bfydapp.dialog.AlertDialog
import com.branora.bfydapp.dialog.InputDialog
import com.branora.bfydapp.present.BindPresenter
import com.branora.bfydapp.present.BindView
import com.branora.bfydapp.ui.LoginActivity
import com.branora.comm.ActivityUtils
import com.branora.comm.ScannerActivity
import com.branora.comm.util.Toast
import com.branora.util.AnkoInternals
import com.branora.util.App

class BindActivity : ScannerActivity(), BindView {
    /**
     * Created on first use, so the presenter exists only once a bind is attempted.
     */
    val bindPresenter: BindPresenter by lazy {
        BindPresenter(this)
    }

    override fun init() {
        super.init()
        toolbar?.setBack()
        toolbar?.mTitleText?.text = "绑定手表"
        toolbar?.rightText()?.text = "手动输入"
        toolbar?.right()?.setOnClickListener {
            val dialog = InputDialog(this)
            dialog.onClickListener = View.OnClickListener {
                // Typed text goes through the same request() check as a scanned code.
                request(dialog.edtImei.text.toString())
            }
            dialog.initListener()
            dialog.show()
        }
    }

    /**
     * The whole string must be 14 to 16 digits. A 15-digit code passes, while 13 digits or a
     * trailing space fails and triggers the toast and restart().
     */
    override fun request(resultString: String) {
        //校验结果是否为imei号
        if (!Regex("^\\d{14,16}\$").matches(resultString)) {
            toast("请扫描设设备的二维码")
            restart()
        } else {
            //发送绑定请求
            bindPresenter.bind("", resultString)
        }
    }

    override fun toast(msg: String, duration: Int) {
        Toast.toast(this, msg, duration)
    }

    override fun onBind(success: Boolean) {
        if (success) {
            toast("绑定成功")
            // The dialog can't be cancelled, so the user leaves only through the button, which
            // logs out, opens LoginActivity and then calls ActivityUtils.clear().
            AlertDialog(this).builder().setMsg("绑定成功,请重新登录")
                    .setCancelable(false)
                    .setNegativeButton("确定") {
                        //退出登录
                        App.exitLogin()
                        //重新登录
                        AnkoInternals.internalStartActivity(this@BindActivity, LoginActivity::class.java, arrayOf())
                        ActivityUtils.clear()
                    }
                    .show()
        } else {
            restart()
        }
    }
}
