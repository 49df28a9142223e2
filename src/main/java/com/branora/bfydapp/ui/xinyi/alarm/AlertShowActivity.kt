/*
 * Shows a fired alarm from the "alarm" extra: its time, type label and message. It vibrates until
 * onClick stops the vibration and closes the screen.
 */
package com.branora.bfydapp.ui.xinyi.alarm

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.branora.bfydapp.R
import com.branora.comm.BaseActivity

class AlertShowActivity : BaseActivity() {
	override val layout: Int = R.layout.activity_alarmshow
	val tvTime: TextView  by lazy { findViewById<TextView>(R.id.tv_time) }
	val tvType: TextView  by lazy { findViewById<TextView>(R.id.tv_notify_type) }
	val tvMsg: TextView  by lazy { findViewById<TextView>(R.id.tv_notify_msg) }
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		val alarm = intent.getParcelableExtra<Alarm>("alarm")

		tvTime.text = "${alarm.fhour}:${alarm.fmin}"
		tvType.text = AlarmUtil.notifyType(alarm.ftype!!)
		tvMsg.text = AlarmUtil.notifyMsg[alarm.ftype?.toInt() ?: 0]
		// Five minutes at the default 1000 ms interval; the pattern keeps repeating until
		// cancelVibrate.
		AlarmUtil.vibrate(5 * 60 * 1000)//5分钟
	}


	fun onClick(v: View?) {
		AlarmUtil.cancelVibrate()
		finish()
	}
}
