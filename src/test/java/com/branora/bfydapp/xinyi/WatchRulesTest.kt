package com.branora.bfydapp.xinyi

import android.Manifest
import android.view.View
import android.widget.EditText
import com.branora.Host
import com.branora.bfydapp.R
import com.branora.bfydapp.ui.xinyi.BindActivity
import com.branora.bfydapp.ui.xinyi.contacts.ContactAddActivity
import com.branora.host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(HostRunner::class)
class WatchRulesTest {

    @Test
    fun onlyAnImeiOf14To16DigitsGoesToBinding() {
        val u = Host.signIn(tag = "Q3")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val equipment = Host.server.accounts.equipment.getValue(u.feid)
        val bind = Host.launch(BindActivity::class.java)
        // These are 13 digits, 17 digits, 14 digits plus a letter, and empty.
        val wrong = listOf("8620000000001", "86200000000000001", "86200000000001a", "")
        val before = ShadowToast.shownToastCount()
        for (imei in wrong) type(bind, imei)
        // Counting the new toasts, not just reading the last one, proves that each wrong IMEI was
        // refused.
        assertEquals(wrong.size, ShadowToast.shownToastCount() - before)
        assertEquals("请扫描设设备的二维码", ShadowToast.getTextOfLatestToast())
        // The server's device record still has no IMEI, so no bind request got through.
        assertEquals("", equipment.fimei)

        // Fourteen digits is the lowest length that should pass.
        type(bind, "86200000000001")
        assertTrue(Host.runUntil { equipment.fimei == "86200000000001" })
    }

    /**
     * This fails with a null pointer if no dialog is showing after `right`.
     */
    private fun type(bind: BindActivity, imei: String) {
        Q3.right(bind)
        Q3.dialog()!!.findViewById<EditText>(R.id.edt_imei).setText(imei)
        Q3.dialog()!!.findViewById<View>(R.id.btn_sure).performClick()
    }

    @Test
    fun aContactNeedsANameAndAMobileNumber() {
        val w = Q3.signIn()
        val add = Host.launch(ContactAddActivity::class.java)
        val name = add.findViewById<EditText>(R.id.edt_name)
        val number = add.findViewById<EditText>(R.id.edt_number)
        // Each triple holds a name, a number and the expected toast. The last two numbers are
        // rejected, one for starting with 10 and one for having only 10 digits.
        for ((n, tel, says) in listOf(Triple("张三", "", "请输入手机号码"), Triple("", "13800138000", "请输入姓名"),
                Triple("张三", "10812345678", "手机号码格式错误"), Triple("张三", "1381234567", "手机号码格式错误"))) {
            name.setText(n)
            number.setText(tel)
            Q3.right(add)
            assertEquals(says, ShadowToast.getTextOfLatestToast())
        }
        name.setText("张三")
        // An 11-digit number starting with 12 is accepted.
        number.setText("12812345678")
        Q3.right(add)
        assertTrue(Host.runUntil { add.isFinishing })
        // Only the accepted number is stored, so none of the rejected attempts was saved.
        assertEquals(listOf("12812345678"), w.contacts.map { it["ftel"] })
    }
}
