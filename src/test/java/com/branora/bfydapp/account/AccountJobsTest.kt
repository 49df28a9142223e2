/*
 * Drives the account screens end to end against Host.server: log-in, registration, password reset
 * and change, the first-login profile, the step target, profile and avatar editing, the version
 * check and log-out. Drive holds the moves several tests share, such as finding a mobile nobody
 * uses, waiting until a save is answered, and reaching settings through the drawer. Media makes a
 * gallery document readable by registering a documents provider entry and a content provider that
 * answers one id with one file path. Each test checks both the screen it reaches and the records
 * the server holds afterwards.
 */
package com.branora.bfydapp.account

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import com.branora.Host
import com.branora.Host.await
import com.branora.Host.awaitToast
import com.branora.Host.click
import com.branora.Host.on
import com.branora.Host.toast
import com.branora.Host.top
import com.branora.Host.type
import com.branora.bfydapp.R
import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.dialog.CityDialog
import com.branora.bfydapp.dialog.DatePicker
import com.branora.bfydapp.dialog.NumberPicker
import com.branora.bfydapp.dialog.QRCodeDialog
import com.branora.bfydapp.model.Property
import com.branora.bfydapp.ui.CompleteInfoActivity
import com.branora.bfydapp.ui.FindpwdActivity
import com.branora.bfydapp.ui.InputActivity
import com.branora.bfydapp.ui.LoginActivity
import com.branora.bfydapp.ui.RegisterActivity
import com.branora.bfydapp.ui.TargetActivity
import com.branora.bfydapp.ui.main.MainActivity
import com.branora.bfydapp.ui.setting.AboutActivity
import com.branora.bfydapp.ui.setting.ModifyPwdActivity
import com.branora.bfydapp.ui.setting.PersonalActivity
import com.branora.bfydapp.ui.setting.ProtocolActivity
import com.branora.bfydapp.ui.setting.SettingActivity
import com.branora.comm.BaseActivity
import com.branora.comm.view.ItemView
import com.branora.comm.wheel.WheelView
import com.branora.host.HostRunner
import com.branora.util.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.xutils.common.util.MD5
import standin.UserRec
import java.io.File
import java.io.FileOutputStream

/** Helpers that drive the app's own screens, shared by this area's tests. */
object Drive {
    /**
     * Counter behind mobile(). It only grows, so within one process a call never retries a number
     * an earlier call has already handed out.
     */
    private var mobiles = 0
    /** A mobile the server has not seen (Host.signIn numbers from 139). */
    fun mobile(): String {
        val a = Host.server.accounts
        // Formats 137 plus the counter as eight zero-padded digits, so 1 gives 13700000001.
        // Numbers that already have an account or a pending code are skipped. The loop has no
        // bound and ends only when a free number turns up.
        while (true) String.format("137%08d", ++mobiles).let { if (a.byMobile(it) == null && it !in a.codes) return it }
    }

    /**
     * Clicks the right-hand toolbar item of the activity on top. The cast throws if that activity
     * is not a BaseActivity, and the !! throws if it has no toolbar.
     */
    fun save() = (Host.top as BaseActivity).toolbar!!.right().performClick()

    /** Runs [change] on the profile and waits until the app has the server's answer ("保存成功"). */
    fun saving(change: () -> Unit) {
        // The toast count is taken first so that a "保存成功" left over from an earlier save cannot
        // satisfy the wait. Without it, a second saving call could pass at once.
        val n = ShadowToast.shownToastCount()
        change()
        await("saved") { ShadowToast.shownToastCount() > n && toast() == "保存成功" }
    }

    /** Clicks the row of the latest ActionSheetDialog whose label is [label]. */
    fun sheet(label: String) {
        // Every child of the sheet is cast to TextView and matched on its exact text. first throws
        // NoSuchElementException when no row carries the label.
        val content = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.layout_content)
        (0 until content.childCount).map { content.getChildAt(it) as TextView }.first { it.text == label }.performClick()
    }

    /** Turns the latest NumberPicker to [value] and confirms. */
    fun pick(value: Int) {
        val p = ShadowDialog.getLatestDialog() as NumberPicker
        // Sets the value directly instead of scrolling the wheel. The click on sure then hands
        // that value to the screen.
        p.setCurrent(value)
        p.sure.performClick()
    }

    /** Logs in through LoginActivity with "remember" ticked, as a user with a profile. */
    fun signInRemembered(password: String = "123456"): UserRec {
        // The account is created straight on the server, holding the MD5 of the password as
        // registration stores it. It gets a nickname so that log-in leads to MainActivity rather
        // than CompleteInfoActivity.
        val u = Host.server.accounts.create(mobile(), MD5.md5(password)).apply { fnickname = "tester" }
        Host.launch(LoginActivity::class.java)
        type(R.id.edt_account, u.mobile)
        type(R.id.edt_password, password)
        // Ticking remember is what lets logIn expect the account, the password and the auto flag
        // to be kept in Property.
        top.findViewById<CheckBox>(R.id.ck_remember).isChecked = true
        click(R.id.btn_login)
        on<MainActivity>()
        return u
    }

    /** From the main screen's drawer, its item "设置". */
    fun openSettings(): SettingActivity {
        val menu = top.findViewById<RecyclerView>(R.id.rec_menu)
        // The drawer is closed: its list is laid out here, as opening it would.
        menu.measure(0, 0); menu.layout(0, 0, 600, 2000)
        // The layout call above is what gives the list children to search. first throws if no row
        // reads "设置".
        val row = (0 until menu.childCount).map { menu.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_name).text == "设置" }
        row.performClick()
        on<SettingActivity>()
        return top as SettingActivity
    }
}

@RunWith(HostRunner::class)
class AccountJobsTest {
    /**
     * The server's account records. Tests create accounts, read the codes it sends and check
     * stored passwords through it.
     */
    private val accounts = Host.server.accounts

    @Test
    fun logIn() {
        val u = Drive.signInRemembered("pass01")
        assertEquals(u.fid, App.loginUser.fid)
        // With remember ticked, the plain password is kept, not its hash, together with the mobile
        // and the auto-login flag.
        assertEquals(listOf(u.mobile, "pass01", true), listOf(Property.account, Property.password, Property.isAuto))
    }

    @Test
    fun registerWithTheCodeSentToTheMobile() {
        val mobile = Drive.mobile()
        Host.launch(LoginActivity::class.java)
        Host.click(R.id.txt_register)
        Host.on<RegisterActivity>()
        Host.type(R.id.edt_account, mobile)
        Host.click(R.id.btn_verify)
        // Waits for both signs: the server holds a code for this mobile, and the screen has
        // disabled the button once its request was answered.
        Host.await("code sent") { accounts.codes[mobile] != null && !Host.top.findViewById<View>(R.id.btn_verify).isEnabled }
        Host.type(R.id.edt_password, "pass01")
        // Types the code the server issued, so the test never depends on how codes are made.
        Host.type(R.id.edt_verify, accounts.codes[mobile]!!)
        Host.top.findViewById<CheckBox>(R.id.ck_read_agree).isChecked = true
        Host.click(R.id.btn_register)
        // Registered, it logs in at once; a new account has no nickname yet.
        Host.on<CompleteInfoActivity>()
        // The server stores the MD5 of the typed password, not the text itself.
        assertEquals(MD5.md5("pass01"), accounts.byMobile(mobile)!!.fpassword)
    }

    @Test
    fun resetAForgottenPassword() {
        val mobile = Drive.mobile()
        // The nickname makes this a complete account, so only the password reset is under test.
        accounts.create(mobile, MD5.md5("old123")).fnickname = "x"
        Host.launch(LoginActivity::class.java)
        Host.click(R.id.txt_forget)
        Host.on<FindpwdActivity>()
        val find = Host.top
        Host.type(R.id.edt_account, mobile)
        // Refused before any code was sent: the wait dialog goes with the answer.
        Host.type(R.id.edt_password, "new456"); Host.type(R.id.edt_verify, "123456")
        Host.click(R.id.btn_find)
        Host.awaitToast("验证码错误")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        Host.click(R.id.btn_verify)
        // Here only the server's code is awaited, not the state of the button.
        Host.await("code sent") { accounts.codes[mobile] != null }
        Host.type(R.id.edt_password, "new456")
        Host.type(R.id.edt_verify, accounts.codes[mobile]!!)
        Host.click(R.id.btn_find)
        // Success finishes FindpwdActivity, so its finishing flag marks the end. The screen was
        // kept in find because Host.top moves on.
        Host.await("back to log-in") { find.isFinishing }
        assertEquals("密码修改成功", Host.toast())
        assertEquals(MD5.md5("new456"), accounts.byMobile(mobile)!!.fpassword)
    }

    @Test
    fun theAgreementPageIsLoaded() {
        Host.launch(RegisterActivity::class.java)
        Host.click(R.id.txt_agree_url)
        Host.on<ProtocolActivity>()
        // The agreement opens inside the WebView. lastLoadedUrl is the URL passed to its latest
        // load call.
        assertEquals("http://agreement.example/page_03-3.html", shadowOf(Host.top.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun completeTheProfileOnFirstLogIn() {
        // An empty nickname sends the log-in to CompleteInfoActivity instead of the main screen.
        val u = Host.signIn(nickname = "")
        Host.on<CompleteInfoActivity>()
        Host.type(R.id.edt_name, "小明")
        Host.click(R.id.btn_next)
        // Each row opens a dialog, either an action sheet or a number picker, and Drive answers it
        // at once.
        Host.click(R.id.info_sex); Drive.sheet("男")
        Host.click(R.id.info_height); Drive.pick(175)
        Host.click(R.id.info_weight); Drive.pick(68)
        Host.click(R.id.btn_done)
        Host.on<MainActivity>()
        // The server stores sex as a code, so "男" is saved as "1". Height and weight are saved as
        // plain number strings.
        assertEquals(listOf("小明", "1", "175", "68"), listOf(u.fnickname, u.fsex, u.fheight, u.fweight))
        // The app's in-memory user is updated as well, not only the server record.
        assertEquals("小明", App.loginUser.fnickname)
    }

    @Test
    fun setTheDailyStepTarget() {
        val u = Host.signIn()
        // The target is set on the server after log-in, so the screen can show 7000 only by asking
        // the server again.
        accounts.equipment[u.feid]!!.fplanStepNumber = "7000"
        Host.click(R.id.btn_target)
        Host.on<TargetActivity>()
        // The target is shown as the number followed by "步", so 7000 appears as "7000步".
        Host.await("the server's target shown") { Host.top.findViewById<TextView>(R.id.txt_step_number).text.toString() == "7000步" }
        Host.click(R.id.txt_step_number); Drive.pick(8500)
        Drive.save()
        Host.awaitToast("设置成功")
        // The target is stored as a string on the equipment record keyed by the user's feid.
        assertEquals("8500", accounts.equipment[u.feid]!!.fplanStepNumber)
    }

    @Test
    fun editTheProfile() {
        val u = Host.signIn()
        // A birthday after 2017, as the first-login picker allows.
        App.loginUser.fbirth = "2019-06-01"
        Drive.openSettings()
        Host.click(R.id.setting_account)
        Host.on<PersonalActivity>()
        // Kept because InputActivity covers it. Host.current is pointed back at it before the next
        // edit.
        val personal = Host.top
        Drive.saving {
            Host.click(R.id.info_nick)
            Host.on<InputActivity>()
            Host.type(R.id.edt_put, "新名字")
            Drive.save()
        }
        // Points the helpers back at the personal screen, since the next clicks belong to it and
        // not to InputActivity.
        Host.current = personal
        Drive.saving {
            Host.click(R.id.info_city)
            val city = ShadowDialog.getLatestDialog() as CityDialog
            // Each wheel is set and then told its scroll has ended, as a real scroll would report,
            // before the next wheel is set. The resulting codes and name are checked at the end.
            for ((id, item) in listOf(R.id.id_province to 1, R.id.id_city to 1, R.id.id_district to 2)) {
                city.findViewById<WheelView>(id).currentItem = item
                city.onScrollingFinished(city.findViewById(id))
            }
            city.findViewById<View>(R.id.btn_sure).performClick()
        }
        // Shown again for an area it does not know, the same dialog starts from no area.
        (ShadowDialog.getLatestDialog() as CityDialog).run {
            showById("999999", null, null)
            assertEquals(listOf(0, 0, 0), listOf(R.id.id_province, R.id.id_city, R.id.id_district).map { findViewById<WheelView>(it).currentItem })
            dismiss()
        }
        Drive.saving { Host.click(R.id.info_sex); Drive.sheet("女") }
        // The birthday picker opens at the saved birthday, so confirming it unchanged keeps it.
        Drive.saving { Host.click(R.id.info_birthday); ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_sure).performClick() }
        assertEquals("2019-06-01", u.fbirth)
        Drive.saving {
            Host.click(R.id.info_birthday)
            val date = ShadowDialog.getLatestDialog() as DatePicker
            // These are wheel indexes, not values. Index 90 of the year, 4 of the month and 19 of
            // the day are saved as 1990-05-20, so the wheels start at 1900, at the first month and
            // at the 1st.
            date.mYearWheel.currentItem = 90; date.mMonthWheel.currentItem = 4; date.mDayWheel.currentItem = 19
            date.findViewById<View>(R.id.btn_sure).performClick()
        }
        Drive.saving { Host.click(R.id.info_height); Drive.pick(180) }
        Drive.saving { Host.click(R.id.info_weight); Drive.pick(70) }
        // The height picker opens at the saved height, so confirming it unchanged keeps 180.
        Drive.saving { Host.click(R.id.info_height); (ShadowDialog.getLatestDialog() as NumberPicker).sure.performClick() }
        // "女" is stored as sex "0". The area name joins the province, city and district names into
        // one string.
        assertEquals(listOf("新名字", "110000", "110100", "110102", "北京市北京市西城区", "0", "1990-05-20", "180", "70"),
                listOf(u.fnickname, u.fprovince, u.fcity, u.farea, u.fareaname, u.fsex, u.fbirth, u.fheight, u.fweight))
        // The weight row shows the saved number with "kg" appended.
        assertEquals("70kg", personal.findViewById<ItemView>(R.id.info_weight).detailText().text.toString())
        Host.click(R.id.info_ewm)
        // Clicking the QR row shows a QRCodeDialog.
        assertTrue(ShadowDialog.getLatestDialog() is QRCodeDialog && ShadowDialog.getLatestDialog().isShowing)
        // The edited user still has its drawer on a new main screen.
        Host.launch(MainActivity::class.java)
        // first inside openSettings throws if the new main screen's drawer lacks its "设置" row.
        Drive.openSettings()
    }

    @Test
    fun changeTheAvatarFromTheGallery() {
        val u = Host.signIn()
        val personal = Host.launch(PersonalActivity::class.java)
        // Choosing "图片" starts a picker for a result with request code Const.PHOTO.
        Host.click(R.id.info_icon); Drive.sheet("图片")
        // The started intent is kept so that both answers below go back to that same request.
        val pick = shadowOf(personal).nextStartedActivityForResult
        assertEquals(Const.PHOTO, pick.requestCode)
        // The gallery answers a document of the media store; the crop answers the cropped image.
        val jpg = File.createTempFile("crop", ".jpg").apply {
            // A real 100 by 100 JPEG is written, so the file exists and decodes.
            FileOutputStream(this).use { Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        // A download's document id has no type: it is read from the public downloads.
        Media.serve(personal, "7", jpg.path, Media.DOWNLOADS, "downloads")
        // For a downloads document, the screen is expected to start the crop on the file's own
        // path, given as a file URI.
        shadowOf(personal).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Media.document("7", Media.DOWNLOADS)))
        assertEquals(Uri.fromFile(jpg), shadowOf(personal).nextStartedActivityForResult.intent.data)
        // Registered under the media store authority. Only a query whose first argument equals the
        // part of the id after the colon, here 42, gets the path back.
        Media.serve(personal, "image:42", jpg.path)
        shadowOf(personal).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Media.document("image:42")))
        val crop = shadowOf(personal).nextStartedActivityForResult
        assertEquals("com.android.camera.action.CROP", crop.intent.action)
        // The crop is given the path the provider returned, as a file URI.
        assertEquals(Uri.fromFile(File(jpg.path)), crop.intent.data)
        shadowOf(personal).receiveResult(crop.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(jpg)))
        // The gallery and the crop are other apps: the host starts neither.
        while (shadowOf(App.app).nextStartedActivity != null) Unit
        // The avatar field changes only once the upload and the profile save have both reached the
        // server.
        Host.await("avatar uploaded and saved") { u.fpic.isNotEmpty() }
        // fpic is the key under which the server keeps the uploaded bytes.
        assertTrue(Host.server.files[u.fpic]!!.isNotEmpty())
    }

    @Test
    fun changeThePassword() {
        val u = Drive.signInRemembered("old123")
        Drive.openSettings()
        Host.click(R.id.setting_password)
        Host.on<ModifyPwdActivity>()
        Host.type(R.id.edt_old_pwd, "old123")
        Host.type(R.id.edt_new_pwd, "new456")
        Host.type(R.id.edt_sure_new_pwd, "new456")
        // After a successful change the app goes back to LoginActivity.
        Drive.save()
        Host.on<LoginActivity>()
        assertEquals(MD5.md5("new456"), u.fpassword)
        // The remembered password is cleared and auto-login is turned off.
        assertEquals(listOf("", false), listOf(Property.password, Property.isAuto))
    }

    @Test
    fun aboutChecksTheVersionAndDownloadsTheUpdate() {
        Host.signIn()
        Drive.openSettings()
        Host.click(R.id.setting_about)
        Host.on<AboutActivity>()
        Host.click(R.id.version)
        // With nothing published, the check answers that the version is current.
        Host.awaitToast("已是最新的版本")
        // Publishes version 1.1 with its notes and a body that is not an APK.
        accounts.publish("1.1", "修复了一些问题", "not an apk".toByteArray())
        // The finally puts back a fresh Release even when an assertion fails, so the published one
        // does not stay on the server.
        try {
            Host.click(R.id.version)
            // The update dialog is recognised by its message, which equals the published notes.
            Host.await("update offered") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.txt_msg)?.text == "修复了一些问题" }
            // btn_neg is the button on this dialog that starts the download checked below.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_neg).performClick()
            // The APK is not signed like the app: the app refuses to install it.
            Host.awaitToast("下载失败")
            // A progress above zero shows that bytes arrived before the file was refused.
            assertTrue((Host.top as AboutActivity).progressDialog.progress > 0)
            // No APK is left at the download path, and no installer is started.
            assertFalse(File("/sdcard/bfyd/update.apk").exists())
            assertNull(shadowOf(App.app).nextStartedActivity)
        } finally {
            accounts.release = standin.Release()
        }
    }

    @Test
    fun logOut() {
        Drive.signInRemembered()
        Drive.openSettings()
        Host.click(R.id.info_logout)
        // Confirms the log-out question.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_pos).performClick()
        Host.on<LoginActivity>()
        // Log-out removes the stored user, empties the in-memory user's id and turns auto-login
        // off.
        assertNull(App.db.getUser())
        assertEquals("", App.loginUser.fid)
        assertFalse(Property.isAuto)
    }

    @Test
    fun settingsOpenFromTheDrawer() {
        val u = Host.signIn()
        val setting = Drive.openSettings()
        // The account row's detail shows the user's faccount.
        assertEquals(u.faccount, setting.findViewById<ItemView>(R.id.setting_account).detailText().text.toString())
    }
}

/** The media store and its documents provider, as the gallery's answer is read back (ImageUtil.getGalleryImgPath). */
object Media {
    /**
     * Authority of media documents, the default for document() and serve().
     */
    private const val DOCS = "com.android.providers.media.documents"
    const val DOWNLOADS = "com.android.providers.downloads.documents"
    /**
     * Builds the document URI for id under the authority docs.
     */
    fun document(id: String, docs: String = DOCS): Uri = DocumentsContract.buildDocumentUri(docs, id)

    /** Makes the document [id] ("image:N", or "N" of the downloads) stand for the file at [path]. */
    fun serve(ctx: Context, id: String, path: String, docs: String = DOCS, store: String = MediaStore.AUTHORITY) {
        // A resolve entry for the documents provider interface, so that a lookup of documents
        // providers finds one with authority docs.
        shadowOf(ctx.packageManager).addResolveInfoForIntent(Intent(DocumentsContract.PROVIDER_INTERFACE), ResolveInfo().apply {
            providerInfo = ProviderInfo().apply {
                authority = docs; packageName = "com.android.providers.media"; name = "MediaDocumentsProvider"
                applicationInfo = ApplicationInfo().apply { packageName = "com.android.providers.media" }
            }
        })
        // Binds the store authority to a provider that knows only this one document.
        ShadowContentResolver.registerProviderInternal(store, object : ContentProvider() {
            override fun onCreate() = true
            // Every query gets a cursor with the single column DATA. It holds a row only when the
            // first selection argument equals id after its colon: "42" for "image:42", or the
            // whole id, such as "7", when there is no colon. Any other query gets an empty cursor.
            override fun query(uri: Uri, p: Array<String>?, sel: String?, args: Array<String>?, order: String?): Cursor =
                    MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { if (args?.firstOrNull() == id.substringAfter(":")) addRow(arrayOf(path)) }
            // Only query answers anything. The other calls return null or 0.
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        })
    }
}
