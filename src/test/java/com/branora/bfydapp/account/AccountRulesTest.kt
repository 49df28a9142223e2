/*
 * Checks what the account screens refuse: registration with a taken mobile or with a wrong,
 * foreign or stale code, a wrong old or log-in password, and each empty or mismatched field. The
 * last test also checks that nothing reaches the server.
 */
package com.branora.bfydapp.account

import android.widget.CheckBox
import com.branora.Host
import com.branora.bfydapp.R
import com.branora.Host.awaitToast
import com.branora.Host.click
import com.branora.bfydapp.account.Drive.save
import com.branora.Host.toast
import com.branora.Host.type
import com.branora.bfydapp.ui.CompleteInfoActivity
import com.branora.bfydapp.ui.LoginActivity
import com.branora.bfydapp.ui.RegisterActivity
import com.branora.bfydapp.ui.setting.ModifyPwdActivity
import com.branora.host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.xutils.common.util.MD5

@RunWith(HostRunner::class)
class AccountRulesTest {
    private val accounts = Host.server.accounts

    @Test
    fun registeringNeedsTheCodeSentToThatMobileAndAnUnusedMobile() {
        // known already has an account. a and b are free, and they differ because the counter in
        // Drive.mobile only grows.
        val known = Drive.mobile().also { accounts.create(it, MD5.md5("x")) }
        val a = Drive.mobile()
        val b = Drive.mobile()
        Host.launch(RegisterActivity::class.java)
        type(R.id.edt_account, known)
        click(R.id.btn_verify)
        awaitToast("该手机号已注册")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // No code is issued for a mobile that is already taken.
        assertNull(accounts.codes[known])

        type(R.id.edt_account, a)
        click(R.id.btn_verify)
        Host.await("code sent") { accounts.codes[a] != null }
        val code = accounts.codes[a]!!
        type(R.id.edt_password, "pass01")
        Host.top.findViewById<CheckBox>(R.id.ck_read_agree).isChecked = true
        // A code that is sure to be wrong: one more than the real code, wrapped to six digits, so
        // 999999 becomes 000000.
        type(R.id.edt_verify, String.format("%06d", (code.toInt() + 1) % 1000000))
        click(R.id.btn_register)
        awaitToast("验证码错误")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // a's code does not register another mobile
        type(R.id.edt_account, b)
        type(R.id.edt_verify, code)
        ShadowToast.reset() // the earlier 验证码错误 must not pass the await before this refusal is in
        click(R.id.btn_register)
        Host.await("refused, last toast ${toast()}") { toast() == "验证码错误" && accounts.byMobile(b) == null }
        // a taken by someone else between the code and the register
        accounts.create(a, MD5.md5("other"))
        type(R.id.edt_account, a)
        click(R.id.btn_register)
        awaitToast("该手机号已注册")
        // The other owner's password stays in place, and b was never registered.
        assertEquals(MD5.md5("other"), accounts.byMobile(a)!!.fpassword)
        assertNull(accounts.byMobile(b))
    }

    @Test
    fun aWrongPasswordIsRefused() {
        val u = Host.signIn(password = "right1")
        Host.launch(ModifyPwdActivity::class.java)
        type(R.id.edt_old_pwd, "wrong1")
        type(R.id.edt_new_pwd, "new456")
        type(R.id.edt_sure_new_pwd, "new456")
        save()
        awaitToast("原密码错误")
        // The password on the server is unchanged.
        assertEquals(MD5.md5("right1"), u.fpassword)

        val login = Host.launch(LoginActivity::class.java)
        type(R.id.edt_account, u.mobile)
        type(R.id.edt_password, "wrong1")
        click(R.id.btn_login)
        awaitToast("账号或密码错误")
        // The log-in screen stays open after the refusal.
        assertFalse(login.isFinishing)
    }

    @Test
    fun theScreensCheckTheirEmptyFields() {
        val mobile = Drive.mobile()
        Host.launch(LoginActivity::class.java)
        // The checks run in order, so filling each field reveals the next message.
        type(R.id.edt_account, ""); type(R.id.edt_password, "")
        click(R.id.btn_login); assertEquals("请输入手机号码", toast())
        type(R.id.edt_account, mobile)
        click(R.id.btn_login); assertEquals("请输入密码", toast())

        Host.launch(RegisterActivity::class.java)
        click(R.id.btn_verify); assertEquals("请输入手机号码", toast())
        type(R.id.edt_account, mobile)
        click(R.id.btn_register); assertEquals("请输入密码", toast())
        type(R.id.edt_password, "pass01")
        click(R.id.btn_register); assertEquals("请输入验证码", toast())
        type(R.id.edt_verify, "123456")
        // Every field is now filled, so the unticked agreement is the only reason left to refuse.
        click(R.id.btn_register); assertEquals("你还未同意用户协议", toast())

        Host.launch(CompleteInfoActivity::class.java)
        click(R.id.btn_next); assertEquals("请输入呢称", toast())

        Host.launch(ModifyPwdActivity::class.java)
        save(); assertEquals("请输入旧密码", toast())
        type(R.id.edt_old_pwd, "old123")
        save(); assertEquals("请输入新密码", toast())
        type(R.id.edt_new_pwd, "new456"); type(R.id.edt_sure_new_pwd, "new465")
        save(); assertEquals("两次输入的密码不一致", toast())

        // Half a second gives any request that was sent time to reach the server before the checks
        // below.
        Host.runUntil(0.5) { false }
        assertNull(accounts.codes[mobile])
        assertNull(accounts.byMobile(mobile))
    }
}
