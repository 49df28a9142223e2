/*
 * Shows one switch for incoming-call barring on the current equipment. onCreate loads its config
 * through DeviceSetPresenter, onQ3Device sets the switch, and each user toggle is sent through
 * callBarring().
 */
package com.branora.bfydapp.ui.xinyi

import android.os.Bundle

import com.branora.bfydapp.R
import com.branora.comm.BaseActivity
import com.branora.comm.view.SwitchButton
import com.branora.util.App

import kotterknife.bindView

class CallBarringActivity : BaseActivity(), DeviceSetView {
    override val layout = R.layout.activity_call_barring
    val sbBarring by bindView<SwitchButton>(R.id.sb_call_barring)
    val devicePresenter by lazy {
        DeviceSetPresenter(this)
    }

    override fun initView() {
        super.initView()
        toolbar?.setBack()
        title = "呼入限制"
    }

    override fun initListener() {
        super.initListener()
        sbBarring.setOnSwitchStateChangeListener {
            devicePresenter.callBarring(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLoad()
        devicePresenter.device(App.equipment.fid)
    }

    override fun onQ3Device(device: Config) {
        // The switch is on only when fcallin is exactly "0". Null or any other value shows it off.
        sbBarring.setOn("0" == device.fcallin)
    }

    override fun onResult(success: Boolean, barring: Any?) {
        // On failure the switch is flipped back to undo the user's toggle.
        if (!success) sbBarring.setOn(!sbBarring.isOn, true)
    }
}
