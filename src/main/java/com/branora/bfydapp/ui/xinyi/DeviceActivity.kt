/*
 * Shows the current equipment's battery level and lets the user unbind it. onCreate requests the
 * device through Q3DeviceInfoPresenter, and the reply arrives in onQ3Device. onClick asks for
 * confirmation before unbind is called. onUnbind opens LoginActivity, then finishes activities
 * taken from ActivityStack until it is empty.
 */
package com.branora.bfydapp.ui.xinyi

import android.os.Bundle
import android.view.View

import com.branora.bfydapp.R
import com.branora.bfydapp.dialog.AlertDialog
import com.branora.bfydapp.present.DeviceInfoView
import com.branora.bfydapp.present.device.Q3DeviceInfoPresenter
import com.branora.bfydapp.ui.LoginActivity
import com.branora.bfydapp.widget.BatteryIcon
import com.branora.comm.BaseActivity
import com.branora.comm.util.ActivityStack
import com.branora.library.comm.ValueFormat
import com.branora.util.AnkoInternals
import com.branora.util.App

import kotterknife.bindView

class DeviceActivity : BaseActivity(), DeviceInfoView {
    override val layout: Int = R.layout.activity_device3
    val batteryIcon by bindView<BatteryIcon>(R.id.biBattery)
    val devicePresenter: Q3DeviceInfoPresenter by lazy {
        Q3DeviceInfoPresenter(this)
    }

    override fun initView() {
        super.initView()
        toolbar?.setBack()
        title = "我的设备"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The icon starts at 0 until onQ3Device supplies the real level.
        batteryIcon.setProgress(0)
        showLoad()
        devicePresenter.device(App.equipment.fid)
    }

    override fun onQ3Device(device: Config) {
        // fpower is held as a string, so a value such as "80" is converted to 80 before it is
        // shown.
        batteryIcon.setProgress(ValueFormat.toInt(device.fpower))
    }

    fun onClick(v: View) {
        AlertDialog(context()).builder().setMsg("是否要解除绑定?")
                .setNegativeButton("确定") {
                    devicePresenter.unbind(App.equipment.fid)
                }.setPositiveButton("取消", null).show()
    }

    override fun onUnbind() {
        // LoginActivity is started before the stack is emptied.
        AnkoInternals.internalStartActivity(this, LoginActivity::class.java, arrayOf())
        // Each pass removes the entry at index 0 and finishes it, until the stack is empty.
        while (ActivityStack.get().size != 0 && ActivityStack.get().size > 0) {
            ActivityStack.get().removeAt(0).finish()
        }
    }
}
