/*
 * The stand-in for the watch server (Const.Q3_REQUEST_URL), which commands watches: it keeps per
 * watch what the app sets and answers it back (see StandInServer.kt). A watch is known by the IMEI
 * its user bound (CWA008 on the backend); the app names it by its equipment's fid (feid). Success
 * here is rtnCode "100"; "300" is an empty list where the app reads it so. The app uploads no route:
 * a stand-in watch reports its points through report().
 */
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Calendar

/** What the app set on one watch, and what the watch itself reports. */
class WatchRec(val imei: String) {
    /** CWA040's answer (ui/xinyi/Config): battery, call-in barring, heart range, location, ring and volumes. */
    val config = mutableMapOf("fimei" to imei, "fpower" to "100", "fcallin" to "1", "fheartRange" to "50-120",
            "flocation" to "300", "floctype" to "0", "fivolume" to "4", "fcvolume" to "4", "fcaller" to "1")
    val alarms = mutableListOf<MutableMap<String, String>>()
    val contacts = mutableListOf<MutableMap<String, String>>()
    /** The four family numbers by slot (ftype "0".."3"). */
    val family = sortedMapOf<String, Map<String, String>>()
    /** Where the watch was: fx longitude, fy latitude, fctime "yyyy-MM-dd HH:mm:ss". */
    val points = mutableListOf<Map<String, String>>()
    /** The heart rate the watch measures when asked (CWA052). */
    var heart = 72
}

class Watch(private val s: StandInServer) {
    val watches = mutableMapOf<String, WatchRec>()
    private var ids = 0

    fun byImei(imei: String) = synchronized(s) { watches.getOrPut(imei) { WatchRec(imei) } }

    /** The watch [imei] reports that it was at [latitude], [longitude] at [time] ("yyyy-MM-dd HH:mm:ss"). */
    fun report(imei: String, latitude: Double, longitude: Double, time: String) {
        synchronized(s) {
            byImei(imei).points += mapOf("fid" to "${++ids}", "fx" to "$longitude", "fy" to "$latitude", "fctime" to time,
                    "fmode" to "1", "ftype" to "1", "feid" to imei)
        }
    }

    private fun done(body: Any? = null) = Reply("100", "成功", body)

    private fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString

    /** Registers [tag] for a bound watch, named by the request's feid. */
    private fun q3(tag: String, handler: (WatchRec, JsonObject) -> Reply) = s.onQ3(tag) { req ->
        val imei = s.accounts.equipment[req.str("feid")]?.fimei
        if (imei.isNullOrEmpty()) fail("设备未绑定") else handler(byImei(imei), req)
    }

    /** Stores the request's [keys] in [rec] under the same names. */
    private fun JsonObject.copy(rec: MutableMap<String, String>, vararg keys: String) = keys.forEach { k -> str(k)?.let { rec[k] = it } }

    /** The next time the clock shows [hour]:[min], as "yyyy-MM-dd HH:mm:ss". */
    private fun next(hour: String?, min: String?): String {
        val c = Calendar.getInstance()
        val now = c.timeInMillis
        c.set(Calendar.HOUR_OF_DAY, hour?.toIntOrNull() ?: 0); c.set(Calendar.MINUTE, min?.toIntOrNull() ?: 0)
        c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0)
        if (c.timeInMillis <= now) c.add(Calendar.DAY_OF_MONTH, 1)
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.time)
    }

    init {
        q3("CWA040") { w, req -> done(w.config + ("feid" to (req.str("feid") ?: ""))) }
        q3("CWA055") { w, req -> req.copy(w.config, "fcallin"); done() }
        q3("CWA058") { w, req -> req.copy(w.config, "fcaller", "fcvolume", "fivolume"); done() }
        q3("CWA060") { w, req -> req.copy(w.config, "flocation", "floctype"); done() }
        q3("CWA063") { w, req ->
            req.str("ftarget")?.let { w.config["fheartRange"] = it }
            req.str("ftype")?.let { w.config["fxtype"] = it }
            done()
        }
        q3("CWA052") { w, _ -> done(mapOf("heart" to w.heart)) }
        q3("CWA064") { w, req ->
            val from = req.str("fbegin") ?: ""
            val to = req.str("fend") ?: ""
            val day = w.points.filter { it.getValue("fctime").take(16) in from..to }.sortedBy { it["fctime"] }
            if (day.isEmpty()) Reply("300", "没有路径数据") else done(day)
        }
        q3("CWA019") { w, _ -> if (w.alarms.isEmpty()) Reply("300", "没有生活提醒") else done(w.alarms) }
        q3("CWA016") { w, req ->
            val a = w.alarms.firstOrNull { it["fid"] == req.str("fid") }
                    ?: mutableMapOf("fid" to "${++ids}", "fring" to "1", "fxy" to "", "feid" to (req.str("feid") ?: "")).also { w.alarms += it }
            req.copy(a, "fhour", "fmin", "fstate", "ftype", "fcycle")
            a["ftime"] = next(a["fhour"], a["fmin"])
            done(a)
        }
        q3("CWA018") { w, req -> if (w.alarms.removeAll { it["fid"] == req.str("fid") }) done() else fail("提醒不存在") }
        q3("CWA045") { w, req ->
            val from = req.get("beginSize")?.asInt ?: 0
            val page = w.contacts.drop(from).take(req.get("pageSize")?.asInt ?: 100)
            if (page.isEmpty()) Reply("300", "没有联系人") else done(page)
        }
        q3("CWA041") { w, req ->
            val c = mutableMapOf("fid" to "${++ids}", "ftel" to (req.str("ftel") ?: ""), "fname" to (req.str("fname") ?: ""))
            w.contacts += c
            done(c)
        }
        q3("CWA042") { w, req ->
            val c = w.contacts.firstOrNull { it["fid"] == req.str("fid") } ?: return@q3 fail("联系人不存在")
            req.copy(c, "ftel", "fname")
            done(c)
        }
        q3("CWA044") { w, req -> if (w.contacts.removeAll { it["fid"] == req.str("fid") }) done() else fail("联系人不存在") }
        q3("CWA043") { w, req ->
            for (e in s.gson.fromJson(req.str("contacts") ?: "[]", JsonArray::class.java)) {
                val o = e.asJsonObject
                w.contacts += mutableMapOf("fid" to "${++ids}", "ftel" to (o.str("ftel") ?: ""), "fname" to (o.str("fname") ?: ""))
            }
            done()
        }
        q3("CWA009") { w, _ -> done(w.family.values.toList()) }
        q3("CWA054") { w, req ->
            val slot = req.str("ftype")
            if (slot !in listOf("0", "1", "2", "3")) return@q3 fail("亲情号码位置错误")
            val f = mapOf("fid" to (w.family[slot]?.get("fid") ?: "${++ids}"), "ftype" to slot!!, "ftel" to (req.str("ftel") ?: ""),
                    "fname" to (req.str("fname") ?: ""), "fimg" to "", "feid" to (req.str("feid") ?: ""))
            w.family[slot] = f
            done(f)
        }
    }
}
