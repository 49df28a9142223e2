package com.branora.bfydapp.xinyi

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.branora.Host
import com.branora.bfydapp.R
import com.branora.bfydapp.ui.xinyi.alarm.AlarmService
import com.branora.bfydapp.ui.LoginActivity
import org.xutils.common.util.MD5
import standin.UserRec
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.WatchRec

/** The watch area's test helpers. */
object Q3 {
    private var service: ServiceController<AlarmService>? = null

    /**
     * Makes a user of the watch kind whose watch (IMEI from its number) the server has bound, lets
     * [before] set up what the servers hold for it, and logs in as it through LoginActivity; the
     * run then stands on the main screen.
     */
    fun signIn(before: (UserRec) -> Unit = {}): WatchRec {
        service = null
        val s = Host.server
        val u = s.accounts.create(String.format("137%08d", s.accounts.users.size + 1), MD5.md5("123456"), "Q3").apply { fnickname = "watcher" }
        val imei = String.format("86%013d", u.fid.toLong())
        s.accounts.equipment.getValue(u.feid).fimei = imei
        before(u)
        val login = Host.launch(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.edt_account).setText(u.mobile)
        login.findViewById<EditText>(R.id.edt_password).setText("123456")
        login.findViewById<View>(R.id.btn_login).performClick()
        check(Host.runUntil { Host.current !is LoginActivity }) { "log-in did not leave LoginActivity" }
        services()
        return s.watch.byImei(imei)
    }

    /** Host.runUntil, with the services the app starts run as the system would (one AlarmService). */
    fun runUntil(seconds: Double = 10.0, done: () -> Boolean) = Host.runUntil(seconds) { services(); done() }

    fun services() {
        while (true) {
            val intent = parcelled(shadowOf(RuntimeEnvironment.getApplication()).nextStartedService ?: return)
            val s = service ?: Robolectric.buildService(AlarmService::class.java, intent).create().also { service = it }
            s.withIntent(intent).startCommand(0, 0)
        }
    }

    /** [intent] as it arrives after crossing to the system and back: written to a Parcel and read again. */
    private fun parcelled(intent: Intent): Intent {
        val p = Parcel.obtain()
        intent.writeToParcel(p, 0)
        p.setDataPosition(0)
        return Intent.CREATOR.createFromParcel(p).also { p.recycle(); it.setExtrasClassLoader(AlarmService::class.java.classLoader) }
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Taps item [which] (1-based, as the app counts) of the action sheet showing. */
    fun sheet(which: Int) = dialog()!!.findViewById<LinearLayout>(R.id.layout_content).getChildAt(which - 1).performClick()

    /** Taps a button of the AlertDialog showing: btn_neg or btn_pos. */
    fun alert(id: Int) = dialog()!!.findViewById<View>(id).performClick()

    fun alertText(): String = dialog()!!.findViewById<TextView>(R.id.txt_msg).text.toString()

    /** The toolbar's right button. */
    fun right(a: Activity) = a.findViewById<View>(R.id.toolbar_right_container).performClick()

    /** The view showing [text] under [v]. */
    fun withText(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { withText(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }
}
