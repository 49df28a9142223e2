/*
 * Screen callbacks for alarm list, update and delete results; only onUpdate must be implemented.
 */
package com.branora.bfydapp.ui.xinyi.alarm

import com.branora.library.mvp.IView
import org.xutils.ex.DbException

interface AlarmView : IView {
	@Throws(DbException::class)
	fun onAlarms(alarms: List<Alarm>) {}
	fun onUpdate(position: Int, alarm: Alarm)
	fun onDelete(position: Int) {}
}
