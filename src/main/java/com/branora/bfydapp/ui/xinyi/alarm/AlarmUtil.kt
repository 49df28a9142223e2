/*
 * Formats alarm fields for display and drives the vibrator. Cycles are dot-separated weekday
 * digits, 1 for Monday to 7 for Sunday, or "0" for a one-off alarm; getToDay uses the same
 * numbering so containsToday can match it.
 */
package com.branora.bfydapp.ui.xinyi.alarm

import android.content.Context
import android.os.Vibrator
import com.branora.util.App
import java.util.Calendar

object AlarmUtil {
	val days = listOf("周一、", "周二、", "周三、", "周四、", "周五、", "周六、", "周日、")
	val types = listOf("闹钟提醒 ", "打针吃药 ", "买菜做饭 ", "接送孩子 ", "电视节目 ")
	/**
	 * Indexed directly by ftype, so it holds one more entry than types, which is indexed by ftype
	 * minus 1.
	 */
	val notifyMsg: List<String> = listOf("您有个提醒事项", "您有个提醒事项", "您该打针吃药了", "您该买菜做饭了", "您该接送孩子了", "您该看电视节目了")

	fun notifyType(ftype: String): String {
		if (ftype == "") {
			return types[0]
		} else {
			return types[ftype.toInt() - 1]
		}
	}

	fun chinese(day: String?): String {
		var daysChin: String
		if (day == null || "0" == day)
			daysChin = "单次"
		else if (day == "1.2.3.4.5.6.7")
			daysChin = "每天"
		else if (day == "1.2.3.4.5")
			daysChin = "工作日"
		else if (day == "6.7")
			daysChin = "周末"
		else {
			daysChin = ""
			// E.g. "1.3" keeps digits 1 and 3, giving "周一、周三、"; the trailing separator is cut
			// below.
			day.filter { it != '.' }.forEach {
				daysChin += days[it.toString().toInt() - 1]
			}
		}
		if (daysChin.endsWith("、"))
			daysChin = daysChin.substring(0, daysChin.length - 1)

		return daysChin
	}

	fun getToDay(): Int {
		// Calendar counts Sunday as 1, so Monday (2) becomes 1 and Sunday becomes 7.
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK).let { if (it - 1 == 0) 7 else it - 1 }
	}

	fun dayType(day: String?) = day.let {
		if ("0" == it)
			0  //单次
		else if (day == "1.2.3.4.5")
			1 //工作日
		else if (day == "6.7")
			2//周末
		else
			3//每周
	}

	fun vibrate(milliseconds: Long, interval: Long = 1000) {
		val vibrator = App.app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
		val loop = milliseconds / interval
		// Repeat index 1 loops the pattern until cancelVibrate; 300000 ms at 1000 ms gives 300
		// entries, alternating 1 s off and on.
		vibrator.vibrate(LongArray(loop.toInt()) { interval }, 1)
	}

	fun cancelVibrate() {
		val vibrator = App.app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
		vibrator.cancel()
	}

	fun containsToday(cycle: String?): Boolean {
		// Dots never equal today's digit.
		cycle?.forEach {
			if (it.toString() == getToDay().toString())
				return true
		}
		return false
	}
}
