/*
 * Notification settings screen. Each of its three switches mirrors one flag on Property: notify,
 * sound or vibration. Each switch starts from the flag's current value and writes every later
 * toggle straight back to that flag.
 */
package com.branora.bfydapp.ui.message

import android.os.Bundle

import com.branora.bfydapp.R
import com.branora.bfydapp.model.Property
import com.branora.comm.BaseActivity
import com.branora.comm.view.SwitchButton

import kotterknife.bindView

class NotificationActivity : BaseActivity() {
    override val layout = R.layout.activity_notification
    val sbNotify by bindView<SwitchButton>(R.id.sb_notify)
    val sbVoice by bindView<SwitchButton>(R.id.sb_voice)
    val sbVibration by bindView<SwitchButton>(R.id.sb_var)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar?.setBack()
        toolbar?.setTitleText("通知设置")
        sbNotify.setOn(Property.notify)
        // The listener is attached only after setOn, so setting the initial state here cannot
        // trigger it. Only later changes reach Property.
        sbNotify.setOnSwitchStateChangeListener {
            Property.notify = it
        }
        sbVoice.setOn(Property.sound)
        sbVoice.setOnSwitchStateChangeListener {
            Property.sound = it
        }

        sbVibration.setOn(Property.vibration)
        sbVibration.setOnSwitchStateChangeListener {
            Property.vibration = it
        }
    }
}
