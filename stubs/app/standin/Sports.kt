/*
 * The stand-in server's sports circle: rankings and challenges, computed from the steps the
 * users' bands uploaded (see StandInServer.kt).
 */
package standin

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.time.Clock
import java.time.LocalDate
import java.util.Date

/** A challenge; [entrants] maps each user id to its isjoin ("1" invited, "2" joined), creator first. */
class ChallengeRec(val fsid: String, val fcuid: String, val fctype: String, val fcname: String, val flimit: Int,
                   val franktype: String, val begin: LocalDate, val end: LocalDate, val fdesc: String) {
    val entrants = linkedMapOf(fcuid to "2")
}

class Sports(private val s: StandInServer) {
    /** The server's clock: "today" is its date. */
    var clock: Clock = Clock.systemDefaultZone()
    val challenges = mutableListOf<ChallengeRec>()

    private val today get() = LocalDate.now(clock)
    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(clock.millis()))
    private fun user(uid: String?) = s.accounts.byId(uid)
    private fun nick(u: UserRec?) = u?.fnickname?.takeIf { it.isNotEmpty() } ?: u?.fname ?: ""
    private fun friendIds(uid: String) = s.social.friends(uid).map { it.fid }.toSet()
    private fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString
    private fun JsonObject.offset(key: String) = str(key)?.toIntOrNull() ?: 0

    /** The days of [c] counted so far, from its start to its end or today. */
    private fun days(c: ChallengeRec): List<LocalDate> {
        val last = if (c.end < today) c.end else today
        return generateSequence(c.begin) { it.plusDays(1) }.takeWhile { it <= last }.toList()
    }

    /** Total steps, or the days that reached the daily target (franktype "2"). */
    fun value(c: ChallengeRec, uid: String): Int {
        val steps = days(c).map { s.health.steps(uid, it.toString()) }
        return if (c.franktype == "2") steps.count { it >= c.flimit } else steps.sum()
    }

    private fun ended(c: ChallengeRec) = c.end < today
    private fun unit(c: ChallengeRec) = if (c.franktype == "2") "天" else "步"
    private fun opponent(c: ChallengeRec) = c.entrants.keys.last()

    /** The joined entrants of [c], ranked by value. */
    private fun ranked(c: ChallengeRec) = c.entrants.filterValues { it == "2" }.keys.map { it to value(c, it) }.sortedByDescending { it.second }

    /** The ended one-to-one challenges of [uid] (against [tuid] alone, if given), newest first. */
    private fun fights(uid: String, tuid: String?) = challenges.filter {
        it.fctype == "1" && ended(it) && it.entrants.values.all { j -> j == "2" } && uid in it.entrants &&
                (tuid.isNullOrEmpty() || tuid in it.entrants)
    }.reversed()

    /** 1 when [uid] won [c], -1 when it lost, 0 for a draw. */
    private fun outcome(c: ChallengeRec, uid: String): Int {
        val other = c.entrants.keys.first { it != uid }
        return Integer.signum(value(c, uid) - value(c, other))
    }

    private fun his(uid: String, tuid: String): String {
        val o = fights(uid, tuid).map { outcome(it, uid) }
        return "胜${o.count { it > 0 }}负${o.count { it < 0 }}平${o.count { it == 0 }}"
    }

    /** A ranking row as the ranking adapters read it. */
    private fun row(u: UserRec, rank: Int, steps: Int, me: String, friends: Set<String>) = mapOf(
            "fid" to u.fid, "fuid" to u.fid, "linkNum" to "$rank", "fpic" to u.fpic, "fnickname" to nick(u), "fname" to u.fname,
            "faccount" to u.faccount, "fsex" to u.fsex, "fareaname" to u.fareaname, "fsignature" to u.fsignature,
            "fstepsNumber" to "$steps", "isFriend" to if (u.fid == me || u.fid in friends) "1" else "0")

    /** Today's ranking over [uid] and its friends, or over all users. */
    private fun ranking(uid: String, friendsOnly: Boolean): List<Map<String, String>> {
        val friends = friendIds(uid)
        val day = today.toString()
        val users = s.accounts.users.filter { !friendsOnly || it.fid == uid || it.fid in friends }
        return users.map { it to s.health.steps(it.fid, day) }.sortedByDescending { it.second }
                .mapIndexed { i, (u, steps) -> row(u, i + 1, steps, uid, friends) }
    }

    /** The short ranking of the home screen: the top rows, and my own row below them. */
    private fun shortRanking(uid: String, friendsOnly: Boolean): List<Map<String, String>> {
        val all = ranking(uid, friendsOnly)
        val top = all.take(SHORT)
        return top + all.drop(SHORT).filter { it["fuid"] == uid }
    }

    private fun page(rows: List<Any>, from: Int, size: Int): Reply {
        val p = rows.drop(from).take(size)
        return if (p.isEmpty()) fail("没有数据", "-3") else ok(p)
    }

    /** A challenge as the lists of ongoing and ended ones show it to [uid]. */
    private fun carryOut(c: ChallengeRec, uid: String): Map<String, String> {
        val pics = c.entrants.keys.take(2).joinToString(";") { user(it)?.fpic ?: "" }
        val (left, right, win) = if (c.fctype == "1") {
            val a = value(c, c.fcuid); val b = value(c, opponent(c))
            Triple("$a${unit(c)}", "$b${unit(c)}", when { a > b -> "0"; a < b -> "1"; else -> "2" })
        } else {
            val rank = ranked(c).indexOfFirst { it.first == uid } + 1
            Triple(if (rank > 0) "第${rank}名" else "未参加", "共${c.entrants.size}人", "")
        }
        return mapOf("fid" to c.fsid, "ftype" to c.fctype, "ftitle" to c.fcname, "fcuid" to c.fcuid,
                "fbegintime" to "${c.begin} 00:00:00", "fendtime" to "${c.end} 23:59:59", "headPic" to pics,
                "leftStr" to left, "rightStr" to right, "winType" to if (ended(c)) win else "")
    }

    private fun challengesOf(req: JsonObject, done: Boolean): Reply {
        val uid = req.str("userId") ?: ""
        val mine = challenges.filter { it.entrants[uid] == "2" && ended(it) == done }.reversed()
        return page(mine.map { carryOut(it, uid) }, req.offset("maxId"), PAGE)
    }

    private fun create(req: JsonObject): Reply {
        val uid = req.str("userId") ?: ""
        val me = user(uid) ?: return fail("用户不存在")
        val fctype = req.str("fctype") ?: "1"
        val invited = (req.str("fauid") ?: "").split(",").filter { it.isNotEmpty() }.distinct()
        val begin = runCatching { LocalDate.parse(req.str("fcbegintime")) }.getOrNull()
        val end = runCatching { LocalDate.parse(req.str("fcendtime")) }.getOrNull()
        val friends = friendIds(uid)
        return when {
            begin == null || end == null -> fail("日期格式错误")
            begin < today -> fail("开始日期不能小于今天")
            end < begin -> fail("结束日期不能小于开始日期")
            invited.isEmpty() || uid in invited -> fail("请选择好友")
            fctype == "1" && invited.size != 1 -> fail("单人挑战只能选择一位好友")
            fctype != "1" && invited.size < 2 -> fail("多人挑战至少选择二人")
            invited.size > 500 -> fail("参与上限500人")
            invited.any { it !in friends } -> fail("只能挑战好友")
            else -> {
                val name = if (fctype == "1") "${nick(me)} VS ${nick(user(invited[0]))}" else req.str("fcname") ?: ""
                val c = ChallengeRec("${challenges.size + 1}", uid, fctype, name, req.str("fclimit")?.toIntOrNull() ?: 2000,
                        if (req.str("fcranktype") == "2") "2" else "1", begin, end, req.str("fcdesc") ?: "")
                invited.forEach { c.entrants[it] = "1" }
                challenges += c
                invited.forEach { invite(c, it, "${nick(me)}向你发起PK：${c.fcname}") }
                ok(mapOf("fid" to c.fsid))
            }
        }
    }

    /** Sends [to] a message to accept [c], from its creator. */
    private fun invite(c: ChallengeRec, to: String, text: String) {
        val from = user(c.fcuid)
        s.social.message(to, "9", mapOf("fstate" to "1", "fdesc" to text, "fctime" to now(),
                "fcuid" to c.fcuid, "fcuidname" to nick(from), "fpic" to (from?.fpic ?: ""), "fsid" to c.fsid))
    }

    private fun find(req: JsonObject, key: String = "fsid") = challenges.firstOrNull { it.fsid == req.str(key) }

    init {
        s.on(0x21) { req -> ok(shortRanking(req.str("userId") ?: "", true)) }
        s.on(0x22) { req -> ok(shortRanking(req.str("userId") ?: "", false)) }
        s.on(0x24) { req -> page(ranking(req.str("userId") ?: "", true), req.offset("maxId"), PAGE) }
        s.on(0x25) { req -> page(ranking(req.str("userId") ?: "", false), req.offset("maxId"), PAGE) }
        s.on(0x23) { req -> challengesOf(req, false) }
        s.on(0x26) { req -> challengesOf(req, true) }
        s.on(0x27) { req -> create(req) }
        s.on(0x28) { req ->
            val m = s.social.messages.firstOrNull { it.fields["fid"] == req.str("fid") } ?: return@on fail("消息不存在")
            val c = challenges.firstOrNull { it.fsid == m.fields["fsid"] && m.to in it.entrants } ?: return@on fail("挑战不存在")
            if (ended(c)) return@on fail("挑战已结束")
            c.entrants[m.to] = "2"
            m.fields["fstate"] = "0"
            ok()
        }
        s.on(0x29) { req ->
            val c = find(req, "fid") ?: return@on fail("挑战不存在")
            val n = days(c).size
            ok(c.entrants.map { (uid, join) ->
                val u = user(uid)
                val steps = days(c).sumOf { s.health.steps(uid, it.toString()) }
                mapOf("fid" to uid, "fuid" to uid, "fnickname" to nick(u), "fpic" to (u?.fpic ?: ""),
                        "fstepsNumber" to "${if (n == 0) 0 else steps / n}", "isjoin" to join)
            })
        }
        s.on(0x2A) { req ->
            val c = find(req) ?: return@on fail("挑战不存在")
            val uid = req.str("fid") ?: ""
            if (c.entrants[uid] != "1") return@on fail("该好友不在邀请名单中")
            invite(c, uid, "${nick(user(c.fcuid))}提醒你参加${c.fcname}")
            ok()
        }
        s.on(0x2B) { req ->
            val c = find(req)?.takeIf { it.fctype == "1" } ?: return@on fail("挑战不存在")
            val uid = req.str("userId") ?: ""
            val (me, other) = if (uid == opponent(c)) opponent(c) to c.fcuid else c.fcuid to opponent(c)
            val fhis = his(me, other)
            ok(listOf(c.fcuid, opponent(c)).map {
                val u = user(it)
                mapOf("fsid" to c.fsid, "fuid" to it, "fnickname" to nick(u), "fname" to (u?.fname ?: ""), "fpic" to (u?.fpic ?: ""),
                        "fstepsNumber" to "${value(c, it)}", "franktype" to c.franktype, "flimit" to "${c.flimit}",
                        "fbegintime" to "${c.begin}", "fendtime" to "${c.end}", "futime" to now(), "fhis" to fhis,
                        "fcname" to c.fcname)
            })
        }
        s.on(0x2C) { req ->
            val c = find(req)?.takeIf { it.fctype != "1" } ?: return@on fail("挑战不存在")
            val uid = req.str("userId") ?: ""
            val friends = friendIds(uid)
            ok(ranked(c).mapIndexed { i, (id, v) ->
                row(user(id)!!, i + 1, v, uid, friends) + mapOf("fsid" to c.fsid, "fcname" to c.fcname,
                        "fbegintime" to "${c.begin}", "fendtime" to "${c.end}", "franktype" to c.franktype,
                        "flimit" to "${c.flimit}", "fdesc" to c.fdesc, "peopleCount" to "${c.entrants.size}")
            })
        }
        s.on(0x2D) { req ->
            val c = find(req) ?: return@on fail("挑战不存在")
            val uid = req.str("userId") ?: ""
            val friends = friendIds(uid)
            page(ranked(c).mapIndexed { i, (id, v) -> row(user(id)!!, i + 1, v, uid, friends) }, 0, Int.MAX_VALUE)
        }
        s.on(0x2E) { req ->
            val uid = req.str("userId") ?: ""
            val me = user(uid) ?: return@on fail("用户不存在")
            val fights = fights(uid, req.str("tuid"))
            val o = fights.map { outcome(it, uid) }
            val totals = mapOf("winNum" to "${o.count { it > 0 }}", "loseNum" to "${o.count { it < 0 }}", "pingNum" to "${o.count { it == 0 }}")
            page(fights.mapIndexed { i, c ->
                val t = user(c.entrants.keys.first { it != uid })
                mapOf("fsid" to c.fsid, "fuid" to uid, "fnickname" to nick(me), "fname" to me.fname, "fpic" to me.fpic,
                        "ftid" to (t?.fid ?: ""), "ftname" to (t?.fname ?: ""), "ftnickname" to nick(t), "ftpic" to (t?.fpic ?: ""),
                        "fstep" to "${value(c, uid)}", "fightDate" to "${c.end}",
                        "frank" to when (o[i]) { 1 -> "1"; -1 -> "2"; else -> "0" }, "fightTitle" to c.fcname) + totals
            }, req.offset("maxId"), PAGE)
        }
    }

    companion object {
        const val SHORT = 5
        const val PAGE = 20
    }
}
