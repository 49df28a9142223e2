/*
 * Drives the message centre and its sub-screens under HostRunner. Each test seeds the social
 * server with friend requests and typed messages, opens screens by clicking or with Host.launch,
 * and then checks badges, row texts, paging, friend acceptance and notification switches. Screens
 * load asynchronously, so every check that depends on loaded data goes through await. Property
 * holds the unread counters and switch flags that both the screens and the assertions read.
 */
package com.branora.bfydapp.social

import android.support.v7.widget.RecyclerView
import android.widget.ListView
import android.widget.TextView
import com.branora.Host
import com.branora.bfydapp.R
import com.branora.bfydapp.model.Property
import com.branora.bfydapp.ui.message.CommMessageActivity
import com.branora.bfydapp.ui.message.FriendMessageActivity
import com.branora.bfydapp.ui.message.MessageCenterActivity
import com.branora.bfydapp.ui.message.NotificationActivity
import com.branora.Host.await
import com.branora.Host.awaitToast
import com.branora.Host.click
import com.branora.Host.on
import com.branora.bfydapp.social.Drive.other
import com.branora.bfydapp.social.Drive.pullUp
import com.branora.bfydapp.social.Drive.rows
import com.branora.bfydapp.social.Drive.toolbarRight
import com.branora.Host.top
import com.branora.bfydapp.widget.BodgeView
import com.branora.comm.view.ItemView
import com.branora.host.HostRunner
import com.branora.comm.view.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.util.ReflectionHelpers

@RunWith(HostRunner::class)
class MessagesTest {
    /**
     * A getter, so Host.server is looked up on each use rather than once when the test instance is
     * built.
     */
    private val social get() = Host.server.social

    /**
     * Reaches the BodgeView's field named text by reflection, so badge counts compare as strings
     * such as "2".
     */
    private fun badge(centre: MessageCenterActivity, id: Int) = ReflectionHelpers.getField<String>(centre.findViewById<BodgeView>(id), "text")
    private fun row(centre: MessageCenterActivity, id: Int) = centre.findViewById<ItemView>(id)
    /**
     * Reads the view with the given id from each child the list has laid out; children without
     * that view are skipped, so header rows add nothing.
     */
    private fun shown(list: ListView, id: Int) = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }

    @Test
    fun theMessageCentreGivesEachCategoryItsLatestTextAndCount() {
        val me = Host.signIn(nickname = "amy")
        social.request(other("bob"), me, "")
        // Two type 7 messages and one type 6: the checks below expect the system badge to read 2,
        // the battery badge 1, and the system row to show the newer fdesc.
        social.message(me.fid, "7", mapOf("ftitle" to "系统", "fdesc" to "欢迎使用", "fctime" to "2026-03-04 05:06:07"))
        social.message(me.fid, "7", mapOf("ftitle" to "系统", "fdesc" to "新版本已发布", "fctime" to "2026-03-05 08:09:10"))
        social.message(me.fid, "6", mapOf("ftitle" to "电量", "fdesc" to "手环电量低"))
        // The drawer menu of the top activity; the row whose tv_name holds the message-centre
        // label is found by its text and clicked.
        val menu = top.findViewById<RecyclerView>(R.id.rec_menu)
        (0 until menu.childCount).map { menu.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_name).text == "消息中心" }.performClick()
        val centre = on<MessageCenterActivity>()
        // The remaining assertions run only after the system badge reaches 2, which shows the
        // counts have loaded.
        await("the counts") { badge(centre, R.id.bodge_system) == "2" }
        assertEquals("新版本已发布", row(centre, R.id.msg_system).getSubText())
        // The later fctime, cut down to month-day hour:minute.
        assertEquals("03-05 08:09", row(centre, R.id.msg_system).getDetailText())
        // A friend request is summarised as the requester's nickname followed by a fixed phrase.
        assertEquals("bob申请添加你为好友", row(centre, R.id.msg_friend).getSubText())
        assertEquals(listOf("1", "1", "0"), listOf(badge(centre, R.id.bodge_friend), badge(centre, R.id.bodge_battery), badge(centre, R.id.bodge_sleep)))
        // The Property counters match the badges: one friend request, two system messages and one
        // battery message.
        assertEquals(listOf(1, 2, 1), listOf(Property.friendCount, Property.systemCount, Property.powerCount))

        // Opening the system list is what marks system messages read and brings
        // Property.systemCount to 0.
        click(R.id.msg_system)
        on<CommMessageActivity>()
        await("system read") { Property.systemCount == 0 }
        // A fresh centre is launched so the badges are read again; the friend badge must stay at 1
        // while only the system badge drops.
        val again = Host.launch(MessageCenterActivity::class.java)
        await("the system badge drops") { badge(again, R.id.bodge_friend) == "1" && badge(again, R.id.bodge_system) == "0" }
    }

    @Test
    fun readEachCategoryPageByPage() {
        val me = Host.signIn(nickname = "amy")
        // Maps each centre row id to its message type; each type gets one message titled "t" plus
        // the type and described as "d" plus the type.
        val types = mapOf(R.id.msg_balance to "3", R.id.msg_motion to "10", R.id.msg_sleep to "5", R.id.msg_battery to "6", R.id.msg_system to "7")
        // With the ten extra type 7 messages and eleven friend requests that follow, the system
        // list and the friend list each hold 11 entries, one more than the first page of 10
        // checked below.
        types.values.forEach { social.message(me.fid, it, mapOf("ftitle" to "t$it", "fdesc" to "d$it")) }
        (1..10).forEach { social.message(me.fid, "7", mapOf("ftitle" to "t7", "fdesc" to "more$it")) }
        (1..11).forEach { social.request(other("f$it"), me, "") }
        val centre = Host.launch(MessageCenterActivity::class.java)
        for ((id, type) in types) {
            // Every category reuses CommMessageActivity, so the current activity is recorded
            // first; otherwise on() could return the previous category's screen before the new one
            // is on top.
            val before = Host.current
            centre.findViewById<ItemView>(id).performClick()
            await("category $type opens") { Host.current !== before }
            val list = on<CommMessageActivity>().findViewById<ListView>(R.id.rec_messages)
            await("category $type") { rows(list) > 0 }
            // Index 0 is the first row shown in the category list.
            assertEquals("t$type", shown(list, R.id.item_title)[0])
            // The system category holds eleven messages, so only the other categories are expected
            // to list exactly one detail.
            if (type != "7") assertEquals(listOf("d$type"), shown(list, R.id.item_detail))
        }
        // mapOf keeps insertion order, so type "7" is the last category opened and its list is
        // still on top.
        val system = (top as CommMessageActivity).findViewById<ListView>(R.id.rec_messages)
        assertEquals(10, rows(system))
        // Pulling up loads the next page, taking the system list from 10 rows to all 11.
        pullUp(system)
        await("the last system message") { rows(system) == 11 }
        // The last entry is the first system message posted, so the list is ordered newest first.
        assertEquals("d7", (top as CommMessageActivity).messages.last().fdesc)
        // A further pull finds nothing left and shows a toast instead of adding rows.
        pullUp(system)
        awaitToast("没有更多")

        // The friend list pages the same way: 10 rows, then 11 after one pull.
        centre.findViewById<ItemView>(R.id.msg_friend).performClick()
        val friends = on<FriendMessageActivity>().findViewById<ListView>(R.id.rec_messages)
        await("friend requests") { rows(friends) == 10 }
        pullUp(friends)
        await("the last friend request") { rows(friends) == 11 }
    }

    @Test
    fun acceptAFriendRequest() {
        val me = Host.signIn(nickname = "amy")
        val bob = other("bob")
        // The third argument is stored as the remark on the requester's link, which is checked
        // after acceptance.
        social.request(bob, me, "小艾")
        Host.launch(MessageCenterActivity::class.java)
        click(R.id.msg_friend)
        val list = on<FriendMessageActivity>().findViewById<ListView>(R.id.rec_messages)
        await("bob's request") { rows(list) == 1 }
        assertEquals(listOf("bob"), shown(list, R.id.item_title))
        // Skips the list's header views to reach the first request row.
        val state = list.getChildAt(list.headerViewsCount).findViewById<TextView>(R.id.item_state)
        assertEquals("添加", state.text)
        state.performClick()
        // Accepting changes the row's state text in place.
        await("accepted") { shown(list, R.id.item_state) == listOf("已添加") }
        // The friendship is recorded in both directions.
        assertEquals(listOf(bob.fid), social.friends(me.fid).map { it.fid })
        assertEquals(listOf(me.fid), social.friends(bob.fid).map { it.fid })
        assertEquals("小艾", social.link(bob.fid, me.fid)!!.remark)
        // The requester is told by a type "2" message that joins both nicknames.
        val told = social.messages.last { it.to == bob.fid }.fields
        assertEquals(listOf("2", "amy和bob成为了好友"), listOf(told["ftype"], told["fdesc"]))
    }

    @Test
    fun notificationSwitchesAreKept() {
        Host.signIn(nickname = "amy")
        Host.launch(MessageCenterActivity::class.java)
        // The toolbar's right button opens the notification settings.
        toolbarRight()
        on<NotificationActivity>()
        // Flags are captured first, so the checks hold whatever the switches started at.
        val before = listOf(Property.notify, Property.sound, Property.vibration)
        // Toggling sb_notify and sb_var flips Property.notify and Property.vibration and leaves
        // Property.sound as it was.
        top.findViewById<SwitchButton>(R.id.sb_notify).performClick()
        top.findViewById<SwitchButton>(R.id.sb_var).performClick()
        assertEquals(listOf(!before[0], before[1], !before[2]), listOf(Property.notify, Property.sound, Property.vibration))
        // A newly launched screen sets its switches from the stored flags, so the toggles are kept
        // across launches.
        val again = Host.launch(NotificationActivity::class.java)
        assertEquals(listOf(!before[0], before[1], !before[2]),
                listOf(R.id.sb_notify, R.id.sb_voice, R.id.sb_var).map { again.findViewById<SwitchButton>(it).isOn })
        assertNotEquals(before, listOf(Property.notify, Property.sound, Property.vibration))
    }
}
