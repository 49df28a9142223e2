/*
 * Drives the reminder screens against the fake watch server and checks that each change reaches
 * three places: the server's alarm records in WatchRec.alarms, the phone's own copy in
 * DateBase.AlarmDb, and the shadow AlarmManager. Some reminders are made through the screens;
 * others are placed straight into WatchRec.alarms with put. Launching AlarmActivity then makes the
 * app schedule them, and deliver fires a scheduled PendingIntent's receiver by hand to see whether
 * AlertShowActivity starts. For tests that depend on the clock, now() picks a moment early in a
 * minute and clockAt shifts the default time zone, which restoreTheZone puts back after each test.
 */
package com.branora.bfydapp.xinyi

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.os.Vibrator
import android.view.View
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.TextView
import com.branora.Host
import com.branora.bfydapp.R
import com.branora.bfydapp.model.DateBase
import com.branora.bfydapp.ui.xinyi.alarm.Alarm
import com.branora.bfydapp.ui.xinyi.alarm.AlarmActivity
import com.branora.bfydapp.ui.xinyi.alarm.AlarmAddActivity
import com.branora.bfydapp.ui.xinyi.alarm.AlarmTimeActivity
import com.branora.comm.view.ItemView
import com.branora.bfydapp.ui.xinyi.alarm.AlertShowActivity
import com.branora.comm.view.SwitchButton
import com.branora.host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import standin.WatchRec
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.SimpleTimeZone
import java.util.TimeZone

/** The watch's reminders (生活提醒): kept on the watch server and, to pop up, on the phone. */
@RunWith(HostRunner::class)
class ReminderTest {
    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The shadow of the app's AlarmManager; scheduled reads its scheduledAlarms.
     */
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    /**
     * Reads the text by the list's child index, so only rows that are laid out can be read. A
     * missing row or view gives null instead of throwing, which lets the call be polled inside
     * runUntil.
     */
    private fun row(list: ListView, i: Int, id: Int) = list.getChildAt(i)?.findViewById<TextView>(id)?.text?.toString()

    @Test
    fun listAddEditSwitchAndDeleteReminders() {
        // The server starts with no reminders, so the list shows the empty toast.
        val w = Q3.signIn()
        val screen = Host.launch(AlarmActivity::class.java)
        val list = screen.findViewById<ListView>(R.id.rec_clocks)
        assertTrue(Q3.runUntil { Q3.toast() == "没有生活提醒" })

        Q3.right(screen)
        assertTrue(Q3.runUntil { Host.current is AlarmAddActivity })
        val add = Host.current!!
        // Sets 07:05; the server is expected to keep these as zero-padded strings.
        add.findViewById<NumberPicker>(R.id.hour).value = 7
        add.findViewById<NumberPicker>(R.id.minute).value = 5
        add.findViewById<View>(R.id.item_custom).performClick()
        assertTrue(Q3.runUntil { Host.current is AlarmTimeActivity })
        val days = Host.current!!
        // Ticking Monday and Wednesday gives the day label and the cycle "1.3", which joins the
        // day numbers with dots.
        days.findViewById<View>(R.id.fl_monday).performClick()
        days.findViewById<View>(R.id.fl_wednesday).performClick()
        Q3.right(days)
        assertEquals("周一、周三", add.findViewById<ItemView>(R.id.item_custom).detailText)
        add.findViewById<View>(R.id.item_notify_type).performClick()
        // The second notify type. It shows as the row's label prefix and is stored as ftype "2".
        Q3.sheet(2)
        Q3.right(add)
        assertTrue(Q3.runUntil { add.isFinishing && row(list, 0, R.id.tv_time) == "07:05" })
        assertEquals("打针吃药   周一、周三", row(list, 0, R.id.tv_week))
        val a = w.alarms.single()
        // A new reminder is saved switched off (fstate "0").
        assertEquals(listOf("07", "05", "1.3", "2", "0"), listOf(a["fhour"], a["fmin"], a["fcycle"], a["ftype"], a["fstate"]))
        // The phone's database gets the same fid, so the local copy is written when the server
        // accepts the reminder.
        assertEquals(listOf("07"), local(a["fid"]).map { it.fhour })

        // The first AlarmAddActivity is finishing, so the edit screen must be a new instance.
        list.performItemClick(list.getChildAt(0), 0, 0)
        assertTrue(Q3.runUntil { Host.current is AlarmAddActivity && Host.current !== add })
        val edit = Host.current!!
        assertEquals(7, edit.findViewById<NumberPicker>(R.id.hour).value)
        edit.findViewById<NumberPicker>(R.id.hour).value = 8
        edit.findViewById<NumberPicker>(R.id.minute).value = 30
        // Choosing the current day only makes the reminder one-off: cycle "0", shown as the
        // single-time label.
        edit.findViewById<View>(R.id.fl_current_day).performClick()
        Q3.right(edit)
        assertTrue(Q3.runUntil { edit.isFinishing && row(list, 0, R.id.tv_time) == "08:30" })
        assertEquals("打针吃药   单次", row(list, 0, R.id.tv_week))
        // a is the map taken from w.alarms before the edit, so these checks pass only if the
        // server changes the record in place.
        assertEquals(listOf("08", "30", "0"), listOf(a["fhour"], a["fmin"], a["fcycle"]))
        // The local copy may update later than the server's, so it is polled.
        assertTrue(Q3.runUntil { local(a["fid"]).map { it.fhour } == listOf("08") })

        // Switched on, a one-day reminder is set for the time the watch server gave it.
        list.getChildAt(0).findViewById<SwitchButton>(R.id.sb_state).performClick()
        // Switching on sets fstate "1" on the server and schedules exactly one alarm carrying this
        // fid.
        assertTrue(Q3.runUntil { a["fstate"] == "1" && scheduled(a["fid"]).size == 1 })
        assertEquals("1", local(a["fid"]).single().fstate)
        // Interval 0 means the alarm is set once and does not repeat.
        assertEquals(0L, scheduled(a["fid"]).single().interval)
        // The trigger time is the server's ftime, parsed in the default zone.
        assertEquals(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(a["ftime"]).time, scheduled(a["fid"]).single().triggerAtTime)

        // The long-click listener is called directly, which shows the delete confirmation.
        list.onItemLongClickListener.onItemLongClick(list, list.getChildAt(0), 0, 0)
        assertEquals("确定删除吗?", Q3.alertText())
        Q3.alert(R.id.btn_pos)
        // Deleting removes the server record and the list row, and cancels the alarm for that fid.
        assertTrue(Q3.runUntil { w.alarms.isEmpty() && list.adapter.count == 0 && scheduled(a["fid"]).isEmpty() })
        assertEquals("删除成功", Q3.toast())
        assertTrue(local(a["fid"]).isEmpty())
    }

    @Test
    fun aReminderPopsUpOnThePhoneAtItsTimeAndVibrates() {
        val w = Q3.signIn()
        // Before ten o'clock, on a minute under ten: the watch keeps "07" and "05".
        val now = clockAt(7, 5)
        // A reminder for today at 07:05, switched on, type "4"; its label and message are checked
        // below.
        put(w, "9001", now, "${day(now)}", "1", "4")
        Host.launch(AlarmActivity::class.java)
        assertTrue(Q3.runUntil { scheduled("9001").size == 1 })
        // Fires the alarm now, without waiting for its trigger time.
        deliver(scheduled("9001").single())
        assertTrue(Host.runUntil { Host.current is AlertShowActivity })
        val show = Host.current!!
        assertEquals("07:05", show.findViewById<TextView>(R.id.tv_time).text.toString())
        // The expected type label ends with a space.
        assertEquals("接送孩子 ", show.findViewById<TextView>(R.id.tv_notify_type).text.toString())
        assertEquals("您该接送孩子了", show.findViewById<TextView>(R.id.tv_notify_msg).text.toString())
        val vibrator = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        assertTrue(vibrator.isVibrating)

        // The close button is found by its text; tapping it stops the vibration and finishes the
        // screen.
        Q3.withText(show.window.decorView, "关闭")!!.performClick()
        assertFalse(vibrator.isVibrating)
        assertTrue(show.isFinishing)
    }

    /** One day, work days, custom days with and without today, and one switched off, all at this minute. */
    @Test
    fun aReminderPopsUpOnlyOnItsDaysAndWhenOn() {
        val w = Q3.signIn()
        val now = now()
        val today = day(now)
        // The next weekday, which is never today: 7 gives 1 and 3 gives 4.
        val other = today % 7 + 1
        put(w, "9001", now, "0", "1")
        put(w, "9002", now, "1.2.3.4.5", "1")
        put(w, "9003", now, "$other.$today", "1")
        put(w, "9004", now, "$other", "1")
        put(w, "9005", now, "$today", "0")
        Host.launch(AlarmActivity::class.java)
        val mine = listOf("9001", "9002", "9003", "9004", "9005")
        // The five reminders must produce four scheduled alarms between them.
        assertTrue(Q3.runUntil { scheduled(*mine.toTypedArray()).size == 4 })

        // Each popped activity is taken off the started queue so that the next deliver's peek
        // cannot see it again.
        val popped = scheduled(*mine.toTypedArray()).mapNotNull { a -> deliver(a)?.also { shadowOf(app).nextStartedActivity } }
        // The work-day reminder pops only Monday to Friday (days 1 to 5). 9004, set for another
        // day, and 9005, switched off, never pop.
        val expected = listOf("9001") + (if (today <= 5) listOf("9002") else listOf()) + "9003"
        // Sorted, because scheduledAlarms has no set order.
        assertEquals(expected, popped.sorted())
    }

    /** The phone's copy of reminder [fid] (the local database keeps earlier runs' too). */
    private fun local(fid: String?) = DateBase.AlarmDb.alarmList().filter { it.fid == fid }

    /** The alarms set for these reminders. */
    private fun scheduled(vararg fid: String?) = alarms.scheduledAlarms.filter { shadowOf(it.operation).savedIntent.getStringExtra("fid") in fid }

    /**
     * Captured when the test instance is built, before clockAt changes the zone.
     */
    private val zone = TimeZone.getDefault()

    /**
     * The default zone is global to the JVM, so it is put back after each test.
     */
    @After
    fun restoreTheZone() = TimeZone.setDefault(zone)

    /** Puts the phone (and the server beside it) in a zone where the clock now reads [hour]:[min]. */
    private fun clockAt(hour: Int, min: Int): Calendar {
        // Called first so that at least 20 seconds of the minute remain.
        now()
        val ms = Date().time
        // The target time of day, plus the seconds already past in this minute, minus UTC's time
        // of day. For example, at UTC 13:20:15 with a target of 07:05: 25,515,000 − 48,015,000 =
        // −22,500,000 (−6h15m), so local time reads 07:05:15.
        var offset = (hour * 60 + min) * 60_000L + ms % 60_000 - ms % 86_400_000
        // Folds the offset into the range above −12h and up to +12h. At UTC 20:00 with a target of
        // 07:05, −46,500,000 becomes 39,900,000 (+11h05m), which is 07:05 on the next day.
        if (offset > 43_200_000) offset -= 86_400_000
        if (offset <= -43_200_000) offset += 86_400_000
        // A SimpleTimeZone built with no daylight rules keeps this fixed offset.
        TimeZone.setDefault(SimpleTimeZone(offset.toInt(), "watch"))
        return Calendar.getInstance()
    }

    /** Now, away from the end of a minute, so that a reminder set for it is still due when fired. */
    private fun now(): Calendar {
        // Waits up to 20 seconds until the second of the minute is under 40.
        Host.runUntil(20.0) { Calendar.getInstance().get(Calendar.SECOND) < 40 }
        return Calendar.getInstance()
    }

    /** The weekday as reminders count it: 1 is Monday, 7 Sunday. */
    private fun day(c: Calendar) = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1

    /** A reminder the watch holds, set on it before (at [at]'s hour and minute). */
    private fun put(w: WatchRec, fid: String, at: Calendar, cycle: String, state: String, type: String = "1") {
        // All fields are strings. Hour and minute are two-digit, and ftime is truncated to second
        // 00 of that minute.
        w.alarms += mutableMapOf("fid" to fid, "fhour" to String.format("%02d", at.get(Calendar.HOUR_OF_DAY)),
                "fmin" to String.format("%02d", at.get(Calendar.MINUTE)), "fstate" to state, "ftype" to type, "fcycle" to cycle,
                "fring" to "1", "fxy" to "", "ftime" to SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(at.time))
    }

    /**
     * Delivers [alarm]'s broadcast to the receiver it names, as the system does when it goes off;
     * the fid of the reminder that popped up, if one did.
     */
    private fun deliver(alarm: ShadowAlarmManager.ScheduledAlarm): String? {
        // The Intent inside the PendingIntent that the app scheduled.
        val intent = shadowOf(alarm.operation).savedIntent
        (Class.forName(intent.component!!.className).newInstance() as BroadcastReceiver).onReceive(app, intent)
        // Only peeks, so the caller decides whether to take the activity off the queue. If nothing
        // started, it returns null.
        val shown = shadowOf(app).peekNextStartedActivity() ?: return null
        // A started activity other than AlertShowActivity does not count as a pop-up.
        if (shown.component?.className != AlertShowActivity::class.java.name) return null
        // The fid comes from the Alarm parcelable in the "alarm" extra.
        return shown.getParcelableExtra<Alarm>("alarm")!!.fid
    }
}
