package com.branora.bfydapp.ui.xinyi.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.branora.bfydapp.model.DateBase
import org.xutils.common.util.LogUtil
import java.util.Calendar

/**
 * 接受定时任务请求
 */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        LogUtil.e("闹钟判断")
        LogUtil.e("" + AlarmUtil.getToDay())
        var fid = intent.getStringExtra("fid");
        // The fid extra is matched against the "id" column. No matching row means nothing is
        // shown.
        var selector = DateBase.DbUtil.getDb().selector(Alarm::class.java).where("id", "=", fid)
        var alarm = selector?.findFirst()
        alarm?.let {
            var cur = Calendar.getInstance()
            var hour = cur.get(Calendar.HOUR_OF_DAY);
            var min = cur.get(Calendar.MINUTE);
            // Hour and minute are compared as numbers, so "07" matches 7. A broadcast delivered
            // in a later minute shows nothing.
            if (it.fhour?.toIntOrNull() == hour && it.fmin?.toIntOrNull() == min) {
                // Cycle "0" is a one-time alarm and always shows. Otherwise it shows only when
                // AlarmUtil.containsToday(fcycle) is true.
                if ("0" == it.fcycle) {
                    context.startActivity(Intent(context, AlertShowActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("alarm", alarm))
                } else {
                    if (AlarmUtil.containsToday(it.fcycle)) {
                        context.startActivity(Intent(context, AlertShowActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("alarm", alarm))
                    }
                }
            }
        }




    }

}
