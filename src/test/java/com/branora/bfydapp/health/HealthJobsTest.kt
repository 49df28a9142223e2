/*
 * Drives the health screens against the health records of Host.server and a Band installed for
 * each test. It covers the main screen's seven days of motion, sleep and heart, syncing from the
 * band, binding and unbinding, the device screen, history lists and charts, and band alarm clocks.
 * Health logs a user in through LoginActivity and waits on conditions through Host.runUntil; its
 * helpers fail with a message naming what was awaited. Tests seed the server's maps under the
 * user's feid before log-in, so the screens read them when they first load. Each test then checks
 * what the views show and what reached the server or the band.
 */
package com.branora.bfydapp.health

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ListView
import android.widget.EditText
import android.widget.TextView
import band.Band
import com.branora.Host
import com.branora.bfydapp.R
import com.branora.bfydapp.bean.Heart
import com.branora.bfydapp.bean.Motion
import com.branora.bfydapp.bean.Sleep
import com.branora.bfydapp.ui.LoginActivity
import com.branora.bfydapp.model.Property
import com.branora.bfydapp.ui.TestActivity
import com.branora.bfydapp.ui.main.HeartHistoryActivity
import com.branora.bfydapp.ui.main.MainActivity
import com.branora.bfydapp.ui.main.MotionHistoryActivity
import com.branora.bfydapp.ui.main.SleepHistoryActivity
import com.branora.bfydapp.ui.setting.DeviceActivity
import com.branora.bfydapp.ui.setting.SettingActivity
import com.branora.bfydapp.ui.setting.clock.AddClockActivity
import com.branora.bfydapp.ui.setting.clock.ClockActivity
import com.branora.bfydapp.widget.BatteryIcon
import com.branora.bfydapp.widget.ChartsView
import com.branora.bfydapp.widget.TabLayout
import com.branora.comm.view.ItemView
import com.branora.comm.view.SwitchButton
import com.handmark.pulltorefresh.PullToRefreshBase
import com.handmark.pulltorefresh.PullToRefreshExpandableListView
import com.branora.bfydapp.widget.MoveView
import com.branora.host.HostRunner
import com.branora.util.CommUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.xutils.common.util.MD5
import standin.HeartRec
import standin.UserRec
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Helpers that drive this area's screens. */
object Health {
    /**
     * Counter for the mobiles user() creates, which begin with 158. It is separate from Drive's
     * 137 numbers.
     */
    private var mobiles = 0
    val server get() = Host.server

    /**
     * The local date shifted by offset days in yyyy-MM-dd, the form the seeded records are keyed
     * by. For example, day(-3) is three days before today.
     */
    fun day(offset: Int): String = SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, offset) }.time)

    /** A Q2 user on the stand-in server, its band bound when [mac] is given. */
    fun user(mac: String? = null): UserRec {
        // The mobile is 158 plus the counter as eight zero-padded digits. The password is always
        // 123456, which login types.
        val u = server.accounts.create(String.format("158%08d", ++mobiles), MD5.md5("123456")).apply { fnickname = "tester" }
        // getValue throws if no equipment record exists for the new user's feid.
        if (mac != null) server.accounts.equipment.getValue(u.feid).fmac = mac
        return u
    }

    /** Logs [u] in through LoginActivity and waits for the main screen. */
    fun login(u: UserRec): MainActivity {
        val login = Host.launch(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.edt_account).setText(u.mobile)
        login.findViewById<EditText>(R.id.edt_password).setText("123456")
        login.findViewById<View>(R.id.btn_login).performClick()
        await("main screen") { Host.current is MainActivity }
        return Host.current as MainActivity
    }

    /**
     * Fails with a message naming what was awaited when done is not true within the given seconds.
     */
    fun await(what: String, seconds: Double = 15.0, done: () -> Boolean) = assertTrue("waiting for $what", Host.runUntil(seconds, done))
    fun toast(): String? = ShadowToast.getTextOfLatestToast()
    /**
     * The failure message includes the latest toast, to show what came instead.
     */
    fun awaitToast(text: String, seconds: Double = 15.0) = await("toast \"$text\" (last \"${toast()}\")", seconds) { toast() == text }
    fun hasText(text: String): Boolean {
        val found = ArrayList<View>()
        // Searches only the latest dialog's window. With no dialog, or no view holding that text,
        // the result is false.
        ShadowDialog.getLatestDialog()?.window?.decorView?.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        return found.isNotEmpty()
    }
    /** Clicks the row labelled [label] of the action sheet on top. */
    fun sheet(label: String) {
        val content = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.layout_content)
        // performClick returns true only when the row has a click listener, so a row that does
        // nothing fails here.
        assertTrue((0 until content.childCount).map { content.getChildAt(it) as TextView }.first { it.text == label }.performClick())
    }
    /**
     * Looks the view up in Host.current and asserts that the click was handled.
     */
    fun click(id: Int) = assertTrue(Host.current!!.findViewById<View>(id).performClick())
    /** Clicks the button labelled [label] of the dialog on top. */
    fun dialogButton(label: String) {
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        val found = ArrayList<View>().also { root.findViewsWithText(it, label, View.FIND_VIEWS_WITH_TEXT) }
        // findViewsWithText matches any view whose text contains the label, ignoring case, so this
        // filter keeps only the view whose text is exactly the label.
        assertTrue("no \"$label\" in the dialog", found.first { (it as TextView).text == label }.performClick())
    }

    /** Draws [a]'s window once, as the screen would: the drawer slides on each frame. */
    fun frame(a: Activity) {
        val v = a.window.decorView
        // Each side is at least 1, because Bitmap.createBitmap rejects a zero width or height
        // before the window is laid out.
        v.draw(Canvas(Bitmap.createBitmap(maxOf(v.width, 1), maxOf(v.height, 1), Bitmap.Config.ARGB_8888)))
    }

    val MainActivity.cv get() = findViewById<MoveView>(R.id.cv)
    /**
     * The large figure of the MoveView, such as "6000" for steps or "95次/分" for heart rate.
     */
    fun MainActivity.value() = cv.totalText.text.toString()
}

@RunWith(HostRunner::class)
class HealthJobsTest {
    /**
     * A getter, so each use reads Health.server at that moment.
     */
    private val s get() = Health.server

    @Test
    fun mainScreenShowsTheLastSevenDaysOfMotionSleepAndHeart() = with(Health) {
        val u = user(Band.next())
        // Only today and three days ago are seeded, yet the week still shows seven days.
        s.health.motion[u.feid] = mutableMapOf(
                day(0) to mutableMapOf("feid" to u.feid, "fdate" to day(0), "fstepsNumber" to "6000", "fdistance" to "3.96",
                        "fconsume" to "205.13", "fplanStepNumber" to "10000"),
                day(-3) to mutableMapOf("feid" to u.feid, "fdate" to day(-3), "fstepsNumber" to "3000"))
        s.health.sleep[u.feid] = mutableMapOf(day(0) to mutableMapOf("feid" to u.feid, "fdate" to day(0),
                "fsleepLength" to "7小时30分", "fdeepSleepLength" to "2小时10分", "fyestreenSL" to "90", "fsleepTimeLong" to "480"))
        s.health.heart[u.feid] = mutableListOf(HeartRec("1", u.feid, "66", "0", "08:00:00", day(0)),
                HeartRec("2", u.feid, "95", "2", "12:30:00", day(0)))
        val main = login(u)

        await("today's steps") { main.value() == "6000" }
        val week = main.adapter.data.map { it as Motion }
        // One Motion for each day from six days ago to today, so index 3 is day(-3).
        assertEquals((-6..0).map { day(it) }, week.map { it.fdate })
        assertEquals("3000", week[3].fstepsNumber)
        // Today's distance and energy as seeded, joined with "公里  | " and followed by "千卡".
        assertEquals("3.96公里  | 205.13千卡", main.cv.detailText.text.toString())
        // 6000 steps of a 10000 target are shown as 60%.
        await("60% of the target") { main.cv.btn.text == "60%" }
        // Each tap on the toolbar's other segment selects it, either way and back.
        for (segment in main.mainToolbar.run { listOf(mTxtHandModel, mTxtAppModel, mTxtHandModel) }) {
            assertTrue(segment.performClick())
            assertEquals(ContextCompat.getColor(main, R.color.theme), segment.currentTextColor)
        }

        click(R.id.sm_item)
        // The figure matches fyestreenSL: 90 minutes shown as "1小时30分".
        await("last night's sleep") { main.adapter.data.lastOrNull() is Sleep && main.value() == "1小时30分" }
        // The detail is "深度睡眠" followed by fdeepSleepLength.
        assertEquals("深度睡眠2小时10分", main.cv.detailText.text.toString())
        // Another day and back: today's night shows again.
        main.findViewById<TabLayout>(R.id.tab_layout).select(5)
        main.findViewById<TabLayout>(R.id.tab_layout).select(6)
        await("last night's sleep again") { main.value() == "1小时30分" }
        // Detached and attached again, the tab bar keeps its seven days.
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout)
        (tabs.parent as ViewGroup).run { val at = indexOfChild(tabs); removeView(tabs); addView(tabs, at) }
        assertEquals(7, tabs.childCount)

        click(R.id.xl_item)
        await("today's latest heart rate") { main.adapter.data.lastOrNull() is Heart && main.value() == "95次/分" }
        // Today's latest record is the 12:30 one, with rate 95 and state "2", and state "2" is
        // labelled "心率过速".
        assertEquals("心率过速", main.cv.detailText.text.toString())
        // Index 6 is today. Its summary joins the time, in hours 时 and minutes 分, the rate and the
        // state label with "!".
        assertEquals("12时30分!95次/分!心率过速", (main.adapter.data[6] as Heart).ftestResult2)
    }

    @Test
    fun stepsAndSleepSyncFromTheBandToTheServer() = with(Health) {
        // Ten periods of steps come in two packets; last night in the evening and morning packets.
        val band = Band().apply {
            steps = intArrayOf(100, 200, 300, 400, 500, 600, 700, 800, 900, 1000)
            evening = listOf(Band.Sleep(1320, 60, 2), Band.Sleep(1380, 30, 6))
            morning = listOf(Band.Sleep(0, 120, 6), Band.Sleep(120, 180, 3), Band.Sleep(600, 30, 1))
        }.install()
        val u = user(band.mac)
        val main = login(u)
        await("the week") { main.adapter.data.size == 7 }

        main.mainToolbar.mLeft.performClick()
        awaitToast("同步成功")
        // The ten periods add up to 100 + 200 + … + 1000 = 5500 steps, all counted for today.
        assertEquals(5500, s.health.steps(u.fid, day(0)))
        await("the synced steps") { main.value() == "5500" }
        // 5500 steps give 3.63 km and 188.03 kcal, the same ratio as the 6000 steps with 3.96 km
        // and 205.13 kcal seeded in the first test.
        assertEquals("3.63公里  | 188.03千卡", main.cv.detailText.text.toString())

        click(R.id.sm_item)
        await("the sleep week") { main.adapter.data.lastOrNull() is Sleep }
        // Reset so that the first sync's "同步成功" cannot satisfy the next wait.
        ShadowToast.reset()
        main.mainToolbar.mLeft.performClick()
        awaitToast("同步成功")
        val night = s.health.sleep.getValue(u.feid).getValue(day(0))
        assertEquals("6小时30分", night["fsleepLength"])
        assertEquals("2小时30分", night["fdeepSleepLength"])
        // Minute 1320 of the day is 22:00, the start of the first evening period.
        assertEquals("22:00", night["fsleepTime"])
        await("the synced night") { main.value() == "1小时30分" }
        assertTrue(band.written.any { it[1].toInt() == 6 && it[3].toInt() == 0 && it[4].toInt() == 1 })
    }

    @Test
    fun heartRateIsMeasuredOnTheBandAndStored() = with(Health) {
        val band = Band().apply { heart = 131 }.install()
        val u = user(band.mac)
        val main = login(u)
        click(R.id.xl_item)
        await("the heart week") { main.adapter.data.lastOrNull() is Heart }

        main.cv.btn.performClick()
        awaitToast("同步成功")
        // single() fails unless exactly one record was stored for the feid.
        val rec = s.health.heart.getValue(u.feid).single()
        // The measured 131 is stored with state "2", the state the main screen labels "心率过速".
        assertEquals("131" to "2", rec.fheartRatePerMin to rec.fheartRateState)
        await("the measured rate") { main.value() == "131次/分" }
    }

    @Test
    fun aWeekOnceStoredIsReadLocallyFirst() = with(Health) {
        val u = user(Band.next())
        s.health.motion[u.feid] = mutableMapOf(day(0) to mutableMapOf("feid" to u.feid, "fdate" to day(0), "fstepsNumber" to "6000"))
        val main = login(u)
        await("the week from the server") { main.value() == "6000" }

        // The server changes after the first load. The second screen expecting 6000 proves the
        // stored week was read, not the server.
        s.health.motion.getValue(u.feid).getValue(day(0))["fstepsNumber"] = "9000"
        val again = Host.launch(MainActivity::class.java)
        await("the stored week") { again.adapter.data.size == 7 && again.value() == "6000" }
    }

    @Test
    fun anUnboundUserIsAskedToBindAndBindsTheBandFromTheMainScreen() = with(Health) {
        val band = Band().install()
        val u = user()
        val main = login(u)
        // A user with no band bound is asked at once after log-in.
        await("the bind question") { ShadowDialog.getLatestDialog()?.isShowing == true }
        dialogButton("取消")
        main.mainToolbar.mLeft.performClick()
        // Lets a second run. Nothing may go to the band, and a dialog must be showing again.
        Host.runUntil(1.0) { false }
        assertTrue("nothing goes to an unbound band", band.written.isEmpty())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        dialogButton("绑定")
        // btn_q2 is the choice in the dialog that "绑定" opens.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_q2).performClick())
        // Binding puts the installed band's mac on the user's equipment record, and then the app
        // asks for a new log-in.
        await("the band bound on the server") { s.accounts.equipment.getValue(u.feid).fmac == band.mac }
        await("the log-in prompt") { ShadowDialog.getLatestDialog()?.isShowing == true && hasText("绑定成功,请重新登录") }
        dialogButton("确定")
        await("log-in") { Host.current is LoginActivity }
    }

    @Test
    fun theBandBindsFromSettings() = with(Health) {
        val band = Band().install()
        val u = user()
        login(u)
        Host.launch(SettingActivity::class.java)
        click(R.id.setting_device)
        dialogButton("绑定")
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_q2).performClick())
        await("the band bound on the server") { s.accounts.equipment.getValue(u.feid).fmac == band.mac }
        await("the log-in prompt") { hasText("绑定成功,请重新登录") }
    }

    @Test
    fun aStalledSyncGivesUpAfterTenSeconds() = with(Health) {
        val band = Band().apply { steps = intArrayOf(100, 200); stalls = true }.install()
        val main = login(user(band.mac))
        await("the week") { main.adapter.data.size == 7 }
        main.mainToolbar.mLeft.performClick()
        await("the fetching dialog") { ShadowDialog.getLatestDialog()?.isShowing == true && hasText("获取中..") }
        // 30 seconds leaves room beyond the ten seconds after which the sync is to give up.
        awaitToast("获取失败", 30.0)
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun theDrawerShowsTheServersMenuAndOpensSettings() = with(Health) {
        val main = login(user(Band.next()))
        main.mainToolbar.mRight.performClick()
        // A frame is drawn on each check, so the drawer's slide moves on. Without frames, it would
        // not report itself open.
        await("the drawer") { frame(main); main.slidingMenu.isDrawerOpen(Gravity.RIGHT) }
        val rec = main.findViewById<RecyclerView>(R.id.rec_menu)
        // Waits until the fourth row is bound, so all four rows are there to read.
        await("the menu rows") { rec.findViewHolderForAdapterPosition(3) != null }
        assertEquals(listOf("消息中心", "运动圈", "我的亲友", "设置"),
                (0 until rec.adapter!!.itemCount).map { rec.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_name).text.toString() })
        rec.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        await("settings") { Host.current is SettingActivity }
    }

    @Test
    fun heartHistoryPagesTenAtATime() = with(Health) {
        val u = user(Band.next())
        // Twelve records: record n has rate 60 + n at n:00 and is dated n/4 days back. That places
        // 1–3 today, 4–7 yesterday, 8–11 two days ago and 12 three days ago.
        s.health.heart[u.feid] = (1..12).map { HeartRec("$it", u.feid, "${60 + it}", "0", String.format("%02d:00:00", it), day(-it / 4)) }.toMutableList()
        val main = login(u)
        click(R.id.xl_item)
        await("the heart week") { main.adapter.data.lastOrNull() is Heart }
        click(R.id.btn_lsjl)
        await("heart history") { Host.current is HeartHistoryActivity }
        val list = Host.current!!.findViewById<PullToRefreshExpandableListView>(R.id.expLv_heart_history)
        // Counts the child rows of every month group.
        fun rows() = list.expandableListAdapter.let { a -> (0 until a.groupCount).sumOf { a.getChildrenCount(it) } }
        await("the first page") { rows() == 10 }
        // loadMore and its listener are reached by reflection. Calling the listener directly
        // stands in for a pull-up on the list.
        val loadMore = list.javaClass.getDeclaredField("loadMore").apply { isAccessible = true }.get(list)
        @Suppress("UNCHECKED_CAST")
        val listener = loadMore.javaClass.getDeclaredField("listener").apply { isAccessible = true }.get(loadMore) as PullToRefreshBase.OnRefreshListener<ExpandableListView>
        listener.onRefresh(list)
        await("the second page") { rows() == 12 }
        listener.onRefresh(list)
        // The third call finds nothing left, which the screen answers with "没有更多".
        awaitToast("没有更多")
    }

    @Test
    fun motionAndSleepHistoryLoadOlderDays() = with(Health) {
        val u = user(Band.next())
        // Ten days from today back to nine days ago: steps run from 1000 for today to 10000 for
        // the oldest day, and sleep from "0小时30分" to "9小时30分".
        s.health.motion[u.feid] = (0..9).associate { day(-it) to mutableMapOf("feid" to u.feid, "fdate" to day(-it), "fstepsNumber" to "${1000 * (it + 1)}", "fdistance" to "${it + 1}") }.toMutableMap()
        s.health.sleep[u.feid] = (0..9).associate { day(-it) to mutableMapOf("feid" to u.feid, "fdate" to day(-it), "fsleepLength" to "${it}小时30分") }.toMutableMap()
        val main = login(u)
        await("the week") { main.value() == "1000" }

        click(R.id.btn_lsjl)
        await("motion history") { Host.current is MotionHistoryActivity }
        val motion = Host.current as MotionHistoryActivity
        // dates first holds the week. Dragging the chart adds the older days in front of it.
        await("a week of points") { motion.dates.size == 7 }
        load(motion.mChartsView)
        await("older days") { motion.dates.size > 7 }
        assertEquals((-9..0).map { day(it) }, motion.dates.map { it.fdate })

        // The history screen is finished, and the helpers are pointed back at the main screen.
        Host.current!!.finish()
        Host.current = main
        click(R.id.sm_item)
        await("the sleep week") { main.adapter.data.lastOrNull() is Sleep }
        click(R.id.btn_lsjl)
        await("sleep history") { Host.current is SleepHistoryActivity }
        val sleep = Host.current as SleepHistoryActivity
        await("a week of points") { sleep.dates.size == 7 }
        load(sleep.mChartsView)
        await("older days") { sleep.dates.size > 7 }
        assertEquals((-9..0).map { day(it) }, sleep.dates.map { it.fdate })
        // The oldest day, nine days back, carries "9小时30分", so dates run from oldest to newest.
        assertEquals("9小时30分", sleep.dates.first().fsleepLength)
    }

    /**
     * Starts a history screen directly, with the feid as its "fid" extra, without going through
     * the main screen.
     */
    private fun <T : Activity> history(cls: Class<T>, feid: String) = Host.launch(cls, Intent().putExtra("fid", feid))

    @Test
    fun heartHistoryKeepsLastYearsMonthApart() = with(Health) {
        val u = user(Band.next())
        val lastYear = Calendar.getInstance().apply { add(Calendar.YEAR, -1) }
        s.health.heart[u.feid] = mutableListOf(HeartRec("1", u.feid, "70", "0", "08:00:00", day(0)),
                HeartRec("2", u.feid, "71", "0", "08:00:00", SimpleDateFormat("yyyy-MM-dd").format(lastYear.time)))
        val months = history(HeartHistoryActivity::class.java, u.feid).recHistory
        await("two months") { months.expandableListAdapter?.groupCount == 2 }
        // The current month reads "本月". Last year's month reads as the year, "年", the month number
        // converted by numberToChinese, and "月". Calendar months count from 0, hence the + 1.
        assertEquals(listOf("本月", "${lastYear.get(Calendar.YEAR)}年${CommUnit.numberToChinese("${lastYear.get(Calendar.MONTH) + 1}")}月"),
                (0..1).map { months.expandableListAdapter.getGroup(it) })
    }

    @Test
    fun sleepHistoryOfANewUserAndUnderADecimalComma() = with(Health) {
        // The German default locale writes decimals with a comma, and the sleep history must still
        // show its values.
        Locale.setDefault(Locale.GERMANY)
        val u = user(Band.next())
        val empty = history(SleepHistoryActivity::class.java, u.feid)
        // With no records, the first row shows "--".
        await("an empty night") { empty.holder.rowViewList[0].tvValue.text == "--" }
        s.health.sleep[u.feid] = mutableMapOf(day(0) to mutableMapOf("feid" to u.feid, "fdate" to day(0), "fsleepLength" to "7小时30分"))
        val night = history(SleepHistoryActivity::class.java, u.feid)
        await("last night") { night.holder.rowViewList[0].tvValue.text == "7小时30分" }
    }

    /** Checks the week stands one slot apart inside the chart, then drags it right past its oldest point, which asks for older days. */
    private fun load(chart: ChartsView) {
        Health.await("the chart measured") { chart.width > 0 }
        // points is read by reflection, and each Point's x is its position across the chart.
        val points = ChartsView::class.java.getDeclaredField("points").apply { isAccessible = true }.get(chart) as List<*>
        val xs = points.map { (it as ChartsView.Point).x }
        // The x values must rise strictly and stay inside the range from 0 to the chart's width.
        assertTrue("points at $xs", xs.zipWithNext().all { (a, b) -> b > a } && xs.first() > 0 && xs.last() < chart.width)
        // Every event has time 0 and sits at the chart's vertical middle.
        fun touch(action: Int, x: Float) = chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, chart.height / 2f, 0))
        touch(MotionEvent.ACTION_DOWN, 10f)
        // Sixty moves of 20 px drag from x 10 to 1210, a 1200 px swipe to the right.
        for (i in 1..60) touch(MotionEvent.ACTION_MOVE, 10f + 20 * i)
        touch(MotionEvent.ACTION_UP, 1210f)
    }

    @Test
    fun theDeviceScreenReadsTheBandAndSetsItsModes() = with(Health) {
        val band = Band().install()
        login(user(band.mac))
        Host.launch(SettingActivity::class.java)
        click(R.id.setting_device)
        await("the device screen") { Host.current is DeviceActivity }
        val device = Host.current as DeviceActivity
        fun detail(id: Int) = device.findViewById<ItemView>(id).detailText().text.toString()
        // A Band with nothing set reports version 261 and battery 76. The battery icon's progress
        // field is read by reflection.
        await("version and battery") {
            detail(R.id.device_version) == "261" &&
                    BatteryIcon::class.java.getDeclaredField("progress").apply { isAccessible = true }.get(device.findViewById(R.id.biBattery)) == 76
        }

        click(R.id.device_bracelet_model); sheet("运动")
        click(R.id.device_wear_model); sheet("左手")
        assertEquals("运动" to "左手", detail(R.id.device_bracelet_model) to detail(R.id.device_wear_model))
        // The choices are also kept in Property.
        assertEquals("运动" to "左手", Property.braceletModel to Property.wearModel)
        val before = band.vibrations
        // The switch turns on the call reminder in Property.
        device.findViewById<SwitchButton>(R.id.sb_call_state).performClick()
        assertTrue(Property.callState)
        click(R.id.device_find_bracelet)
        // Finding the band makes it vibrate at least twice more than before.
        await("the band vibrating") { band.vibrations >= before + 2 }

        click(R.id.device_notify); sheet("45分钟")
        // The 45-minute choice reaches both the band's sit reminder and the row.
        await("the reminder on the band") { band.sitDown == 45 && detail(R.id.device_notify) == "45分钟" }
    }

    @Test
    fun theBandRestartsAndIsUnboundFromTheDeviceScreen() = with(Health) {
        val band = Band().install()
        val u = user(band.mac)
        login(u)
        val device = Host.launch(DeviceActivity::class.java)
        await("the version") { device.findViewById<ItemView>(R.id.device_version).detailText().text == "261" }
        click(R.id.device_restart); dialogButton("确定")
        await("the band restarting") { band.restarts == 1 }
        click(R.id.txt_unbind); dialogButton("确定")
        awaitToast("解绑成功")
        // Unbinding resets the server's mac for this user and closes the device screen.
        assertEquals("00:00:00:00:00:00", s.accounts.equipment.getValue(u.feid).fmac)
        assertTrue(device.isFinishing)
    }

    @Test
    fun bandAlarmClocksAreListedAddedEditedSwitchedAndDeleted() = with(Health) {
        val band = Band().install()
        val u = user(band.mac)
        login(u)
        val clocks = Host.launch(ClockActivity::class.java)
        // A new user has no clocks, which the screen reports with a toast.
        awaitToast("没有闹钟")
        val list = clocks.findViewById<ListView>(R.id.rec_clocks)

        clocks.toolbar!!.right().performClick()
        await("add") { Host.current is AddClockActivity }
        // Saves a new clock at 07:30.
        save(7, 30)
        await("the new clock") { list.adapter.count == 1 }
        val saved = s.health.clocks.single()
        // The server keeps the time as HH:mm, the days as seven flags with the first five set
        // here, and the state "0" while the clock is on.
        assertEquals(listOf("07:30", "[1,1,1,1,1,0,0]", "0"), listOf(saved.factime, saved.fxq, saved.fstate))
        assertEquals(listOf(1, 1, 1, 1, 1, 0, 0), band.alarms.getValue("07:30").days)

        // Clicking a row opens the same editor for that clock.
        list.performItemClick(list.getChildAt(0), 0, 0)
        await("edit") { Host.current is AddClockActivity }
        save(8, 15)
        // Edited in place: there is still one server record, and the band now has an alarm at
        // 08:15 that is on.
        await("the edited clock") { s.health.clocks.single().factime == "08:15" && band.alarms["08:15"]?.on == true }

        // getView builds the row for position 0, and clicking its switch turns that clock off,
        // which is state "1".
        list.adapter.getView(0, null, list).findViewById<SwitchButton>(R.id.sb_state).performClick()
        await("the clock off") { s.health.clocks.single().fstate == "1" && band.alarms["08:15"]?.on == false }

        // A long press asks to delete. Confirming removes the clock from both the server and the
        // list.
        list.onItemLongClickListener.onItemLongClick(list, list.getChildAt(0), 0, 0)
        dialogButton("确定")
        await("the clock gone") { s.health.clocks.isEmpty() && list.adapter.count == 0 }
    }

    /**
     * Sets the pickers directly and saves through the toolbar. The editor finishing marks the save
     * as done.
     */
    private fun save(hour: Int, minute: Int) {
        val add = Host.current as AddClockActivity
        add.mHourPicker.value = hour
        add.mMinutePicker.value = minute
        add.toolbar!!.right().performClick()
        Health.await("saved") { add.isFinishing }
    }

    @Test
    fun theTestScreenMeasuresTheHeartRate() = with(Health) {
        val band = Band().apply { heart = 88 }.install()
        login(user(band.mac))
        Host.launch(TestActivity::class.java)
        awaitToast("获取成功")
        // A packet with byte 1 equal to 0x0D and byte 3 equal to 0x84 was sent. Masking with 0xFF
        // reads that byte as unsigned, since as a signed byte it is negative.
        assertTrue(band.written.any { it[1].toInt() == 0x0D && (it[3].toInt() and 0xFF) == 0x84 })
    }
}
