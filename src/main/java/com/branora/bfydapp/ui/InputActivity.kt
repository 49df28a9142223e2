/*
 * Edits one text value described by the InputData in the launching intent and returns it by
 * posting that same object on App.bus. onCreate configures the field per type, wires the toolbar's
 * right button to validate and publish, then fills in the hint and current value.
 */
package com.branora.bfydapp.ui

import android.os.Bundle
import android.text.InputFilter
import android.widget.EditText
import android.support.v4.content.res.ResourcesCompat
import com.branora.bfydapp.R
import com.branora.bfydapp.bean.InputData
import com.branora.comm.BaseActivity
import com.branora.util.App
import kotterknife.bindView
import kotlin.properties.Delegates

class InputActivity : BaseActivity() {
    /**
     * Assigned once in onCreate; reading it before that throws.
     */
    internal var mData: InputData by Delegates.notNull()
    val editText: EditText by bindView(R.id.edt_put)


    override val layout = R.layout.activity_input

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mData = intent.getParcelableExtra<InputData>("date")
        toolbar!!.setBack()
        toolbar!!.setTitleText(mData.title)
        toolbar!!.rightText().text = "保存"
        // Declaration and challenge title allow 20 characters and challenge description allows
        // 120. Both challenge types also get a blue toolbar, and any other type keeps the layout
        // defaults.
        when (mData.type) {
            INPUT_MOTION_DECLARATION -> {
                editText.minLines = 2
                editText.filters = arrayOf(InputFilter.LengthFilter(20))
            }
            INPUT_CHALLENGE_TITLE -> {
                editText.minLines = 2
                editText.filters = arrayOf(InputFilter.LengthFilter(20))
                toolbar!!.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.blue, null))
            }
        INPUT_CHALLENGE_DESC -> {
                editText.minLines = 2
                editText.filters = arrayOf(InputFilter.LengthFilter(120))
                toolbar!!.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.blue, null))
            }
        }
        toolbar!!.right().setOnClickListener {
            // isEmpty lets whitespace-only text through. Empty text is rejected only for the six
            // listed types, so an empty value with any other type is still saved.
            if (editText.text.isEmpty()) {
                when (mData.type) {
                    INPUT_NAME -> {
                        toast("请输入姓名")
                        return@setOnClickListener
                    }
                    INPUT_NICK -> {
                        toast("请输入呢称")
                        return@setOnClickListener
                    }
                    INPUT_MOTION_DECLARATION -> {
                        toast("请输入运动宣言")
                        return@setOnClickListener
                    }
                    INPUT_REMARKS -> {
                        toast("请输入备注")
                        return@setOnClickListener
                    }
                    INPUT_CHALLENGE_TITLE -> {
                        toast("请输入竞赛标题")
                        return@setOnClickListener
                    }
                   INPUT_CHALLENGE_DESC -> {
                        toast("请输入竞赛说明")
                        return@setOnClickListener
                    }
                }
            }
            // The received InputData itself is mutated and posted, so subscribers tell fields
            // apart by its type.
            mData.value = editText.text.toString()
            App.bus.post(mData)
            finish()
        }
        editText.hint = mData.hint
        // Set after the length filters, so a longer preloaded value is truncated when shown.
        editText.setText(mData.value)
    }

    companion object {
        /**
         * Type codes carried in InputData.type; they select both the field setup and the
         * empty-input message.
         */
        val INPUT_NICK = 1
        val INPUT_MOTION_DECLARATION = 2
        val INPUT_NAME = 3
        val INPUT_REMARKS = 4
        val INPUT_CHALLENGE_TITLE = 5
        val INPUT_CHALLENGE_DESC = 6 //写竞赛说明
    }
}
