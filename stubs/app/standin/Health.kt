/*
 * The stand-in server's health data: binding a band or a watch, uploaded motion, sleep and heart
 * records per device, the last seven days and the paged history, the band's alarm clocks
 * (see StandInServer.kt).
 */
package standin

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Calendar

/** One heart measurement as the history (HeartRecord) reads it. */
class HeartRec(val fid: String, val feid: String, val fheartRatePerMin: String, val fheartRateState: String,
               val ftestTime: String, val fdate: String)

/** One alarm clock of a band, as ui/setting/clock/Clock.kt reads it. */
class ClockRec(val fid: String, val feid: String, var factime: String, var fxq: String, var fstate: String)

class Health(private val s: StandInServer) {
    /** Per device (feid), per day ("yyyy-MM-dd"): the uploaded record's fields. */
    val motion = mutableMapOf<String, MutableMap<String, MutableMap<String, String>>>()
    val sleep = mutableMapOf<String, MutableMap<String, MutableMap<String, String>>>()
    /** Per device: every heart measurement, in the order uploaded. */
    val heart = mutableMapOf<String, MutableList<HeartRec>>()
    val clocks = mutableListOf<ClockRec>()
    private var ids = 0

    /** The steps a user's device uploaded (CWA014) for [day] ("yyyy-MM-dd"); 0 when none. */
    fun steps(uid: String, day: String): Int = synchronized(s) {
        val feid = s.accounts.byId(uid)?.feid ?: return 0
        motion[feid]?.get(day)?.get("fstepsNumber")?.toIntOrNull() ?: 0
    }

    private fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString

    /** The named fields of a request, as a record. */
    private fun fields(req: JsonObject, vararg keys: String): MutableMap<String, String> =
            keys.associateWith { req.str(it) ?: "" }.toMutableMap()

    private fun day(offset: Int): String {
        val c = Calendar.getInstance()
        c.add(Calendar.DAY_OF_MONTH, offset)
        return SimpleDateFormat("yyyy-MM-dd").format(c.time)
    }

    /** The seven days today-6 … today, oldest first; a day with no record gets an empty one. */
    private fun week(record: (String) -> Any): List<Any> = (-6..0).map { record(day(it)) }

    private fun motionOf(feid: String, date: String): Map<String, String> =
            motion[feid]?.get(date) ?: mapOf("feid" to feid, "fdate" to date, "fstepsNumber" to "",
                    "fplanStepNumber" to (s.accounts.equipment[feid]?.fplanStepNumber ?: ""))

    private fun sleepOf(feid: String, date: String): Map<String, String> =
            sleep[feid]?.get(date) ?: mapOf("feid" to feid, "fdate" to date, "fsleepLength" to "",
                    "fsleepTimeLong" to (s.accounts.equipment[feid]?.fsleepTimeLong ?: ""))

    /** A day's record of heart measurements: its latest six, "HH时mm分!N次/分!state". */
    private fun heartOf(feid: String, date: String): Map<String, String> {
        val day = heart[feid].orEmpty().filter { it.fdate == date }.sortedBy { it.ftestTime }.takeLast(6)
        val out = mutableMapOf("feid" to feid, "fdate" to date)
        for (i in 0 until 6) out["ftestResult${i + 1}"] = day.getOrNull(i)?.let {
            "${it.ftestTime.substring(0, 2)}时${it.ftestTime.substring(3, 5)}分!${it.fheartRatePerMin}次/分!" +
                    when (it.fheartRateState) { "0" -> "心率正常"; "1" -> "心率过缓"; else -> "心率过速" }
        } ?: ""
        return out
    }

    /** Up to seven stored records dated on or before [start], oldest first. */
    private fun page(byDay: Map<String, Map<String, String>>?, start: String) =
            byDay.orEmpty().filterKeys { it <= start }.toSortedMap().values.toList().takeLast(7)

    private fun hasDevice(req: JsonObject): String? = req.str("feid")?.takeIf { s.accounts.equipment.containsKey(it) }

    init {
        // Bind (fopert 1: a band by fmac, a watch by fimei) or unbind (fopert 2) the user's device.
        s.on(0x08) { req ->
            val u = s.accounts.byId(req.str("userId")) ?: return@on fail("用户不存在")
            val e = s.accounts.equipment[u.feid] ?: return@on fail("设备不存在")
            if (req.str("fopert") == "2") {
                e.fmac = EquipRec.UNBOUND; e.fimei = ""
                return@on ok(e)
            }
            val mac = req.str("fmac") ?: ""
            val imei = req.str("fimei") ?: ""
            when {
                mac.isEmpty() && imei.isEmpty() -> fail("请选择设备")
                s.accounts.equipment.values.any { it !== e && ((mac.isNotEmpty() && it.fmac == mac) || (imei.isNotEmpty() && it.fimei == imei)) } ->
                    fail("该设备已被绑定")
                else -> {
                    e.fmac = if (mac.isEmpty()) EquipRec.UNBOUND else mac
                    e.fimei = imei
                    e.fblename = req.str("fblename") ?: ""
                    ok(e)
                }
            }
        }
        // Upload a day's motion, sleep or heart measurement; the answer is the day's record.
        s.on(0x0E) { req ->
            val feid = hasDevice(req) ?: return@on fail("设备不存在")
            val r = fields(req, "fdistance", "fstepsNumber", "fconsume", "fwalkingDistance", "fwalkingTimeLong",
                    "fwalkingConsume", "frunDistance", "frunTimeLong", "frunConsume", "fdate")
            r["feid"] = feid
            r["fplanStepNumber"] = s.accounts.equipment.getValue(feid).fplanStepNumber
            motion.getOrPut(feid) { mutableMapOf() }[r.getValue("fdate")] = r
            ok(r)
        }
        s.on(0x0C) { req ->
            val feid = hasDevice(req) ?: return@on fail("设备不存在")
            val r = fields(req, "fsleepLength", "fdeepSleepLength", "fshallowSleepLength", "fsleepTime", "fwakeTime",
                    "fwakeLength", "fyestreenSL", "fdate")
            r["feid"] = feid
            r["fsleepTimeLong"] = s.accounts.equipment.getValue(feid).fsleepTimeLong
            sleep.getOrPut(feid) { mutableMapOf() }[r.getValue("fdate")] = r
            ok(r)
        }
        s.on(0x2F) { req ->
            val feid = hasDevice(req) ?: return@on fail("设备不存在")
            val h = HeartRec("${++ids}", feid, req.str("fheartRatePerMin") ?: "", req.str("fheartRateState") ?: "",
                    req.str("ftestTime") ?: "", req.str("fdate") ?: "")
            heart.getOrPut(feid) { mutableListOf() } += h
            ok(heartOf(feid, h.fdate))
        }
        // The last seven days, oldest first.
        s.on(0x0F) { req -> hasDevice(req)?.let { f -> ok(week { motionOf(f, it) }) } ?: fail("设备不存在") }
        s.on(0x0D) { req -> hasDevice(req)?.let { f -> ok(week { sleepOf(f, it) }) } ?: fail("设备不存在") }
        s.on(0x30) { req -> hasDevice(req)?.let { f -> ok(week { heartOf(f, it) }) } ?: fail("设备不存在") }
        // The history: heart measurements newest first from offset maxId, ten a page ("-3" past
        // the end); motion and sleep, the stored days up to fstartTime.
        s.on(0x31) { req ->
            val all = heart[req.str("feid")].orEmpty().sortedWith(compareBy({ it.fdate }, { it.ftestTime })).reversed()
            val rows = all.drop(req.str("maxId")?.toIntOrNull() ?: 0).take(10)
            if (rows.isEmpty()) fail("没有数据", "-3") else ok(rows)
        }
        s.on(0x32) { req -> ok(page(motion[req.str("feid")], req.str("fstartTime") ?: day(0))) }
        s.on(0x33) { req -> ok(page(sleep[req.str("feid")], req.str("fstartTime") ?: day(0))) }
        // The band's alarm clocks: add or edit (with fid), switch, delete, list ("-3" when none).
        s.on(0x1B) { req ->
            val c = req.str("fid")?.let { id -> clocks.firstOrNull { it.fid == id } ?: return@on fail("闹钟不存在") }
                    ?: ClockRec("${++ids}", hasDevice(req) ?: return@on fail("设备不存在"), "", "", "").also { clocks += it }
            c.factime = req.str("factime") ?: ""; c.fxq = req.str("fxq") ?: ""; c.fstate = req.str("fstate") ?: "0"
            ok(c)
        }
        s.on(28) { req ->
            val c = clocks.firstOrNull { it.fid == req.str("fid") } ?: return@on fail("闹钟不存在")
            c.fstate = req.str("fstate") ?: c.fstate
            ok(c)
        }
        s.on(0x1D) { req -> if (clocks.removeIf { it.fid == req.str("fid") }) ok() else fail("闹钟不存在") }
        s.on(0x1E) { req ->
            val list = clocks.filter { it.feid == req.str("feid") }
            if (list.isEmpty()) fail("没有闹钟", "-3") else ok(list)
        }
    }
}
