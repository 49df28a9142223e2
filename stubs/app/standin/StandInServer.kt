/*
 * Stand-in for the app's backend (Const.API_URL), its image server (Const.IMG_URL, Const.ICON_URL)
 * and the watch server (Const.Q3_REQUEST_URL), none of which can be had here. It listens on the
 * loopback address only, keeps its data in memory and answers in the envelope that
 * model/Responde.kt, BeanParse and ArrayParse read: {"head":{"rtnCode":..,"rtnMsg":..},"body":..}.
 * The SMS gateway is a stand-in too: a verification code is printed to the log.
 * Run alone: mvn -q compile exec:java -Dexec.mainClass=standin.StandInServer [-Dexec.args=PORT]
 */
package standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder

/** What an action answers: rtnCode, rtnMsg and the body (a bean map, a list, or none). */
class Reply(val code: String, val msg: String, val body: Any? = null)

fun ok(body: Any? = null) = Reply("0", "成功", body)
fun fail(msg: String, code: String = "-1") = Reply(code, msg)

class StandInServer(port: Int = 0) {
    val gson = Gson()
    val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    /** The address the app is given: [front], which hands each request on to [http]. */
    private val front = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
    val url get() = "http://127.0.0.1:${front.localPort}"
    /** Files the server hands out by path: uploaded images, the update's APK. */
    val files = mutableMapOf<String, ByteArray>()
    private val actions = mutableMapOf<String, (JsonObject) -> Reply>()
    private val q3Tags = mutableMapOf<String, (JsonObject) -> Reply>()
    val accounts = Accounts(this)
    val health = Health(this)
    val social = Social(this)
    val sports = Sports(this)
    val watch = Watch(this)

    /** Registers the backend action whose Const value is [code] ("CWA%03d" of its decimal value). */
    fun on(code: Int, handler: (JsonObject) -> Reply) { actions[String.format("CWA%03d", code)] = handler }

    /** Registers a watch-server request by its tag. */
    fun onQ3(tag: String, handler: (JsonObject) -> Reply) { q3Tags[tag] = handler }

    init {
        http.createContext("/wap") { ex -> answer(ex, dispatch(actions, json(String(ex.requestBody.readBytes(), Charsets.UTF_8)), "action")) }
        http.createContext("/jjzl") { ex ->
            val q = ex.requestURI.rawQuery?.substringAfter("jjzl=", "") ?: ""
            answer(ex, dispatch(q3Tags, json(URLDecoder.decode(q, "UTF-8")), "action"))
        }
        http.createContext("/file/uploadImage.html") { ex ->
            // A form upload (multipart/form-data), as a form parser reads it; any other body is refused.
            if (ex.requestHeaders.getFirst("Content-Type")?.startsWith("multipart/form-data") != true) return@createContext send(ex, 400, ByteArray(0))
            val path = "upload/${files.size + 1}.jpg"
            files[path] = part(ex)
            send(ex, 200, path.toByteArray())
        }
        http.createContext("/") { ex ->
            val f = files[ex.requestURI.path.removePrefix("/")]
            if (f == null) send(ex, 404, ByteArray(0)) else send(ex, 200, f)
        }
        http.executor = null
    }

    fun start(): StandInServer {
        http.start()
        daemon { while (!front.isClosed) try { val c = front.accept(); daemon { relay(c) } } catch (e: Exception) { } }
        return this
    }
    fun stop() { front.close(); http.stop(0) }

    private fun daemon(run: () -> Unit) = Thread(run).apply { isDaemon = true }.start()

    /**
     * The JDK server answers 400 to a request line that java.net.URI cannot parse, and the app sends
     * the watch server's JSON in the query with { } | \ ^ left bare: each request on [c] goes on to
     * [http] with those escaped (its own connection, closed after the answer, which goes back as is).
     */
    private fun relay(c: Socket) = c.use {
        val input = BufferedInputStream(c.getInputStream())
        while (true) {
            val head = head(input) ?: break
            val lines = head.split("\r\n").filter { it.isNotEmpty() }
            val parts = lines[0].split(" ")
            val target = parts[1].map { ch -> if (ch.code < 0x7f && (ch.isLetterOrDigit() || ch in "-_.!~*'();/?:@&=+$,[]%")) "$ch" else String.format("%%%02X", ch.code) }.joinToString("")
            val length = lines.firstOrNull { it.startsWith("content-length:", true) }?.substringAfter(':')?.trim()?.toInt() ?: 0
            val body = ByteArray(length).also { DataInputStream(input).readFully(it) }
            Socket(InetAddress.getLoopbackAddress(), http.address.port).use { inner ->
                val headers = lines.drop(1).filter { !it.startsWith("connection:", true) }.joinToString("") { "$it\r\n" }
                inner.getOutputStream().apply { write("${parts[0]} $target ${parts[2]}\r\n${headers}Connection: close\r\n\r\n".toByteArray(Charsets.ISO_8859_1)); write(body); flush() }
                inner.getInputStream().copyTo(c.getOutputStream())
            }
        }
    }

    /** A request's line and headers, up to the blank line; null at the end of the stream. */
    private fun head(input: InputStream): String? {
        val out = StringBuilder()
        while (!(out.length > 3 && out.endsWith("\r\n\r\n"))) out.append((input.read().takeIf { it >= 0 } ?: return null).toChar())
        return out.toString()
    }

    private fun json(text: String): JsonObject = try { gson.fromJson(text, JsonObject::class.java) ?: JsonObject() } catch (e: Exception) { JsonObject() }

    private fun dispatch(table: Map<String, (JsonObject) -> Reply>, req: JsonObject, key: String): Reply {
        val name = req.get(key)?.asString ?: ""
        val handler = table[name] ?: return fail("未知请求 $name")
        return synchronized(this) { handler(req) }
    }

    private fun answer(ex: HttpExchange, r: Reply) {
        val out = mutableMapOf<String, Any?>("head" to mapOf("rtnCode" to r.code, "rtnMsg" to r.msg))
        if (r.body != null) out["body"] = r.body
        send(ex, 200, gson.toJson(out).toByteArray(Charsets.UTF_8))
    }

    private fun send(ex: HttpExchange, status: Int, bytes: ByteArray) {
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) } else ex.close()
    }

    /** The content of the first part of a multipart body. */
    private fun part(ex: HttpExchange): ByteArray {
        val body = ex.requestBody.readBytes()
        val boundary = ("--" + (ex.requestHeaders.getFirst("Content-Type") ?: "").substringAfter("boundary=")).toByteArray()
        val start = indexOf(body, "\r\n\r\n".toByteArray(), indexOf(body, boundary, 0)) + 4
        val end = indexOf(body, "\r\n".toByteArray() + boundary, start)
        return if (start < 4 || end < 0) ByteArray(0) else ByteArrayOutputStream().apply { write(body, start, end - start) }.toByteArray()
    }

    private fun indexOf(a: ByteArray, b: ByteArray, from: Int): Int {
        if (from < 0) return -1
        for (i in from..a.size - b.size) if ((b.indices).all { a[i + it] == b[it] }) return i
        return -1
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val s = StandInServer(args.firstOrNull()?.toInt() ?: 8080).start()
            println("stand-in server at ${s.url}; start the app with -Dbfyd.server=${s.url}")
        }
    }
}
