/*
 * Drives the sports circle's screens (rankings, challenge creation, challenge details, history and
 * records) while building each scenario straight through the server API. The world is set up with
 * post(), which sends the same action codes and fields as the app: members, friendships, uploaded
 * steps, challenges and acceptances. The screens are then driven through Robolectric views and
 * dialogs. The server's clock is shifted by later() so that challenges can end, and resetClock
 * puts it back after each test. Rows are found by the texts they show, and each nickname carries
 * the per-test suffix in mark.
 */
package com.branora.bfydapp.sports

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.branora.Host
import com.branora.bfydapp.R
import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.dialog.DatePicker
import com.branora.bfydapp.dialog.NumberPicker
import com.branora.bfydapp.present.ArrayParse
import com.branora.bfydapp.ui.InputActivity
import com.branora.bfydapp.ui.friend.AddFriendInfoActivity
import com.branora.bfydapp.ui.main.MainActivity
import com.branora.bfydapp.ui.message.FriendMessageActivity
import com.branora.bfydapp.ui.message.MessageCenterActivity
import com.branora.bfydapp.ui.sports.AdversaryRecordActivity
import com.branora.bfydapp.ui.sports.ChallengeActivity
import com.branora.bfydapp.ui.sports.ChallengeDetailActivity
import com.branora.bfydapp.ui.sports.ChartsActivity
import com.branora.bfydapp.ui.sports.CreateActivity
import com.branora.bfydapp.ui.sports.EntryListActivity
import com.branora.bfydapp.ui.sports.EntryListChartsActivity
import com.branora.bfydapp.ui.sports.MuchChallengeDetailActivity
import com.branora.bfydapp.ui.sports.MyRecordActivity
import com.branora.bfydapp.ui.sports.SelectPeopleFragment
import com.branora.bfydapp.ui.sports.SportsMainActivity
import com.branora.bfydapp.ui.sports.bean.Charts
import com.branora.comm.BaseActivity
import com.branora.comm.util.KeyMap
import com.branora.comm.view.ItemView
import com.branora.host.HostRunner
import com.branora.library.comm.OkHttp
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.xutils.common.util.MD5
import standin.ChallengeRec
import standin.UserRec
import java.time.Clock
import java.time.Duration
import java.time.LocalDate

/** The sports circle (rankings and challenges) through its screens, against the stand-in server. */
@RunWith(HostRunner::class)
class SportsCircleTest {
    /**
     * A getter, so Host.server is read on each use.
     */
    private val server get() = Host.server
    /**
     * JUnit builds a new instance for each test, so every test gets its own five-digit suffix;
     * lookups by nickname then match only users made in that test.
     */
    private val mark = "${System.nanoTime() % 100000}"

    /**
     * later() replaces the server's clock, so it is restored after every test, including failed
     * ones.
     */
    @After
    fun resetClock() { server.sports.clock = Clock.systemDefaultZone() }

    // ---- the world: users, friendships, steps the bands uploaded, challenges ----

    private fun member(nick: String): UserRec =
            server.accounts.create(String.format("135%08d", (System.nanoTime() / 1000) % 100000000), MD5.md5("123456"))
                    .apply { fnickname = nick + mark }

    /**
     * Signs in through the app with the suffixed nickname, so the returned user matches rows
     * looked up by nick plus mark.
     */
    private fun me(nick: String) = Host.signIn(nickname = nick + mark)

    /** Posts an action as the app's presenters do; the answer's head and body. */
    private fun post(code: Int, vararg fields: Pair<String, Any?>): JsonObject {
        // The formatted task name serves both as the body's "action" field and as OkHttp.post's
        // second argument.
        val task = String.format(Const.task, code)
        // Fields are put in the order given, and null values are passed to put unchanged.
        val body = KeyMap.instance().put("action", task).apply { fields.forEach { put(it.first, it.second) } }.builder()
        // blockingFirst waits for the first response, so the call is synchronous; the !! fails the
        // test outright if the response has no body.
        return JsonParser.parseString(OkHttp.post(Const.API_URL, task, body).blockingFirst().body()!!.string()).asJsonObject
    }

    /**
     * Reads head.rtnCode; the helpers treat "0" as success.
     */
    private fun JsonObject.code() = getAsJsonObject("head")["rtnCode"].asString
    private fun JsonObject.msg() = getAsJsonObject("head")["rtnMsg"].asString

    /** [a] asks [b] to be friends and [b] accepts. */
    private fun friends(a: UserRec, vararg bs: UserRec) = bs.forEach { b ->
        assertEquals("0", post(Const.ADD_FRIEND, "userId" to a.fid, "fmobile" to b.faccount, "ftitle" to "", "fdesc" to "").code())
        // The second user accepts by naming the first as fauid; the other fields are sent empty.
        assertEquals("0", post(Const.AGREE_FRIEND, "userId" to b.fid, "fauid" to a.fid, "ftitle" to "", "fdesc" to "", "fid" to "").code())
    }

    /** [u]'s band uploads [steps] for the day [offset] days from today, as MotionPresenter does. */
    private fun steps(u: UserRec, offset: Long, steps: Int) {
        // The day goes as an ISO date from day(), and the steps are tied to the user's feid.
        assertEquals("0", post(Const.ADD_MOVING, "fstepsNumber" to "$steps", "fdate" to day(offset), "feid" to u.feid).code())
    }

    /**
     * Uses LocalDate.now() on the system clock, not server.sports.clock, so after later(n) day(n)
     * is the server's today.
     */
    private fun day(offset: Long) = LocalDate.now().plusDays(offset).toString()

    /** [by] challenges [to] (one-to-one when one, else a group), over the given days; the challenge. */
    private fun challenge(by: UserRec, vararg to: UserRec, begin: Long = 0, end: Long = 0, rank: String = "1",
                          limit: Int = 2000, name: String? = null): ChallengeRec {
        // fctype is "1" for a single opponent and "2" otherwise, with the fids joined by commas.
        // When name is null the server names the challenge, which the tests expect as "<creator>
        // VS <opponent>".
        val r = post(Const.CREATE_CHALLENGE, "userId" to by.fid, "fauid" to to.joinToString(",") { it.fid },
                "fctype" to if (to.size == 1) "1" else "2", "fcname" to name, "fclimit" to "$limit", "fcranktype" to rank,
                "fcbegintime" to day(begin), "fcendtime" to day(end), "fcdesc" to null)
        // On refusal the server's rtnMsg becomes the failure text.
        assertEquals(r.msg(), "0", r.code())
        // The challenge just created is taken to be the last one in the server's list.
        return server.sports.challenges.last()
    }

    /** Each of [who] accepts [c] from its message. */
    private fun accept(c: ChallengeRec, vararg who: UserRec) = who.forEach { u ->
        val m = server.social.messages.first { it.to == u.fid && it.fields["fsid"] == c.fsid }
        // Accepts through the fid of the first message sent to that user carrying the challenge's
        // fsid; first throws if no such message exists.
        assertEquals("0", post(Const.AGREE_CHALLENGE, "fid" to m.fields["fid"]).code())
    }

    /** Lets [days] days pass on the server. */
    private fun later(days: Long) { server.sports.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(days)) }

    // ---- driving the screens ----

    private fun await(what: String, done: () -> Boolean) = assertTrue(what, Host.runUntil(10.0, done))
    private inline fun <reified T : Activity> on(): T {
        // The failure text names the activity that was on top instead.
        await("${T::class.java.simpleName} on top, not ${Host.current}") { Host.current is T }
        return Host.current as T
    }
    /**
     * Returns the latest toast's text, or null when none was shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun awaitToast(text: String) = await("toast \"$text\"") { ShadowToast.showedToast(text) }

    /**
     * Depth-first in child order; EditText and buttons are TextViews, so their texts are included.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
    /**
     * The failure text lists every text found, so a missing one can be compared against what was
     * actually shown.
     */
    private fun shows(a: Activity, vararg text: String) = await("${a.javaClass.simpleName} shows ${text.toList()}: ${texts(a.window.decorView)}") {
        texts(a.window.decorView).containsAll(text.toList())
    }
    /** The row of [list] (ListView or RecyclerView) that shows [text]. */
    private fun row(list: ViewGroup, text: String): View {
        // The rows are read again after the wait, since a RecyclerView rebinds its views while
        // being scrolled.
        await("a row with $text") { rows(list).any { text in texts(it) } }
        return rows(list).first { text in texts(it) }
    }
    /** The rows of [list]; a RecyclerView is scrolled to each in turn. */
    private fun rows(list: ViewGroup): List<View> = if (list !is RecyclerView) (0 until list.childCount).map { list.getChildAt(it) }
    else (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { p ->
        list.scrollToPosition(p)
        // Each position is scrolled to and given up to 2.0 to bind; mapNotNull drops positions
        // that never bind, so the result can be shorter than itemCount.
        Host.runUntil(2.0) { list.findViewHolderForAdapterPosition(p) != null }
        list.findViewHolderForAdapterPosition(p)?.itemView
    }
    /**
     * The view type comes from the caller's expected type.
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById(id)
    /**
     * performClick returns true only when a click listener handled the click, so an unwired view
     * fails here.
     */
    private fun click(a: Activity, id: Int) = assertTrue(a.view<View>(id).performClick())
    private fun clickRow(list: ListView, text: String) {
        // getPositionForView counts header views, so the position matches the one the list's item
        // listener receives.
        val r = row(list, text)
        list.performItemClick(r, list.getPositionForView(r), 0)
    }
    /**
     * The txt_order text of the row showing the user's nickname.
     */
    private fun rank(list: ViewGroup, u: UserRec) = row(list, u.fnickname).findViewById<TextView>(R.id.txt_order).text.toString()
    private fun detail(a: Activity, id: Int) = a.view<ItemView>(id).detailText

    /**
     * Waits for the friend ranking to fill before returning the home screen.
     */
    private fun openCircle(): SportsMainActivity = Host.launch(SportsMainActivity::class.java).also { home ->
        await("the friend ranking loaded") { home.view<ListView>(R.id.rec_charts).childCount > 0 }
    }

    /** Picks [names] in the friend picker over [create], confirming a group pick. */
    private fun pick(create: CreateActivity, vararg names: String, confirm: Boolean) {
        // single() fails unless exactly one picker fragment is attached.
        val picker = create.supportFragmentManager.fragments.filterIsInstance<SelectPeopleFragment>().single()
        val list = picker.view!!.findViewById<RecyclerView>(R.id.rec_peoples)
        // Names are suffixed here, so callers pass bare nicknames.
        names.forEach { assertTrue(row(list, it + mark).performClick()) }
        // Only group picks are confirmed from the toolbar; createAOneToOneChallenge waits on the
        // picked name instead.
        if (confirm) assertTrue(picker.toolbar.right().performClick())
    }

    private fun pickDate(create: CreateActivity, id: Int, yearShift: Int) {
        // Opens the date dialog, moves its year wheel by yearShift from its current item, and
        // confirms.
        click(create, id)
        val d = ShadowDialog.getLatestDialog() as DatePicker
        d.mYearWheel.currentItem = d.mYearWheel.currentItem + yearShift
        assertTrue(d.findViewById<View>(R.id.btn_sure).performClick())
    }

    /**
     * The toolbar's right button submits a CreateActivity and opens MyRecordActivity from
     * ChallengeActivity.
     */
    private fun createButton(a: Activity) = (a as BaseActivity).toolbar!!.right()

    // ---- the jobs ----

    /** J11: the drawer's "运动圈" opens today's short friend ranking, the national one, and my ongoing challenges. */
    @Test
    fun theCircleHomeShowsShortRankingsAndMyOngoingChallenges() {
        val me = me("甲")
        val b = member("乙"); val c = member("丙")
        friends(me, b)
        // The third member is not a friend, so they appear only in the national ranking.
        steps(me, 0, 91000); steps(b, 0, 92000); steps(c, 0, 93000)
        accept(challenge(me, b), b)

        val main = on<MainActivity>()
        val menu = main.view<RecyclerView>(R.id.rec_menu)
        assertTrue(row(menu, "运动圈").performClick())
        val home = on<SportsMainActivity>()
        val charts = home.view<ListView>(R.id.rec_charts)
        // The friend with 92000 steps ranks 1 and the signed-in user with 91000 ranks 2.
        assertEquals(listOf("1", "2"), listOf(b, me).map { rank(charts, it) })
        shows(home, "92000步", "91000步", "甲$mark VS 乙$mark")
        // Two in the friend ranking: the circle asks for more friends.
        assertTrue("您的好友太少了,赶快去添加好友一起玩运动圈吧~" in texts(ShadowDialog.getLatestDialog().window!!.decorView))

        // The national ranking adds the stranger. The challenge icon shows on other users' rows
        // and is gone on the user's own row.
        click(home, R.id.txt_all_charts)
        shows(home, "93000步")
        assertTrue(row(charts, c.fnickname).findViewById<View>(R.id.img_challenge).visibility == View.VISIBLE)
        assertTrue(row(charts, me.fnickname).findViewById<View>(R.id.img_challenge).visibility == View.GONE)
    }

    /** J12: the full rankings, friends and national. */
    @Test
    fun theFullRankingsListFriendsAndEveryone() {
        val me = me("甲")
        val b = member("乙"); val c = member("丙")
        friends(me, b)
        steps(me, 0, 81000); steps(b, 0, 82000); steps(c, 0, 83000)
        val home = openCircle()
        click(home, R.id.tv_more_charts)
        val charts = on<ChartsActivity>()
        shows(charts, "82000步", "81000步")
        // The full friend ranking leaves out the non-friend.
        assertTrue(c.fnickname !in texts(charts.window.decorView))

        click(charts, R.id.txt_all_charts)
        shows(charts, "83000步", "82000步", "81000步")
        val list = charts.view<ListView>(R.id.rec_charts)
        val at = { u: UserRec -> rank(list, u).toInt() }
        // More steps give a smaller rank number: 83000, then 82000, then 81000.
        assertTrue(at(c) < at(b) && at(b) < at(me))
    }

    /** J13: from a ranking, a stranger is offered as a friend first, a friend is challenged at once. */
    @Test
    fun challengingFromARankingAddsAStrangerFirst() {
        val me = me("甲")
        val b = member("乙"); val c = member("丙")
        friends(me, b)
        steps(b, 0, 72000); steps(c, 0, 73000)
        openCircle()
        click(Host.current!!, R.id.tv_more_charts)
        val charts = on<ChartsActivity>()
        click(charts, R.id.txt_all_charts)
        val list = charts.view<ListView>(R.id.rec_charts)
        // Challenging a non-friend first asks whether to add them.
        assertTrue(row(list, c.fnickname).findViewById<View>(R.id.img_challenge).performClick())
        val ask = ShadowDialog.getLatestDialog()
        assertTrue("他还不是你的好友,是否添加为好友" in texts(ask.window!!.decorView))
        // btn_neg is the button that leads on to AddFriendInfoActivity, which shows the stranger's
        // account.
        assertTrue(ask.findViewById<TextView>(R.id.btn_neg).performClick())
        shows(on<AddFriendInfoActivity>(), c.faccount)

        // The ranking list stays reachable from charts while another screen is on top; a friend's
        // icon goes straight to CreateActivity with the opponent filled in.
        assertTrue(row(list, b.fnickname).findViewById<View>(R.id.img_challenge).performClick())
        val create = on<CreateActivity>()
        assertEquals(b.fnickname, create.view<TextView>(R.id.item_detail).text.toString())
        assertTrue(createButton(create).performClick())
        awaitToast("创建成功")
        // Entrants keep insertion order: creator first, then opponent.
        assertEquals(listOf(me.fid, b.fid), server.sports.challenges.last().entrants.keys.toList())
    }

    /** J14: a one-to-one challenge on days reaching a daily target, with a friend picked from the list. */
    @Test
    fun createAOneToOneChallenge() {
        val me = me("甲")
        val b = member("乙")
        friends(me, b)
        click(openCircle(), R.id.txt_simple)
        val create = on<CreateActivity>()
        pick(create, "乙", confirm = false)
        await("the picked friend shown") { create.view<TextView>(R.id.item_detail).text == b.fnickname }
        click(create, R.id.r_storard_day)
        val target = ShadowDialog.getLatestDialog() as NumberPicker
        // Wheel index 5 gives the 6000-step daily target shown in the next check.
        target.numberWheel.currentItem = 5
        assertTrue(target.sure.performClick())
        assertEquals("每日完成6000步即+1", create.view<TextView>(R.id.tv_storard_step).text.toString())
        assertTrue(createButton(create).performClick())
        awaitToast("创建成功")
        assertTrue(create.isFinishing)

        val c = server.sports.challenges.last()
        // Choosing a daily target makes franktype "2" with flimit 6000, and the default name joins
        // both nicknames.
        assertEquals(listOf("1", "2", 6000, "甲$mark VS 乙$mark"), listOf(c.fctype, c.franktype, c.flimit, c.fcname))
        // The creator's entrant state is "2" and the invited friend's is "1" until they accept.
        assertEquals(mapOf(me.fid to "2", b.fid to "1"), c.entrants)
        val m = server.social.messages.last { it.to == b.fid }
        // The invitation is a type "9" message with fstate "1" that carries the challenge's fsid.
        assertEquals(listOf("9", "1", c.fsid), listOf(m.fields["ftype"], m.fields["fstate"], m.fields["fsid"]))
    }

    /** J15: a group challenge with two picked friends, a title and a description. */
    @Test
    fun createAGroupChallenge() {
        val me = me("甲")
        val b = member("乙"); val d = member("丁")
        friends(me, b, d)
        click(openCircle(), R.id.txt_much)
        val create = on<CreateActivity>()
        pick(create, "乙", "丁", confirm = true)
        // Waits until the picker fragment is detached, so the next clicks reach the form.
        await("the picker closed") { create.supportFragmentManager.fragments.none { it is SelectPeopleFragment && it.isAdded } }
        click(create, R.id.r_title)
        val input = on<InputActivity>()
        // Confirming InputActivity carries the typed title back to the r_title row.
        input.view<EditText>(R.id.edt_put).setText("周末暴走")
        assertTrue((input as BaseActivity).toolbar!!.right().performClick())
        assertEquals("周末暴走", detail(create, R.id.r_title))
        assertTrue(createButton(create).performClick())
        awaitToast("创建成功")

        val c = server.sports.challenges.last()
        assertEquals(listOf("2", "周末暴走"), listOf(c.fctype, c.fcname))
        // Entrants are the creator, then the picked friends in pick order.
        assertEquals(listOf(me.fid, b.fid, d.fid), c.entrants.keys.toList())
        listOf(b, d).forEach { u -> assertTrue(server.social.messages.any { it.to == u.fid && it.fields["fsid"] == c.fsid }) }
    }

    /** J9: the invited friend accepts from the friend messages. */
    @Test
    fun acceptAChallengeFromTheFriendMessages() {
        val b = me("乙")
        val a = member("甲")
        friends(a, b)
        val c = challenge(a, b)
        val center = Host.launch(MessageCenterActivity::class.java)
        click(center, R.id.msg_friend)
        val messages = on<FriendMessageActivity>()
        // The invitation row reads "<creator>向你发起PK：<challenge name>".
        val invite = row(messages.view(R.id.rec_messages), "甲${mark}向你发起PK：甲$mark VS 乙$mark")
        val button = invite.findViewById<TextView>(R.id.item_state)
        assertEquals("接受", button.text.toString())
        assertTrue(button.performClick())
        await("the row accepted") { texts(row(messages.view(R.id.rec_messages), "甲${mark}向你发起PK：甲$mark VS 乙$mark")).contains("已接受") }
        // Accepting from the message sets the entrant state to "2", the creator's state.
        assertEquals("2", c.entrants[b.fid])
    }

    /** J16 and J17: an ongoing one-to-one's detail, and the record against that opponent. */
    @Test
    fun aOneToOneDetailLeadsToTheHeadToHeadRecord() {
        val me = me("甲")
        val b = member("乙")
        friends(me, b)
        // The first challenge covers today only: 5000 against 7000, a loss once it ends.
        accept(challenge(me, b, name = null), b)
        steps(me, 0, 5000); steps(b, 0, 7000)
        // After the shift, the server's today is day(1), so the first challenge has ended and the
        // second, set on day 1, is running.
        later(1)
        accept(challenge(me, b, begin = 1, end = 1), b)
        steps(me, 1, 9000); steps(b, 1, 3000)

        val home = openCircle()
        // The detail that opens shows 9000 against 3000, so the row leads to the running second
        // challenge.
        clickRow(home.view(R.id.rec_challenge), "甲$mark VS 乙$mark")
        val detail = on<ChallengeDetailActivity>()
        shows(detail, "9000步", "3000步", "甲$mark", "乙$mark")
        assertEquals("领先", detail.victoryView.label)
        // The head-to-head row counts only the ended challenge: no wins, one loss, no draws.
        assertEquals("胜0负1平0", detail(detail, R.id.r_opponent))
        // The default rank type "1" labels the value as accumulated steps.
        assertEquals("累计步数", detail(detail, R.id.r_add_up_step))

        click(detail, R.id.r_opponent)
        val record = on<AdversaryRecordActivity>()
        shows(record, "0胜", "1负", "0平", "乙$mark")
    }

    /** J18: a group challenge's detail, its ranking, its entrants, and reminding one who has not joined. */
    @Test
    fun aGroupDetailWithRankingEntrantsAndAReminder() {
        val me = me("甲")
        val b = member("乙"); val e = member("戊"); val f = member("己")
        // Only the creator is a friend of the others; the signed-in user and the 戊 member are not
        // friends of each other.
        friends(b, me, e, f)
        // Two of the three invitees accept and the 己 member does not, which sets up the reminder
        // below.
        val c = challenge(b, me, e, f, name = "$mark 群挑")
        accept(c, me, e)
        steps(me, 0, 4000); steps(b, 0, 6000); steps(e, 0, 5000)

        val home = openCircle()
        clickRow(home.view(R.id.rec_challenge), "$mark 群挑")
        val much = on<MuchChallengeDetailActivity>()
        // 共4人 counts the creator with the three invitees.
        await("the entrants row shows 共4人") { detail(much, R.id.r_competition_roll) == "共4人" }
        val top = much.view<RecyclerView>(R.id.rec_charts)
        // Ranked by today's steps: 6000, 5000, 4000.
        assertEquals(listOf("1", "2", "3"), listOf(b, e, me).map { rank(top, it) })
        // Not my friend: offered as a friend first.
        assertTrue(row(top, e.fnickname).findViewById<View>(R.id.img_challenge).performClick())
        assertTrue("他还不是你的好友,是否添加为好友" in texts(ShadowDialog.getLatestDialog().window!!.decorView))

        click(much, R.id.tv_more_charts)
        shows(on<EntryListChartsActivity>(), "6000步", "5000步", "4000步")

        // The entrants list shows the joined state for those who accepted and a remind button for
        // the one who did not.
        click(much, R.id.r_competition_roll)
        val entrants = on<EntryListActivity>()
        val list = entrants.view<RecyclerView>(R.id.rec_entry_list)
        assertEquals("已参加", row(list, e.fnickname).findViewById<TextView>(R.id.item_state).text.toString())
        val remind = row(list, f.fnickname).findViewById<TextView>(R.id.item_state)
        assertEquals("提醒他", remind.text.toString())
        assertTrue(remind.performClick())
        awaitToast("邀请请求已发出")
        // The reminder is a second message carrying the fsid, added after the original invitation.
        assertEquals(2, server.social.messages.count { it.to == f.fid && it.fields["fsid"] == c.fsid })
        // The reminder names the reminding user and the challenge.
        assertEquals("乙${mark}提醒你参加$mark 群挑", server.social.messages.last { it.to == f.fid }.fields["fdesc"])
    }

    /** J19: the ended challenges, the winner marked. */
    @Test
    fun theHistoryMarksTheWinner() {
        val me = me("甲")
        val b = member("乙")
        friends(me, b)
        // A today-only challenge won 8000 to 6000, plus one ending on day 5 that is still running
        // after later(1).
        accept(challenge(me, b), b)
        steps(me, 0, 8000); steps(b, 0, 6000)
        val ongoing = challenge(me, b, end = 5)
        accept(ongoing, b)
        later(1)

        click(openCircle(), R.id.txt_challenge)
        val history = on<ChallengeActivity>()
        val list = history.view<ListView>(R.id.rec_challenge)
        val r = row(list, "甲$mark VS 乙$mark")
        // Only one row carries the shared name, so the running challenge is left out of the
        // history.
        assertEquals(1, (0 until list.childCount).count { "甲$mark VS 乙$mark" in texts(list.getChildAt(it)) })
        assertTrue("8000步" in texts(r) && "6000步" in texts(r))
        // compoundDrawables[2] is the right-hand drawable; only the winner's side, the left, has a
        // mark.
        assertNotNull(r.findViewById<TextView>(R.id.txt_left).compoundDrawables[2])
        assertNull(r.findViewById<TextView>(R.id.txt_right).compoundDrawables[2])
        clickRow(list, "甲$mark VS 乙$mark")
        assertEquals("胜利", on<ChallengeDetailActivity>().victoryView.label)
    }

    /** J20: my record, wins and losses, each fight listed. */
    @Test
    fun myRecordCountsWinsAndLosses() {
        val me = me("甲")
        val b = member("乙"); val d = member("丁")
        friends(me, b, d)
        accept(challenge(me, b), b)
        // The user wins the first challenge 8000 to 6000 and loses the second, created by the 丁
        // member, 8000 to 9000.
        accept(challenge(d, me), me)
        steps(me, 0, 8000); steps(b, 0, 6000); steps(d, 0, 9000)
        later(1)

        click(openCircle(), R.id.txt_challenge)
        assertTrue(createButton(on<ChallengeActivity>()).performClick())
        val record = on<MyRecordActivity>()
        shows(record, "1胜", "1负", "0平", "胜", "败", b.fnickname, d.fnickname)
    }

    // ---- the rules ----

    /** A challenge may not start before today nor end before it starts: the form refuses, and so does the server. */
    @Test
    fun datesBeforeTodayOrAnEndBeforeTheStartAreRefused() {
        val me = me("甲")
        val b = member("乙")
        friends(me, b)
        click(openCircle(), R.id.txt_simple)
        val create = on<CreateActivity>()
        pick(create, "乙", confirm = false)
        // A start year before today's is refused on submit by a toast from the form.
        pickDate(create, R.id.r_start_time, -1)
        assertTrue(createButton(create).performClick())
        assertEquals("开始日期不能小于今天", toast())
        // The start is moved forward and the end set a year earlier, which brings the second
        // refusal.
        pickDate(create, R.id.r_start_time, 1)
        pickDate(create, R.id.r_end_time, -1)
        assertTrue(createButton(create).performClick())
        assertEquals("结束日期不能小于开始日期", toast())

        val count = server.sports.challenges.size
        // Sends the same dates straight to the server, without fcname or fcdesc.
        val dates = { begin: Long, end: Long ->
            post(Const.CREATE_CHALLENGE, "userId" to me.fid, "fauid" to b.fid, "fctype" to "1", "fcranktype" to "1",
                    "fcbegintime" to day(begin), "fcendtime" to day(end)).msg()
        }
        assertEquals("开始日期不能小于今天", dates(-1, 0))
        assertEquals("结束日期不能小于开始日期", dates(1, 0))
        // Neither refused request adds a challenge.
        assertEquals(count, server.sports.challenges.size)
    }

    /** A group challenge needs two friends at least, and only friends may be invited. */
    @Test
    fun aGroupChallengeNeedsTwoFriends() {
        val me = me("甲")
        val b = member("乙"); val d = member("丁")
        friends(me, b)
        click(openCircle(), R.id.txt_much)
        val create = on<CreateActivity>()
        // Confirming a group pick with one friend is refused at once by a toast.
        pick(create, "乙", confirm = true)
        assertEquals("多人挑战至少选择二人", toast())

        fun group(vararg to: UserRec) =
            post(Const.CREATE_CHALLENGE, "userId" to me.fid, "fauid" to to.joinToString(",") { it.fid }, "fctype" to "2",
                    "fcname" to "g", "fcranktype" to "1", "fcbegintime" to day(0), "fcendtime" to day(0)).msg()
        // The server refuses the same group, and refuses one that includes a non-friend.
        assertEquals("多人挑战至少选择二人", group(b))
        assertEquals("只能挑战好友", group(b, d))
    }

    /** Equal values at the end are a draw: both marked, counted as one. */
    @Test
    fun equalValuesEndInADraw() {
        val me = me("甲")
        val b = member("乙")
        friends(me, b)
        accept(challenge(me, b), b)
        // Both sides reach 7000, so the ended challenge is a draw.
        steps(me, 0, 7000); steps(b, 0, 7000)
        later(1)

        click(openCircle(), R.id.txt_challenge)
        val history = on<ChallengeActivity>()
        val r = row(history.view(R.id.rec_challenge), "甲$mark VS 乙$mark")
        // A draw marks both sides.
        assertNotNull(r.findViewById<TextView>(R.id.txt_left).compoundDrawables[2])
        assertNotNull(r.findViewById<TextView>(R.id.txt_right).compoundDrawables[2])
        assertTrue(createButton(history).performClick())
        shows(on<MyRecordActivity>(), "0胜", "0负", "1平")
    }

    /** With rank type 2 a side's value is the number of days whose steps reached the daily target. */
    @Test
    fun daysReachingTheTargetAreCounted() {
        val me = me("甲")
        val b = member("乙")
        friends(me, b)
        // Rank type "2" with a 6000 limit over days 0 to 2. The user reaches the target on 6000
        // and 8000 but not on 5999, giving 2 days. The friend reaches it only on 7000, giving 1
        // day.
        accept(challenge(me, b, end = 2, rank = "2", limit = 6000), b)
        steps(me, 0, 6000); steps(me, 1, 5999); steps(me, 2, 8000)
        steps(b, 0, 100); steps(b, 1, 7000)
        // Day 2 becomes the server's today, so the challenge is still running and listed on the
        // home screen.
        later(2)

        val home = openCircle()
        clickRow(home.view(R.id.rec_challenge), "甲$mark VS 乙$mark")
        val detail = on<ChallengeDetailActivity>()
        shows(detail, "2天", "1天")
        // The rank-type-2 label includes the daily limit.
        assertEquals("达标天数(6000步)", detail(detail, R.id.r_add_up_step))
    }

    /** A success answer whose list is JSON null or left out reads as an empty list, "没有数据". */
    @Test
    fun aSuccessWithoutAListIsEmpty() {
        // The body is tried once as explicit JSON null and once left out.
        for (body in listOf(",\"body\":null", "")) {
            // The response is built by hand with no network; the builder requires a request, so a
            // placeholder URL is set.
            val reply = Response.Builder().request(Request.Builder().url("http://127.0.0.1/").build()).protocol(Protocol.HTTP_1_1)
                    .code(200).message("OK").body(ResponseBody.create(null, "{\"head\":{\"rtnCode\":\"0\"}$body}")).build()
            // ArrayParse turns the response into a result with body and msg; both bodies must give
            // an empty list with "没有数据".
            val r = ArrayParse(Charts::class.java).apply(reply)
            assertEquals(listOf(emptyList<Charts>(), "没有数据"), listOf(r.body, r.msg))
        }
    }
}
