/*
 * Drives the friend screens through their real activities against the server that Host holds. Each
 * test signs in, seeds other accounts and friend links with Drive.other and social.befriend, then
 * opens a screen by launch or by the drawer. It types and clicks, waits with await or awaitToast,
 * and asserts on both the views and the server's social and health records. Tests that return to
 * an earlier screen keep the view references they took before, since those activities stay alive
 * behind the one on top.
 */
package com.branora.bfydapp.social

import android.graphics.drawable.BitmapDrawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.branora.Host
import com.branora.bfydapp.R
import com.branora.bfydapp.adapter.DataAdapter
import com.branora.bfydapp.bean.Heart
import com.branora.bfydapp.bean.Motion
import com.branora.bfydapp.bean.Sleep
import com.branora.bfydapp.ui.InputActivity
import com.branora.bfydapp.ui.friend.AddFriendActivity
import com.branora.bfydapp.ui.friend.AddFriendInfoActivity
import com.branora.bfydapp.ui.friend.FriendInfoActivity
import com.branora.bfydapp.ui.friend.FriendRecActivity
import com.branora.bfydapp.ui.friend.FriendsActivity
import com.branora.bfydapp.ui.friend.ScannerFriendActivity
import com.branora.bfydapp.ui.main.HeartHistoryActivity
import com.branora.Host.await
import com.branora.Host.awaitToast
import com.branora.Host.click
import com.branora.bfydapp.social.Drive.dialogWith
import com.branora.Host.on
import com.branora.bfydapp.social.Drive.other
import com.branora.bfydapp.social.Drive.pullUp
import com.branora.bfydapp.social.Drive.rows
import com.branora.bfydapp.social.Drive.toolbarRight
import com.branora.Host.top
import com.branora.Host.type
import com.branora.host.HostRunner
import com.branora.util.ImageUtil
import device.CameraStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(HostRunner::class)
class FriendsTest {
    /**
     * These are getters, so each use reads Host.server at that moment and not when the test
     * instance is created.
     */
    private val server get() = Host.server
    private val social get() = Host.server.social

    /** The views [id] of the rows [list] shows. */
    private fun shown(list: ListView, id: Int) = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id) }

    /**
     * Waits until the list has at least one row between header and footer, so callers can index
     * rows right away.
     */
    private fun friendsList(): ListView {
        val list = on<FriendsActivity>().findViewById<ListView>(R.id.rec_friends)
        await("the friend list") { rows(list) > 0 }
        return list
    }

    @Test
    fun browseMyFriendsFromTheDrawerToTheEndOfTheList() {
        // Eleven friends, one more than the first page holds, so a second page is needed.
        val me = Host.signIn(nickname = "amy")
        (1..11).forEach { social.befriend(me, other("f$it").apply { fsignature = "每天一万步" }, if (it == 1) "老同学" else "") }
        val menu = top.findViewById<RecyclerView>(R.id.rec_menu)
        (0 until menu.childCount).map { menu.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_name).text == "我的亲友" }.performClick()
        val list = friendsList()
        // Only ten of the eleven friends arrive on the first page.
        assertEquals(10, rows(list))
        // The first row's title is expected to show the remark 老同学 instead of the nickname.
        assertEquals("老同学", shown(list, R.id.message_title)[0].text)
        assertEquals("每天一万步", shown(list, R.id.message_detail)[0].text)
        pullUp(list)
        await("the second page") { rows(list) == 11 }
        pullUp(list)
        // A further pull-up past the last page brings the no-more-data toast and adds no rows.
        awaitToast("没有更多数据")
        assertEquals(11, rows(list))
    }

    @Test
    fun aUserWithoutFriendsIsToldSo() {
        Host.signIn(nickname = "amy")
        Host.launch(FriendsActivity::class.java)
        // With no friend links, opening the list ends in the no-data toast.
        awaitToast("没有数据")
    }

    @Test
    fun addAFriendByNumber() {
        val me = Host.signIn(nickname = "amy")
        val bob = other("bob").apply { fareaname = "浙江 杭州"; fsex = "0" }
        Host.launch(AddFriendActivity::class.java)
        type(R.id.search_friend, bob.mobile)
        click(R.id.txt_search)
        val info = on<AddFriendInfoActivity>()
        assertEquals("bob", info.mFriendItem.getText())
        assertEquals(bob.faccount, info.mFriendItem.getSubText())
        assertEquals("浙江 杭州", info.mInfoCity.getDetailText())
        // The test expects fsex "0" to be shown as 女.
        assertEquals("女", info.mInfoSex.getDetailText())
        click(R.id.info_memo)
        on<InputActivity>()
        type(R.id.edt_put, "阿博")
        // Saving the memo with the toolbar's right button returns to the info screen, which shows
        // the new remark before anything is sent.
        toolbarRight()
        assertEquals("阿博", info.mInfoMemo.getDetailText())
        // performClick returns true only when the button has a click listener.
        assertTrue(info.findViewById<View>(R.id.btn_add_friend).performClick())
        awaitToast("请求已发送")
        // The request carries the remark typed before sending.
        assertEquals("阿博", social.requests.single { it.from == me.fid && it.to == bob.fid }.remark)
        val msg = social.messages.single { it.to == bob.fid }.fields
        // The other user receives a message whose description is built from the sender's nickname.
        assertEquals(listOf("1", "1", me.fid, "amy申请添加你为好友"), listOf(msg["ftype"], msg["fstate"], msg["fcuid"], msg["fdesc"]))
    }

    @Test
    fun addAFriendByScanningTheQrCardTheOtherShows() {
        val amy = Host.signIn(nickname = "amy")
        Host.launch(AddFriendActivity::class.java)
        click(R.id.ll_code)
        // Takes the bitmap that amy's QR dialog shows, to be used later as the image bob's camera
        // sees.
        val card = (dialogWith(R.id.img_qc_code).findViewById<ImageView>(R.id.img_qc_code).drawable as BitmapDrawable).bitmap

        // Signing in as bob switches the current user; the card bitmap is kept from amy's session.
        val bob = Host.signIn(nickname = "bob")
        CameraStandIn.grant()
        Host.launch(AddFriendActivity::class.java)
        click(R.id.item_scan)
        val scanner = on<ScannerFriendActivity>()
        // Feeds the card to the camera again on each check while the scanner is on top, and stops
        // once the info screen is shown.
        await("the scanner reads amy's card") { if (Host.current === scanner) CameraStandIn.show(scanner, card); Host.current is AddFriendInfoActivity }
        assertEquals(amy.faccount, (top as AddFriendInfoActivity).mFriendItem.getSubText())
        // The scanner closes itself after a successful read.
        assertTrue(scanner.isFinishing)
        click(R.id.btn_add_friend)
        awaitToast("请求已发送")
        assertTrue(social.requests.any { it.from == bob.fid && it.to == amy.fid })
    }

    @Test
    fun searchRefusesAnEmptyNumberOneselfAndAnUnknownNumber() {
        val me = Host.signIn(nickname = "amy")
        Host.launch(AddFriendActivity::class.java)
        // An empty search field gets the first toast.
        click(R.id.txt_search)
        awaitToast("请输入手机号码或缤纷号")
        type(R.id.search_friend, me.faccount)
        click(R.id.txt_search)
        awaitToast("自己不能添加自己")
        type(R.id.search_friend, "99999999999999")
        click(R.id.txt_search)
        awaitToast("用户不存在")
        // None of the three refused searches opened another screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())
    }

    @Test
    fun aScannedTextThatIsNotAnAccountIsRefusedAndScanningGoesOn() {
        val amy = other("amy")
        Host.signIn(nickname = "bob")
        CameraStandIn.grant()
        val scanner = Host.launch(ScannerFriendActivity::class.java)
        // The QR image holds text that is not an account, which brings the wrong-code toast.
        CameraStandIn.show(scanner, ImageUtil.createQRImage("1380013800", 170, 170)!!)
        awaitToast("请扫描正确的二维码")
        // Scanning goes on after the refusal, so a valid account can still be read without
        // relaunching.
        await("the scanner reads amy's account") {
            if (Host.current === scanner) CameraStandIn.show(scanner, ImageUtil.createQRImage(amy.faccount, 170, 170)!!)
            Host.current is AddFriendInfoActivity
        }
        assertEquals(amy.faccount, (top as AddFriendInfoActivity).mFriendItem.getSubText())
    }

    @Test
    fun seeAFriendEditTheRemarkAndSwitchSharing() {
        val me = Host.signIn(nickname = "amy")
        val bob = other("bob").apply { fareaname = "浙江 杭州"; fcity = "330100" }
        social.befriend(me, bob)
        Host.launch(FriendsActivity::class.java)
        val list = friendsList()
        // The first child after the header views is bob's row.
        assertTrue((list.getChildAt(list.headerViewsCount)).performClick())
        val info = on<FriendInfoActivity>()
        await("bob's profile") { info.mInfoCity.getDetailText() == "浙江 杭州" }
        // Sharing starts switched on for a new friend link.
        assertTrue(info.mSbShare.isOn)

        click(R.id.info_memo)
        on<InputActivity>()
        type(R.id.edt_put, "阿博")
        toolbarRight()
        awaitToast("设置成功")
        assertEquals("阿博", social.link(me.fid, bob.fid)!!.remark)
        // The friend list behind the info screen refreshes on its own; the test waits for the new
        // remark to appear in it.
        Host.runUntil { shown(list, R.id.message_title).firstOrNull()?.text == "阿博" }
        assertEquals("阿博", shown(list, R.id.message_title)[0].text)

        // Clears earlier toasts so the next awaitToast cannot match the remark's success message.
        ShadowToast.reset()
        info.mSbShare.performClick()
        awaitToast("设置成功")
        // Switching sharing off stores "2", the value that hides a friend's data arrow in the last
        // test.
        assertEquals("2", social.link(me.fid, bob.fid)!!.share)
    }

    @Test
    fun deleteAFriendFromItsScreenAndByLongPress() {
        val me = Host.signIn(nickname = "amy")
        val bob = other("bob")
        val cal = other("cal")
        social.befriend(me, bob)
        social.befriend(me, cal)
        Host.launch(FriendsActivity::class.java)
        val list = friendsList()
        assertEquals(2, rows(list))
        assertTrue(list.getChildAt(list.headerViewsCount).performClick())
        val info = on<FriendInfoActivity>()
        click(R.id.btn_delete_friend)
        // On the friend screen, deleting is confirmed with btn_neg, while the long-press dialog
        // below uses btn_pos.
        assertTrue(dialogWith(R.id.btn_neg).findViewById<View>(R.id.btn_neg).performClick())
        await("the friend screen closes") { info.isFinishing }
        assertNull(social.link(me.fid, bob.fid))
        // The link is gone in both directions.
        assertNull(social.link(bob.fid, me.fid))
        // The list behind the closed screen drops bob's row, leaving only cal.
        await("bob's row goes") { rows(list) == 1 }

        assertTrue(list.getChildAt(list.headerViewsCount).performLongClick())
        assertTrue(dialogWith(R.id.btn_pos).findViewById<View>(R.id.btn_pos).performClick())
        awaitToast("删除成功")
        assertEquals(0, rows(list))
        assertTrue(social.friends(me.fid).isEmpty())
    }

    /**
     * Returns the items held by the DataAdapter behind the RecyclerView whose id is viewPager.
     */
    private fun pages(data: FriendRecActivity) = (data.findViewById<RecyclerView>(R.id.viewPager).adapter as DataAdapter).data

    @Test
    fun viewAFriendsMotionSleepAndHeartAndTheirHistory() {
        val me = Host.signIn(nickname = "amy")
        val bob = other("bob")
        val cal = other("cal")
        social.befriend(me, bob)
        social.befriend(me, cal)
        // Sets share on the link from cal to amy, which hides cal's data arrow in amy's list.
        social.link(cal.fid, me.fid)!!.share = "2"
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        // Health records are keyed first by the friend's feid and then by date, so the friend's
        // screen finds today's values.
        server.health.motion[bob.feid] = mutableMapOf(today to mutableMapOf("feid" to bob.feid, "fdate" to today, "fstepsNumber" to "4321",
                "fdistance" to "3.1", "fconsume" to "120", "fplanStepNumber" to "10000"))
        server.health.sleep[bob.feid] = mutableMapOf(today to mutableMapOf("feid" to bob.feid, "fdate" to today, "fsleepLength" to "420",
                "fdeepSleepLength" to "200", "fshallowSleepLength" to "220", "fsleepTime" to "23:00", "fwakeTime" to "07:00",
                "fwakeLength" to "0", "fyestreenSL" to "0", "fsleepTimeLong" to "480"))
        server.health.heart[bob.feid] = mutableListOf(standin.HeartRec("h1", bob.feid, "72", "0", "08:30:00", today))
        Host.launch(FriendsActivity::class.java)
        val list = friendsList()
        val arrows = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<ImageView>(R.id.message_arrow) }
        // Row 1 is cal, whose link has share "2", so its arrow is hidden.
        assertEquals(View.GONE, arrows[1].visibility)
        assertTrue(arrows[0].performClick())
        val data = on<FriendRecActivity>()
        assertEquals(bob.feid, data.feid)
        // The newest item on the page is expected to be a Motion holding bob's step count.
        await("bob's steps") { (pages(data).lastOrNull() as? Motion)?.fstepsNumber == "4321" }
        click(R.id.sm_item)
        await("bob's sleep") { (pages(data).lastOrNull() as? Sleep)?.fsleepLength == "420" }
        click(R.id.xl_item)
        // The heart value 72 is expected to show with the 次 unit in ftestResult1.
        await("bob's heart") { (pages(data).lastOrNull() as? Heart)?.ftestResult1?.contains("72次") == true }
        click(R.id.btn_lsjl)
        val history = on<HeartHistoryActivity>()
        // The history screen receives bob's feid under the "fid" extra.
        assertEquals(bob.feid, history.intent.getStringExtra("fid"))
        // The single heart record dated today forms one group.
        await("bob's heart history") { history.recHistory.expandableListAdapter?.groupCount == 1 }
    }
}
