/*
 * Contact edit screen that fills the name and number fields from intent extras and adds a
 * right-hand toolbar action. When that action is tapped, it checks the input and then hands off to
 * the subclass's save().
 */
package com.branora.comm

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import com.branora.bfydapp.R
import com.branora.util.value
import kotterknife.bindView

abstract class ContactActivity : BaseActivity() {

    var position: Int = 0
    val mName by bindView<EditText>(R.id.edt_name)
    val mPhone by bindView<EditText>(R.id.edt_number)
    var fid: String? = ""
    var name: String? = ""
    var mobile: String? = ""


    override val layout: Int = R.layout.activity_contact_edit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The value -1 means no position was passed.
        position = intent.getIntExtra("position", -1)
        fid = getStringExtra("id", "")
        name = getStringExtra("name", "")
        mobile = getStringExtra("number", "")

        mName.setText(name)
        mPhone.setText(mobile)
        initActionbar()
    }

    private fun getStringExtra(key: String, defaultValue: String): String {
        val stringExtra = intent.getStringExtra(key)
        // A missing extra and an empty extra both fall back to defaultValue.
        if (TextUtils.isEmpty(stringExtra)) return defaultValue else return stringExtra
    }

    private fun initActionbar() {

        // Needs the layout to provide a MyToolbar; the non-null assertion throws otherwise.
        toolbar!!.setBack()
        toolbar!!.rightText().text = "保存"
        toolbar!!.right().setOnClickListener {
            onRightClick()
        }
    }

    protected fun onRightClick() {

        name = mName.value
        mobile = mPhone.value

        if (TextUtils.isEmpty(mobile)) {
            toast("请输入手机号码")
            return
        }

        if (TextUtils.isEmpty(name)) {
            toast("请输入姓名")
            return
        }

        // Accepts exactly 11 digits: a 1, then a digit from 2 to 9, then nine more. A 12-digit
        // entry fails, and so does one whose second digit is 0 or 1.
        if (!mobile!!.matches("^1[2-9]\\d{9}$".toRegex())) {
            toast("手机号码格式错误")
            return
        }

        save()
    }

    protected abstract fun save()

}
