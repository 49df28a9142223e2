package com.branora.bfydapp.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.branora.bfydapp.R
import com.branora.bfydapp.bean.User
import com.branora.bfydapp.dialog.ActionSheetDialog
import com.branora.bfydapp.dialog.DatePicker
import com.branora.bfydapp.dialog.NumberPicker
import com.branora.bfydapp.ui.main.MainActivity
import com.branora.bfydapp.ui.setting.UserUpdatePresenter
import com.branora.bfydapp.ui.setting.UserUpdateView
import com.branora.comm.BaseActivity
import com.branora.comm.util.NumberUtil
import com.branora.comm.view.ItemView
import com.branora.util.AnkoInternals
import com.branora.util.App
import kotterknife.bindView
import java.util.Calendar

/**
 * Runs a two-step profile setup, entering a nickname first and then sex, birthday, height and
 * weight. All edits go into the local user object, and App.loginUser is changed only in onUpdate.
 * onUpdate runs after the btn_done update succeeds, then the screen opens MainActivity and
 * finishes. Each picker writes both the row's text and the matching user field from its callback.
 */
class CompleteInfoActivity : BaseActivity(), UserUpdateView {

    /**
     * The working profile that the pickers and the nickname step edit. btn_done submits this
     * object as a whole.
     */
    internal var user: User = User()
    /**
     * Holds the sex action sheet. It is replaced each time showSex runs.
     */
    internal var sheetDialog: ActionSheetDialog? = null

    val mEdtName: EditText by bindView(R.id.edt_name)
    val mInfoSex: ItemView by bindView(R.id.info_sex)
    val mInfoBirthday: ItemView by bindView(R.id.info_birthday)
    val mInfoHeight: ItemView by bindView(R.id.info_height)
    val mInfoWeight: ItemView by bindView(R.id.info_weight)
    override val layout: Int
        get() = R.layout.activity_info

    val userPresenter: UserUpdatePresenter by lazy { UserUpdatePresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before the rows below are filled, because they read their values from
        // user.
        App.loginUser.copy(user)
        // Only "1" shows 男. Any other value, including null, shows 女. showSex keeps the same
        // mapping.
        mInfoSex.setDetailText(if ("1" == user.fsex) "男" else "女")
        mInfoBirthday.setDetailText(user.fbirth)
        // The displayed value is getHeight() plus "cm", so a height of 170 shows "170cm".
        mInfoHeight.setDetailText("" + user.getHeight() + "cm")
        mInfoWeight.setDetailText("" + user.getWeight() + "kg")
        // The hints show only while a row's detail text is empty.
        mInfoSex.detailText().hint = "请选择"
        mInfoBirthday.detailText().hint = "请选择"
        mInfoHeight.detailText().hint = "请选择"
        mInfoWeight.detailText().hint = "请选择"
        toolbar!!.setTitleText("个人信息")
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.btn_next -> {
                // TextUtils.isEmpty rejects only an empty string, so a nickname made of spaces
                // passes.
                if(TextUtils.isEmpty(mEdtName.text.toString()))
                    toast("请输入呢称")
                else{
                    // This hides the name step and reveals the details step. The nickname reaches
                    // user only here, when the step is left.
                    findViewById<View>(R.id.complate_container).visibility = View.VISIBLE
                    findViewById<View>(R.id.name_container).visibility = View.GONE
                    user.fnickname = mEdtName.text.toString()
                    toolbar!!.setBack()
                }
            }
            // Sends the whole user object. onUpdate is the UserUpdateView callback that applies
            // the result.
            R.id.btn_done -> userPresenter.updateUser(user)
            R.id.info_sex -> showSex()
            R.id.info_height -> showHeight()
            R.id.info_birthday -> showBirthday()
            R.id.info_weight -> showWeight()
        }
    }

    /**
     * Copies only these five fields into App.loginUser, leaving its other fields as they were. It
     * then opens MainActivity with no extras and closes this screen.
     */
    override fun onUpdate(user: User) {
        App.loginUser.fnickname = user.fnickname
        App.loginUser.fweight = user.fweight
        App.loginUser.fheight = user.fheight
        App.loginUser.fbirth = user.fbirth
        App.loginUser.fsex = user.fsex
        toast("修改成功")
        AnkoInternals.internalStartActivity(this, MainActivity::class.java, arrayOf())
        finish()
    }

    private fun showWeight() {
        val picker = NumberPicker(this)
        picker.initView()
        // Weight is limited to 30–200 kg. A pick of 65 stores "65" and shows "65kg".
        picker.setAdapter(30, 200, "kg")
        // The stored weight is a string, and it is converted with 30, the picker's lower bound,
        // passed as the default.
        picker.setCurrent(NumberUtil.toInt(user.fweight, 30))
        picker.onResultListener = object : NumberPicker.OnResultListener {
            override fun result(value: Int) {
                mInfoWeight.setDetailText(value.toString() + "kg")
                user.fweight = value.toString()
            }
        }
        picker.show()
    }

    private fun showHeight() {
        val picker = NumberPicker(this)
        picker.initView()
        // Height is limited to 60–220 cm, and getHeight() supplies the starting value.
        picker.setAdapter(60, 220, "cm")
        picker.setCurrent(user.getHeight())
        picker.onResultListener = object : NumberPicker.OnResultListener {
            override fun result(value: Int) {
                mInfoHeight.setDetailText(value.toString() + "cm")
                user.fheight = value.toString()
            }
        }
        picker.show()
    }

    private fun showBirthday() {
        val picker = DatePicker(this, Calendar.getInstance().get(Calendar.YEAR) + 2)
        picker.initView()
        // The date is formatted as-is, so 1990, 5, 3 becomes "1990-05-03". The four-digit year is
        // not affected by %02d.
        picker.onResultListener = { year, month, day ->
            val birthday = String.format("%02d-%02d-%02d", year, month, day)
            user.fbirth = birthday
            mInfoBirthday.setDetailText(birthday)
        }
        // The stored string in fbirth seeds the picker. The result listener is already set at this
        // point.
        picker.setCurrent(user.fbirth)
        picker.show()
    }

    /**
     * 选择性别
     */
    private fun showSex() {
        val listener = object : ActionSheetDialog.OnSheetItemClickListener {
            override fun onClick(position: Int) {
                var sex = "0"
                // Position 1 maps to 男 and is stored as "1". Every other position stores "0" and
                // shows 女.
                if (position == 1) {
                    sex = "1"
                    mInfoSex.setDetailText("男")
                } else {

                    mInfoSex.setDetailText("女")
                }
                user.fsex = sex
            }
        }
        // Both items share the one listener, added 男 first and 女 second.
        sheetDialog = ActionSheetDialog(this)
                .builder()
                .addSheetItem("男", ActionSheetDialog.SheetItemColor.Black, listener)
                .addSheetItem("女", ActionSheetDialog.SheetItemColor.Black, listener)
        sheetDialog!!.show()
    }
}
