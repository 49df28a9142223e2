/*
 * The stand-in server's accounts: verification codes, register, log in, passwords, the profile,
 * a device's targets and the app's version (see StandInServer.kt).
 */
package standin

import com.google.gson.JsonObject
import java.util.Random

/** A user as the app's bean/User.kt reads it; fequis and menus are built at log-in. */
class UserRec(var fid: String, var faccount: String, var mobile: String, var fpassword: String, var ftag: String = "Q2") {
    var fname = ""; var fnickname = ""; var fsex = ""; var fheight = ""; var fweight = ""; var fpic = ""
    var fbirth = ""; var fprovince = ""; var fcity = ""; var farea = ""; var fareaname = ""; var fsignature = ""
    var fequis = ""; var menus = ""; var feid = ""
}

/** A band or watch as bean/Equipment.kt reads it; an unbound one has the zero mac and no imei. */
class EquipRec(var fid: String, var fuid: String) {
    var fmac = UNBOUND; var fimei = ""; var fblename = ""
    var fplanStepNumber = "10000"; var fsleepTimeLong = "480"

    companion object { const val UNBOUND = "00:00:00:00:00:00" }
}

/** The app's current release, which CWA026 offers to older versions; the APK is served at downurl. */
class Release(var version: String = "1.0", var desc: String = "", var must: Boolean = false)

class Accounts(private val s: StandInServer) {
    val users = mutableListOf<UserRec>()
    val equipment = mutableMapOf<String, EquipRec>()
    /** The last code sent to each mobile. */
    val codes = mutableMapOf<String, String>()
    var release = Release()
    private val random = Random()

    /** The drawer items of each kind of user, named as util/MenuUtil.kt maps them. */
    private val menuNames = mapOf(
            "Q2" to listOf("消息中心", "运动圈", "我的亲友", "设置"),
            "Q3" to listOf("消息中心", "运动圈", "我的亲友", "通讯录", "亲情号码", "生活提醒", "呼入限制", "定位模式", "铃声设置", "设置"))

    /** Makes [version] the current release, its APK served at the address CWA026 gives. */
    fun publish(version: String, desc: String, apk: ByteArray, must: Boolean = false) {
        release = Release(version, desc, must)
        s.files["apk/$version.apk"] = apk
    }

    fun byMobile(mobile: String?) = users.firstOrNull { it.mobile == mobile }
    fun byId(fid: String?) = users.firstOrNull { it.fid == fid }

    /** Creates a user with an unbound device; accounts are numbered from 14 digits. */
    fun create(mobile: String, md5: String, tag: String = "Q2"): UserRec {
        val u = UserRec("${users.size + 1}", "${10000000000000L + users.size + 1}", mobile, md5, tag)
        val e = EquipRec("E${u.fid}", u.fid)
        equipment[e.fid] = e
        u.feid = e.fid
        users += u
        return u
    }

    /** The user as the log-in and the profile answer it: its device and its menus as JSON text. */
    fun view(u: UserRec): UserRec {
        u.fequis = s.gson.toJson(listOf(equipment[u.feid]))
        u.menus = s.gson.toJson(menuNames.getValue(u.ftag).mapIndexed { i, n -> mapOf("fid" to "${i + 1}", "fname" to n) })
        return u
    }

    private fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString

    private fun checkCode(req: JsonObject): Boolean {
        val code = codes[req.str("mobile")]
        return code != null && code == req.str("verify")
    }

    init {
        s.on(0x01) { req ->
            val mobile = req.str("mobile") ?: ""
            val known = byMobile(mobile) != null
            when {
                mobile.isEmpty() -> fail("请输入手机号码")
                req.str("type") == "1" && known -> fail("该手机号已注册")
                req.str("type") == "2" && !known -> fail("该手机号未注册")
                else -> {
                    val code = String.format("%06d", random.nextInt(1000000))
                    codes[mobile] = code
                    println("SMS to $mobile: verification code $code")
                    ok()
                }
            }
        }
        s.on(0x02) { req ->
            val mobile = req.str("mobile") ?: ""
            when {
                byMobile(mobile) != null -> fail("该手机号已注册")
                !checkCode(req) -> fail("验证码错误")
                else -> { codes.remove(mobile); create(mobile, req.str("password") ?: ""); ok() }
            }
        }
        s.on(0x03) { req ->
            val u = byMobile(req.str("mobile"))
            if (u == null || u.fpassword != req.str("password")) fail("账号或密码错误") else ok(view(u))
        }
        s.on(0x04) { req ->
            val u = byId(req.str("userId"))
            when {
                u == null -> fail("用户不存在")
                u.fpassword != req.str("opassword") -> fail("原密码错误")
                else -> { u.fpassword = req.str("npassword") ?: ""; ok() }
            }
        }
        s.on(0x05) { req ->
            val u = byMobile(req.str("mobile"))
            when {
                u == null -> fail("该手机号未注册")
                !checkCode(req) -> fail("验证码错误")
                else -> { codes.remove(u.mobile); u.fpassword = req.str("password") ?: ""; ok() }
            }
        }
        s.on(0x06) { req ->
            val u = byId(req.str("userId")) ?: return@on fail("用户不存在")
            req.str("fname")?.let { u.fname = it }; req.str("fnickname")?.let { u.fnickname = it }
            req.str("fsex")?.let { u.fsex = it }; req.str("fheight")?.let { u.fheight = it }
            req.str("fweight")?.let { u.fweight = it }; req.str("fpic")?.let { u.fpic = it }
            req.str("fbirth")?.let { u.fbirth = it }; req.str("fprovince")?.let { u.fprovince = it }
            req.str("fcity")?.let { u.fcity = it }; req.str("farea")?.let { u.farea = it }
            req.str("fareaname")?.let { u.fareaname = it }; req.str("fsignature")?.let { u.fsignature = it }
            ok(view(u))
        }
        s.on(0x09) { req -> equipment[req.str("feid")]?.let { ok(it) } ?: fail("设备不存在") }
        s.on(0x10) { req ->
            val e = equipment[req.str("feid")] ?: return@on fail("设备不存在")
            req.str("fplanStepNumber")?.let { e.fplanStepNumber = it }
            req.str("fsleepTimeLong")?.let { e.fsleepTimeLong = it }
            ok()
        }
        s.on(0x1A) { req ->
            val r = release
            if (req.str("oldversion") == r.version) ok(mapOf("type" to "3", "fversion" to r.version))
            else ok(mapOf("type" to "1", "fversion" to r.version, "fdesc" to r.desc, "fmust" to if (r.must) "0" else "1",
                    "downurl" to "${s.url}/apk/${r.version}.apk"))
        }
    }
}
