package com.branora

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.branora.bfydapp.R
import com.branora.bfydapp.ui.LoginActivity
import com.branora.host.HostRunner
import org.xutils.common.util.MD5
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertTrue
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import standin.UserRec

/**
 * The host's part under Robolectric: it runs the main looper in step with the clock, and starts
 * each activity the app asks for, as the system would.
 */
object Host {
    var current: Activity? = null
    val server get() = HostRunner.server
    private var mobiles = 0

    /**
     * Makes a user on the stand-in server (profile completed, as [nickname] says) and logs in as
     * it through LoginActivity; the run then stands on the screen the log-in opens.
     */
    fun signIn(tag: String = "Q2", nickname: String = "tester", password: String = "123456"): UserRec {
        val u = server.accounts.create(String.format("139%08d", ++mobiles), MD5.md5(password), tag).apply { fnickname = nickname }
        val login = launch(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.edt_account).setText(u.mobile)
        login.findViewById<EditText>(R.id.edt_password).setText(password)
        login.findViewById<View>(R.id.btn_login).performClick()
        check(runUntil { current !is LoginActivity }) { "log-in did not leave LoginActivity" }
        return u
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(cls, intent).setup().get().also { current = it }

    /** Runs the app until [done] holds or [seconds] pass; false when they pass. */
    fun runUntil(seconds: Double = 10.0, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            follow()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** Starts the activity the app last asked for, if any, and makes it the current screen. */
    fun follow(): Activity? {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get().also { current = it }
    }

    /** The screen on top, and the steps a test takes on it. */
    val top get() = current!!
    fun click(id: Int) = assertTrue(top.findViewById<View>(id).performClick())
    fun type(id: Int, text: String) = top.findViewById<EditText>(id).setText(text)
    fun toast(): String? = ShadowToast.getTextOfLatestToast()
    fun await(what: String, seconds: Double = 10.0, done: () -> Boolean) = assertTrue(what, runUntil(seconds, done))
    fun awaitToast(text: String) = await("toast \"$text\", last was \"${toast()}\"") { toast() == text }
    inline fun <reified T : Activity> on(): T {
        await("${T::class.java.simpleName} on top, not $current") { current is T }
        return current as T
    }

    /** Writes a PNG of [a]'s window to target/screens/[name].png. */
    fun shot(a: Activity, name: String) {
        val v = a.window.decorView
        val b = Bitmap.createBitmap(maxOf(v.width, 1), maxOf(v.height, 1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(b))
        File("target/screens").mkdirs()
        FileOutputStream("target/screens/$name.png").use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
