/*
 * The stand-in server's friends and messages: finding a user, friend requests and their
 * acceptance, the friend list with remarks and share switches, and each user's messages by
 * category (see StandInServer.kt).
 */
package standin

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** [uid]'s side of a friendship with [fuid]: uid's remark for fuid, and whether uid shares with fuid ("1"/"2"). */
class FriendLink(val uid: String, val fuid: String, var remark: String = "", var share: String = "1")

/** A request from [from] to [to], with the remark [from] gave [to]. */
class FriendRequest(val from: String, val to: String, val remark: String)

/** A message to user [to], its fields as the app's ui/message/Message.kt reads them. */
class MsgRec(val to: String, val fields: MutableMap<String, String>) { var read = false }

class Social(private val s: StandInServer) {
    val links = mutableListOf<FriendLink>()
    val requests = mutableListOf<FriendRequest>()
    val messages = mutableListOf<MsgRec>()

    /** The message types each category code of CWA022 stands for (1 friend, 2/3 balance, 10/4 motion, 5, 6, 7). */
    private val categories = listOf(setOf("1", "2", "8", "9"), setOf("3"), setOf("4", "10"), setOf("5"), setOf("6"), setOf("7"))

    private fun category(code: String?) = if (code == "2") categories[1] else categories.firstOrNull { code in it } ?: emptySet()

    fun link(uid: String?, fuid: String?) = links.firstOrNull { it.uid == uid && it.fuid == fuid }

    /** The friends of user [uid], in the order they became friends. */
    fun friends(uid: String): List<UserRec> = synchronized(s) { links.filter { it.uid == uid }.mapNotNull { s.accounts.byId(it.fuid) } }

    /**
     * Sends user [to] a message of type [ftype] (see the categories above; "9" with fstate "1" is
     * one to accept); [fields] add to or override fid, fstate "0", ftitle, fdesc, fctime (now),
     * fcuid, fcuidname, fpic. Extra fields (a challenge's fsid) are kept on the message.
     */
    fun message(to: String, ftype: String, fields: Map<String, String>): Unit = synchronized(s) {
        messages += MsgRec(to, mutableMapOf("fid" to "M${messages.size + 1}", "ftype" to ftype, "fstate" to "0", "ftitle" to "",
                "fdesc" to "", "fctime" to now(), "fcuid" to "", "fcuidname" to "", "fpic" to "").apply { putAll(fields) })
    }

    /** [from] asks [to] to become friends, giving [to] the remark [remark]: a message to [to] to accept. */
    fun request(from: UserRec, to: UserRec, remark: String, title: String = "${nick(from)}申请添加你为好友"): Unit = synchronized(s) {
        requests.removeAll { it.from == from.fid && it.to == to.fid }
        requests += FriendRequest(from.fid, to.fid, remark)
        message(to.fid, "1", mapOf("fstate" to "1", "fcuid" to from.fid, "fcuidname" to nick(from), "fpic" to from.fpic, "fdesc" to title))
    }

    /** Makes [a] and [b] friends, [a] calling [b] by [remark]; both share their data. */
    fun befriend(a: UserRec, b: UserRec, remark: String = ""): Unit = synchronized(s) {
        if (link(a.fid, b.fid) != null) return
        links += FriendLink(a.fid, b.fid, remark)
        links += FriendLink(b.fid, a.fid)
    }

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    private fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString
    private fun JsonObject.int(key: String): Int = str(key)?.toIntOrNull() ?: 0

    /** A user as INFORMATION (CWA007) answers it. */
    private fun card(u: UserRec) = mapOf("fid" to u.fid, "faccount" to u.faccount, "fnickname" to u.fnickname, "fname" to u.fname,
            "fpic" to u.fpic, "fsex" to u.fsex, "fcity" to u.fcity, "fareaname" to u.fareaname, "fsignature" to u.fsignature)

    /** [u]'s daily steps over the last seven days, today included. */
    private fun average(u: UserRec): Int {
        val day = Calendar.getInstance()
        var sum = 0
        repeat(7) {
            sum += s.health.steps(u.fid, SimpleDateFormat("yyyy-MM-dd").format(day.time))
            day.add(Calendar.DAY_OF_MONTH, -1)
        }
        return sum / 7
    }

    /** A row of FRIEND_LIST (CWA019): [l].uid's view of its friend. */
    private fun row(l: FriendLink, u: UserRec) = card(u) + mapOf("fuid" to u.fid, "fname" to l.remark.ifEmpty { u.fnickname },
            "feid" to u.feid, "fstepsNumber" to "${average(u)}", "mthdynamic" to l.share,
            "htmdynamic" to (link(u.fid, l.uid)?.share ?: "1"))

    private fun nick(u: UserRec) = u.fnickname.ifEmpty { u.faccount }

    init {
        s.on(0x07) { req ->
            val text = req.str("mobile") ?: ""
            val u = if (text.isNotEmpty()) s.accounts.users.firstOrNull { it.mobile == text || it.faccount == text }
            else s.accounts.byId(req.str("userId"))
            if (u == null) fail("用户不存在") else ok(card(u))
        }
        s.on(0x11) { req ->
            val me = s.accounts.byId(req.str("userId")) ?: return@on fail("用户不存在")
            val text = req.str("fmobile")
            val to = s.accounts.users.firstOrNull { it.faccount == text || it.mobile == text }
            when {
                to == null -> fail("用户不存在")
                to === me -> fail("自己不能添加自己")
                link(me.fid, to.fid) != null -> fail("你们已经是好友")
                else -> { request(me, to, req.str("fdesc") ?: "", req.str("ftitle") ?: ""); ok(emptyMap<String, String>()) }
            }
        }
        s.on(0x12) { req ->
            val me = s.accounts.byId(req.str("userId")) ?: return@on fail("用户不存在")
            val request = requests.firstOrNull { it.from == req.str("fauid") && it.to == me.fid } ?: return@on fail("没有该好友请求")
            val from = s.accounts.byId(request.from) ?: return@on fail("用户不存在")
            requests.remove(request)
            befriend(from, me, request.remark)
            messages.firstOrNull { it.to == me.fid && it.fields["fid"] == req.str("fid") }?.let { it.fields["fstate"] = "0" }
            message(from.fid, "2", mapOf("fcuid" to me.fid, "fcuidname" to nick(me), "fpic" to me.fpic, "fdesc" to (req.str("fdesc") ?: "")))
            ok()
        }
        s.on(0x13) { req ->
            val uid = req.str("userId")
            val begin = req.int("beginSize")
            val page = links.filter { it.uid == uid }.drop(begin).take(req.int("pageSize"))
                    .mapNotNull { l -> s.accounts.byId(l.fuid)?.let { row(l, it) } }
            if (page.isEmpty()) fail(if (begin == 0) "没有数据" else "没有更多数据", "-3") else ok(page)
        }
        s.on(0x14) { req ->
            val l = link(req.str("userId"), req.str("fauid")) ?: return@on fail("不是好友")
            l.share = if (req.str("fdynamic") == "2") "2" else "1"
            ok()
        }
        s.on(0x20) { req ->
            val uid = req.str("userId")
            val fuid = req.str("fauid")
            val l = link(uid, fuid) ?: return@on fail("不是好友")
            when (req.str("ftype")) {
                "1" -> { l.remark = req.str("fdesc") ?: ""; ok() }
                "2" -> { links.removeAll { it.uid == uid && it.fuid == fuid || it.uid == fuid && it.fuid == uid }; ok() }
                else -> fail("未知操作")
            }
        }
        s.on(0x15) { req ->
            val mine = messages.filter { it.to == req.str("userId") }
            ok(categories.mapNotNull { types ->
                val list = mine.filter { it.fields["ftype"] in types }
                list.lastOrNull()?.let { last ->
                    mapOf("ftype" to last.fields["ftype"], "fdesc" to last.fields["fdesc"], "fctime" to last.fields["fctime"],
                            "fnoRead" to "${list.count { !it.read }}")
                }
            })
        }
        s.on(0x16) { req ->
            val types = category(req.str("ftype"))
            val list = messages.filter { it.to == req.str("userId") && it.fields["ftype"] in types }
            list.forEach { it.read = true }
            val page = list.asReversed().drop(req.int("beginSize")).take(req.int("pageSize")).map { it.fields }
            if (page.isEmpty()) fail("没有更多", "-3") else ok(page)
        }
    }
}
