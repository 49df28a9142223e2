/*
 * Receives the sleep records a presenter has loaded, alongside the MotionView callbacks.
 */
package com.branora.bfydapp.ui.main.model

import com.branora.bfydapp.bean.Sleep

interface SleepView:MotionView {
	fun onSleepList(list: List<Sleep>)
}
