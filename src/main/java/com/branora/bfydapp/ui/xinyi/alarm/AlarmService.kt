/*
 * Keeps system alarms in step with the alarms stored in the local database, and each alarm fires a
 * broadcast to AlarmReceiver. onCreate hands the AlarmManager to AlarmsManager and schedules every
 * stored alarm. onStartCommand applies a delete, add or update to the database, then cancels or
 * reschedules that alarm. clock picks a cancel, a one-shot alarm at ftime or a daily repeat at
 * fhour:fmin, and every PendingIntent uses the alarm's fid as its request code, so each fid maps
 * to one schedule.
 */
package com.branora.bfydapp.ui.xinyi.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.branora.bfydapp.model.DateBase
import com.branora.comm.util.DateUtil
import com.branora.util.App
import org.xutils.common.util.LogUtil
import java.util.Calendar

class AlarmService : Service() {
    val db by lazy {
        DateBase()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        LogUtil.e("闹钟服务启动")
        // the alarm manager has to be set before the stored alarms are scheduled
        AlarmsManager.alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        init()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or one with no action schedules every stored alarm again.
        if (intent == null || intent.action == null) {
            init()
            return super.onStartCommand(intent, flags, startId)
        }
        val alarm = intent.getParcelableExtra<Alarm>("alarm")
        when (intent.action) {
            AlarmsManager.delete -> {
                DateBase.AlarmDb.deleteAlarm(alarm)
                AlarmsManager.cancel(alarm.fid ?: "-1")
            }
            AlarmsManager.add->{
                DateBase.AlarmDb.addAlarm(alarm)
                clock(alarm)
            }
            AlarmsManager.update->{
                DateBase.AlarmDb.updateAlarm(alarm)
                clock(alarm)
            }

        }
        return super.onStartCommand(intent, flags, startId)
    }

    fun clock(clock: Alarm) {
        var pending = AlarmsManager.createPending(clock.fid ?: "-1", PendingIntent.FLAG_UPDATE_CURRENT)
        // Any state but "1" (on) cancels the alarm instead of scheduling it, whatever its cycle.
        if ("1" != clock.fstate) {
            AlarmsManager.cancel(clock.fid ?: "-1")
        } else if ("0" == clock.fcycle) {
            AlarmsManager.addOne(clock, pending)
        } else {
            AlarmsManager.addRepeat(clock, pending)
        }
    }

    fun init() {
        for (alarm in DateBase.AlarmDb.alarmList()) {
            clock(alarm)
        }
    }

    object AlarmsManager {
        /**
         * These action strings are matched against intent.action in onStartCommand; an unknown
         * action changes nothing.
         */
        val delete = "1"

        val add = "2"
        val update = "3"
        var alarmManager: AlarmManager? = null

        fun addOne(clock: Alarm, pendingIntent: PendingIntent) {
            val date = DateUtil.parseDate("yyyy-MM-dd HH:mm:sss", clock.ftime)
            alarmManager?.set(AlarmManager.RTC_WAKEUP, date.time, pendingIntent)
        }

        fun addRepeat(clock: Alarm, pendingIntent: PendingIntent) {
            val now = Calendar.getInstance();
            // A null hour or minute becomes 0, and text that is not a number throws. With "7" and
            // "30", the first trigger is 07:30 today, then every day after.
            now.set(Calendar.HOUR_OF_DAY, clock.fhour?.toInt() ?: 0)
            now.set(Calendar.MINUTE, clock.fmin?.toInt() ?: 0)
            alarmManager?.setRepeating(AlarmManager.RTC_WAKEUP, now.timeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent)
        }

        /**
         * 取消任务
         */
        fun cancel(fid: String) {
            alarmManager?.cancel(createPending(fid, PendingIntent.FLAG_CANCEL_CURRENT))
        }

        fun createPending(fid: String, flags: Int): PendingIntent {
            // fid becomes the request code, so it must parse as an Int; callers fall back to "-1"
            // when fid is null.
            return PendingIntent.getBroadcast(App.app, fid.toInt(), Intent(App.app, AlarmReceiver::class.java).putExtra("fid", fid), flags)
        }
    }


}
