/*
 * Walks through the watch feature screens against the fake servers in Host.server. In most tests,
 * Q3.signIn logs in with a bound watch, and its WatchRec is then seeded through config, heart,
 * alarms, contacts or family. The test launches the feature's activity, drives its views, and
 * polls with Host.runUntil until the change shows both on screen and in the watch's records.
 * Dialogs, action sheets, toasts and the toolbar button are reached through Q3's helpers, which
 * read Robolectric's latest dialog and toast. The binding test is the exception: it signs in with
 * Host.signIn and binds the watch from the app.
 */
package com.branora.bfydapp.xinyi

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.PolylineOptions
import com.branora.Host
import com.branora.bfydapp.R
import com.branora.bfydapp.health.Health
import com.branora.bfydapp.ui.LoginActivity
import com.branora.bfydapp.ui.main.MainActivity
import com.branora.bfydapp.ui.main.MotionHistoryActivity
import com.branora.bfydapp.ui.xinyi.BindActivity
import com.branora.bfydapp.ui.xinyi.CallBarringActivity
import com.branora.bfydapp.ui.xinyi.DeviceActivity
import com.branora.bfydapp.ui.xinyi.HeartSetActivity
import com.branora.bfydapp.ui.xinyi.LocModelActivity
import com.branora.bfydapp.ui.xinyi.RouteActivity
import com.branora.bfydapp.ui.xinyi.contacts.ContactAddActivity
import com.branora.bfydapp.ui.xinyi.contacts.ContactEditActivity
import com.branora.bfydapp.ui.xinyi.contacts.ContactImportActivity
import com.branora.bfydapp.ui.xinyi.contacts.ContactsActivity
import com.branora.bfydapp.ui.xinyi.family.FamilyActivity
import com.branora.bfydapp.ui.xinyi.family.FamilyEditActivity
import com.branora.bfydapp.ui.xinyi.ring.RingActivity
import com.branora.bfydapp.ui.xinyi.ring.RingSelectActivity
import com.branora.bfydapp.widget.BatteryIcon
import com.branora.bfydapp.widget.ChartsView
import com.branora.comm.view.ItemView
import com.branora.comm.view.SwitchButton
import com.branora.comm.wheel.WheelView
import com.branora.host.HostRunner
import com.branora.util.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import phone.PhoneContacts
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@RunWith(HostRunner::class)
class WatchJobsTest {
    /**
     * A getter, so each use reads the server of the test that is running.
     */
    private val server get() = Host.server

    @Test
    fun bindAWatchByTypingItsImeiThenLogInWithIt() {
        val u = Host.signIn(tag = "Q3")
        // CAMERA is granted before BindActivity launches; the test treats that activity as the
        // scanner screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val bind = Host.launch(BindActivity::class.java)
        // The toolbar button opens the dialog for typing the IMEI.
        Q3.right(bind)
        Q3.dialog()!!.findViewById<EditText>(R.id.edt_imei).setText("862000000000015")
        Q3.dialog()!!.findViewById<View>(R.id.btn_sure).performClick()
        // Safe calls, because no dialog may be showing while the bind request is in progress.
        assertTrue(Host.runUntil { Q3.dialog()?.findViewById<TextView>(R.id.txt_msg)?.text == "绑定成功,请重新登录" })
        assertEquals("862000000000015", server.accounts.equipment.getValue(u.feid).fimei)
        // On this dialog, btn_neg leads back to LoginActivity.
        Q3.alert(R.id.btn_neg)
        assertTrue(Host.runUntil { Host.current is LoginActivity })
        assertTrue("the scanner screen is left open", bind.isFinishing)

        val login = Host.current!!
        login.findViewById<EditText>(R.id.edt_account).setText(u.mobile)
        login.findViewById<EditText>(R.id.edt_password).setText("123456")
        login.findViewById<View>(R.id.btn_login).performClick()
        assertTrue(Host.runUntil { Host.current is MainActivity })
        // After the new login, App.equipment carries the IMEI the server bound.
        assertEquals("862000000000015", App.equipment.fimei)
    }

    @Test
    fun seeTheBatteryThenUnbind() {
        val w = Q3.signIn()
        val main = Host.current!!
        val feid = App.equipment.fid
        // Set before DeviceActivity launches, so the screen's first load reads 63.
        w.config["fpower"] = "63"
        val device = Host.launch(DeviceActivity::class.java)
        val battery = device.findViewById<BatteryIcon>(R.id.biBattery)
        // The icon keeps its level in a private field, so it is read by reflection.
        val progress = BatteryIcon::class.java.getDeclaredField("progress").apply { isAccessible = true }
        assertTrue(Host.runUntil { progress.getInt(battery) == 63 })

        Q3.withText(device.window.decorView, "解除绑定")!!.performClick()
        assertEquals("是否要解除绑定?", Q3.alertText())
        Q3.alert(R.id.btn_neg)
        assertTrue(Host.runUntil { Host.current is LoginActivity })
        // Unbinding blanks the equipment's fimei on the server and finishes both DeviceActivity
        // and the main screen.
        assertEquals("", server.accounts.equipment.getValue(feid).fimei)
        assertTrue(device.isFinishing && main.isFinishing)
    }

    @Test
    fun measureTheHeartRateOnTheWatch() = with(Health) {
        val w = Q3.signIn()
        val main = Host.current as MainActivity
        val feid = App.equipment.fid
        click(R.id.xl_item)
        // Each reading is paired with the state the server is expected to store for it: 91 gives
        // "2" and 64 gives "0".
        for ((reading, state) in listOf(91 to "2", 64 to "0")) {
            w.heart = reading
            main.cv.btn.performClick()
            // The check reads the newest reading stored for this equipment.
            await("the stored reading") { server.health.heart[feid]?.lastOrNull()?.fheartRatePerMin == "$reading" }
            assertEquals(state, server.health.heart.getValue(feid).last().fheartRateState)
            await("the shown reading") { main.value() == "${reading}次/分" }
        }
    }

    @Test
    fun restrictCallsIn() {
        val w = Q3.signIn()
        // "0" shows the switch as on, so the switch and fcallin run opposite: tapping stores "1",
        // and tapping again stores "0".
        w.config["fcallin"] = "0"
        val a = Host.launch(CallBarringActivity::class.java)
        val sb = a.findViewById<SwitchButton>(R.id.sb_call_barring)
        assertTrue(Host.runUntil { sb.isOn })
        sb.performClick()
        assertTrue(Host.runUntil { w.config["fcallin"] == "1" && Q3.toast() == "设置成功" })
        sb.performClick()
        assertTrue(Host.runUntil { w.config["fcallin"] == "0" })
    }

    @Test
    fun setTheHeartRateAlarmRange() {
        val w = Q3.signIn()
        val a = Host.launch(HeartSetActivity::class.java)
        val low = a.findViewById<WheelView>(R.id.wh_one)
        val high = a.findViewById<WheelView>(R.id.wh_two)
        // A new watch's range, 50-120.
        assertTrue(Host.runUntil { low.currentItem == 15 && high.currentItem == 60 })
        low.currentItem = 20
        high.currentItem = 70
        Q3.right(a)
        assertTrue(Host.runUntil { w.config["fheartRange"] == "55-130" && Q3.toast() == "设置成功" })
    }

    @Test
    fun aWatchWithNoHeartRangeOpensItsHeartSetting() {
        val w = Q3.signIn()
        w.config.remove("fheartRange")
        // Clears the toasts shown during sign-in, so the null check below sees only this screen's
        // toasts.
        ShadowToast.reset()
        Host.launch(HeartSetActivity::class.java)
        // Without fheartRange, the screen must open with no dialog showing.
        assertTrue(Host.runUntil { Q3.dialog() == null })
        assertEquals(null, Q3.toast())
    }

    @Test
    fun chooseTheLocationModeAndInterval() {
        val w = Q3.signIn()
        w.config["flocation"] = "600"
        w.config["floctype"] = "1"
        val a = Host.launch(LocModelActivity::class.java)
        val minute = a.findViewById<ItemView>(R.id.item_minute)
        // flocation is in seconds: 600 shows as 10 minutes.
        assertTrue(Host.runUntil { minute.detailText == "10分钟" })
        a.findViewById<View>(R.id.item_accurate_mode).performClick()
        // Accurate mode takes effect as soon as it is tapped, storing floctype "2".
        assertTrue(Host.runUntil { w.config["floctype"] == "2" })
        minute.performClick()
        // The third interval is 15 minutes, stored as 900; the mode chosen earlier stays "2".
        Q3.sheet(3)
        assertEquals("15分钟", minute.detailText)
        assertTrue(Host.runUntil { w.config["flocation"] == "900" && w.config["floctype"] == "2" })
    }

    @Test
    fun setTheRingAndVolumesWithAPreview() {
        val w = Q3.signIn()
        // fcaller "2" shows as ring 2. fivolume "5" shows as call-volume progress 4, and fcvolume
        // "3" as speaker progress 3.
        w.config.putAll(mapOf("fcaller" to "2", "fivolume" to "5", "fcvolume" to "3"))
        val pkg = RuntimeEnvironment.getApplication().packageName
        for (r in listOf(R.raw.s1imy01, R.raw.s1imy02, R.raw.s1imy03, R.raw.s1imy04, R.raw.s1imy05))
            // Each raw ring gets media info with a 1000 ms duration and no preparation delay, so a
            // player built for it can prepare and start.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://$pkg/$r"), ShadowMediaPlayer.MediaInfo(1000, 0))
        val played = mutableListOf<ShadowMediaPlayer>()
        // Records the shadow of every MediaPlayer created, so the preview can be checked.
        ShadowMediaPlayer.setCreateListener { _, shadow -> played += shadow }

        val ring = Host.launch(RingActivity::class.java)
        val item = ring.findViewById<ItemView>(R.id.item_ring)
        val call = ring.findViewById<SeekBar>(R.id.sb_call_volume)
        assertTrue(Host.runUntil { item.detailText == "铃声2" })
        assertEquals(4, call.progress)
        assertEquals(3, ring.findViewById<SeekBar>(R.id.sb_speak_volume).progress)
        // Saved as fivolume "7", because fivolume is progress plus one.
        call.progress = 6

        item.performClick()
        assertTrue(Host.runUntil { Host.current is RingSelectActivity })
        val select = Host.current!!
        // In this screen, the fl_thursday row is ring 3, which starts a preview of s1imy03.
        select.findViewById<View>(R.id.fl_thursday).performClick()
        assertEquals(R.raw.s1imy03, played.last().sourceResId)
        assertEquals(ShadowMediaPlayer.State.STARTED, played.last().state)
        Q3.right(select)
        assertEquals("铃声3", item.detailText)

        Q3.right(ring)
        // The save sends all three values together; fcvolume stays "3" because it was not changed.
        assertTrue(Host.runUntil { w.config["fcaller"] == "3" && w.config["fivolume"] == "7" && w.config["fcvolume"] == "3" })
    }

    @Test
    fun seeADaysRouteFromTheMainScreenAndFromTheMotionHistory() {
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        // Exactly 24 hours earlier, so that report falls on another date and must be left out of
        // today's route.
        val yesterday = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() - 86_400_000))
        // The watch's day: its motion record on the backend and the points it reported.
        val w = Q3.signIn { u ->
            server.health.motion.getOrPut(u.feid) { mutableMapOf() }[today] = mutableMapOf("feid" to u.feid, "fdate" to today,
                    "fstepsNumber" to "3200", "fdistance" to "2.1")
        }
        val feid = App.equipment.fid
        // The reports are out of time order (09:00, the day before, 17:30, 12:00), so the route
        // has to sort them and drop the other day's report.
        server.watch.report(w.imei, 39.91, 116.40, "$today 09:00:00")
        server.watch.report(w.imei, 39.90, 116.38, "$yesterday 18:00:00")
        server.watch.report(w.imei, 39.93, 116.42, "$today 17:30:00")
        server.watch.report(w.imei, 39.92, 116.41, "$today 12:00:00")

        val main = Host.current as MainActivity
        val pager = main.findViewById<RecyclerView>(R.id.viewPager)
        // Waits for all seven cells and for item 6 to be loaded before scrolling to it.
        assertTrue(Host.runUntil { pager.adapter!!.itemCount == 7 && (pager.adapter as com.branora.bfydapp.adapter.DataAdapter).getItem(6) != null })
        pager.scrollToPosition(6)
        // The view holder appears only after layout runs on the looper, so it is polled.
        assertTrue(Host.runUntil { pager.findViewHolderForAdapterPosition(6) != null })
        pager.findViewHolderForAdapterPosition(6)!!.itemView.findViewById<View>(R.id.row1cell1).performClick()
        assertTrue(Host.runUntil { Host.current is RouteActivity })
        val first = Host.current as RouteActivity
        assertRoute(first, today)

        // The history screen is launched directly with the equipment's fid.
        val history = Host.launch(MotionHistoryActivity::class.java, Intent().putExtra("fid", feid))
        val chart = history.findViewById<ChartsView>(R.id.cv_sleep_history)
        assertTrue(Host.runUntil { history.dates.isNotEmpty() })
        // Picks the last date in the chart, the one the test expects to be today.
        chart.itemClickListener!!.onItemClick(history.dates.lastIndex)
        history.findViewById<View>(R.id.rowView).findViewById<View>(R.id.row1cell1).performClick()
        assertTrue(Host.runUntil { Host.current is RouteActivity && Host.current !== first })
        assertRoute(Host.current as RouteActivity, today)
    }

    /** The day's three points, in time order: start, normal and end markers, and the line through them. */
    private fun assertRoute(route: RouteActivity, day: String) {
        // Three markers plus one polyline.
        assertTrue(Host.runUntil { route.map.overlays.size == 4 })
        assertEquals(day, route.title)
        val markers = route.map.overlays.filterIsInstance<MarkerOptions>()
        // Sorted by time, today's points give latitudes 39.91, 39.92 and 39.93; yesterday's 39.90
        // is left out.
        assertEquals(listOf(39.91, 39.92, 39.93), markers.map { it.position.latitude })
        assertEquals(listOf(route.startBitmap, route.normalBitmap, route.endBitmap), markers.map { it.icon })
        val line = route.map.overlays.filterIsInstance<PolylineOptions>().single()
        // The line follows the same time order, checked by longitude.
        assertEquals(listOf(116.40, 116.41, 116.42), line.points.map { it.longitude })
    }

    @Test
    fun keepTheWatchPhoneBook() {
        val w = Q3.signIn()
        val book = Host.launch(ContactsActivity::class.java)
        val list = book.findViewById<ListView>(R.id.rec_contacts)
        // The empty phone book shows its toast.
        assertTrue(Host.runUntil { Q3.toast() == "没有联系人" })

        Q3.right(book)
        // Item 2 of the sheet adds a contact by hand.
        Q3.sheet(2)
        assertTrue(Host.runUntil { Host.current is ContactAddActivity })
        val add = Host.current!!
        // The name is stored exactly as typed, space included.
        add.findViewById<EditText>(R.id.edt_name).setText("张 三")
        add.findViewById<EditText>(R.id.edt_number).setText("13800138000")
        Q3.right(add)
        assertTrue(Host.runUntil { list.childCount == 1 && add.isFinishing })
        assertEquals(listOf("张 三" to "13800138000"), w.contacts.map { it["fname"] to it["ftel"] })

        list.performItemClick(list.getChildAt(0), 0, 0)
        // Item 1 of the row's sheet places a call: ACTION_CALL with a tel: URI for the number.
        Q3.sheet(1)
        val call = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals(Uri.parse("tel:13800138000"), call.data)

        list.performItemClick(list.getChildAt(0), 0, 0)
        // Item 2 edits the contact; item 3, further on, deletes it.
        Q3.sheet(2)
        assertTrue(Host.runUntil { Host.current is ContactEditActivity })
        val edit = Host.current!!
        assertEquals("张 三", edit.findViewById<EditText>(R.id.edt_name).text.toString())
        edit.findViewById<EditText>(R.id.edt_number).setText("13900139000")
        Q3.right(edit)
        assertTrue(Host.runUntil { w.contacts.single()["ftel"] == "13900139000" && edit.isFinishing })
        // The list's adapter item is updated as well as the server's record.
        assertEquals("13900139000", (list.adapter.getItem(0) as com.branora.bfydapp.ui.xinyi.contacts.Contacts).ftel)

        list.performItemClick(list.getChildAt(0), 0, 0)
        Q3.sheet(3)
        assertEquals("是否删除该联系人?", Q3.alertText())
        Q3.alert(R.id.btn_pos)
        assertTrue(Host.runUntil { w.contacts.isEmpty() && list.adapter.count == 0 && Q3.toast() == "删除成功" })
    }

    @Test
    fun importPhoneContactsIntoTheWatch() {
        val w = Q3.signIn()
        // Installs two phone contacts; the first number is written with spaces.
        PhoneContacts.install("李四" to "139 0000 1111", "王五" to "13700001111")
        val book = Host.launch(ContactsActivity::class.java)
        val list = book.findViewById<ListView>(R.id.rec_contacts)
        Q3.right(book)
        Q3.sheet(1)
        assertTrue(Host.runUntil { Host.current is ContactImportActivity })
        val import = Host.current!!
        val rows = import.findViewById<ListView>(R.id.rec_contacts)
        assertTrue(Host.runUntil { rows.childCount == 2 })
        // Only the first row is ticked, so only that contact is imported.
        rows.getChildAt(0).performClick()
        Q3.right(import)
        assertTrue(Host.runUntil { import.isFinishing && list.adapter.count == 1 })
        // The spaces are removed from the number before it reaches the watch.
        assertEquals(listOf("李四" to "13900001111"), w.contacts.map { it["fname"] to it["ftel"] })
        assertEquals("导入成功", Q3.toast())
    }

    @Test
    fun setTheFourFamilyNumbers() {
        val w = Q3.signIn()
        // Family slots are keyed "0" to "3"; slot "0" fills number1.
        w.family["0"] = mapOf("fid" to "1", "ftype" to "0", "fname" to "爸爸", "ftel" to "13811112222")
        val family = Host.launch(FamilyActivity::class.java)
        val first = family.findViewById<ItemView>(R.id.number1)
        assertTrue(Host.runUntil { first.text == "爸爸" })
        assertEquals("13811112222", first.detailText)

        family.findViewById<View>(R.id.number3).performClick()
        assertTrue(Host.runUntil { Host.current is FamilyEditActivity })
        val edit = Host.current!!
        edit.findViewById<EditText>(R.id.edt_name).setText("妈妈")
        edit.findViewById<EditText>(R.id.edt_number).setText("13911113333")
        Q3.right(edit)
        val third = family.findViewById<ItemView>(R.id.number3)
        assertTrue(Host.runUntil { third.text == "妈妈" && edit.isFinishing })
        assertEquals("13911113333", third.detailText)
        // number3 is saved under slot key "2".
        assertEquals("13911113333", w.family["2"]!!["ftel"])
    }
}
