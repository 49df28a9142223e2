/*
 * Maps each menu title to its icon drawable and target activity class. It copies both into a Menu
 * whose fname matches one of the ten titles.
 */
package com.branora.util

import com.branora.bfydapp.R
import com.branora.bfydapp.bean.Menu
import com.branora.bfydapp.ui.friend.FriendsActivity
import com.branora.bfydapp.ui.message.MessageCenterActivity
import com.branora.bfydapp.ui.setting.SettingActivity
import com.branora.bfydapp.ui.sports.SportsMainActivity
import com.branora.bfydapp.ui.xinyi.CallBarringActivity
import com.branora.bfydapp.ui.xinyi.LocModelActivity
import com.branora.bfydapp.ui.xinyi.alarm.AlarmActivity
import com.branora.bfydapp.ui.xinyi.contacts.ContactsActivity
import com.branora.bfydapp.ui.xinyi.family.FamilyActivity
import com.branora.bfydapp.ui.xinyi.ring.RingActivity
import com.branora.comm.BaseActivity

object MenuUtil {
    /**
     * Each value map holds the drawable id under "icon" and the activity Class under "activity";
     * initMenu reads exactly these two keys.
     */
    val menus = mutableMapOf<String, Map<String, Any>>()

    init {
        menus["消息中心"] = mutableMapOf("icon" to R.drawable.ico_xxtx, "activity" to MessageCenterActivity::class.java)
        menus["运动圈"] = mutableMapOf("icon" to R.drawable.ico_ydq, "activity" to SportsMainActivity::class.java)
        menus["我的亲友"] = mutableMapOf("icon" to R.drawable.ico_wdqy, "activity" to FriendsActivity::class.java)
        menus["设置"] = mutableMapOf("icon" to R.drawable.ico_sz, "activity" to SettingActivity::class.java)
        menus["通讯录"] = mutableMapOf("icon" to R.drawable.ico_txl, "activity" to ContactsActivity::class.java)
        menus["亲情号码"] = mutableMapOf("icon" to R.drawable.ico_qqhm, "activity" to FamilyActivity::class.java)
        menus["生活提醒"] = mutableMapOf("icon" to R.drawable.ico_shtx, "activity" to AlarmActivity::class.java)
        menus["呼入限制"] = mutableMapOf("icon" to R.drawable.ico_hrxz, "activity" to CallBarringActivity::class.java)
        menus["定位模式"] = mutableMapOf("icon" to R.drawable.ico_dwms, "activity" to LocModelActivity::class.java)
        menus["铃声设置"] = mutableMapOf("icon" to R.drawable.ico_lssz, "activity" to RingActivity::class.java)

    }

    fun initMenu(menu: Menu) {
        // An fname that is not a key makes the !! throw NullPointerException. Because of erasure,
        // the cast to Class<BaseActivity> checks only that the value is a Class.
        menus[menu.fname]!!.apply {
            menu.icon = this["icon"] as Int
            menu.cls = this["activity"] as Class<BaseActivity>
        }
    }
}
