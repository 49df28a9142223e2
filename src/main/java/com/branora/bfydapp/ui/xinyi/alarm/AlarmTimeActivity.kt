package com.branora.bfydapp.ui.xinyi.alarm

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import com.branora.bfydapp.R
import com.branora.comm.BaseActivity
import com.branora.util.App
import kotterknife.bindViews

class AlarmTimeActivity : BaseActivity() {
    override val layout: Int = R.layout.activity_day_select

    /**
     * mButtons and ids share one order, Monday first and Sunday last. click relies on equal
     * indices, so selects[0] is Monday.
     */
    val mButtons: List<RadioButton> by bindViews(R.id.img_monday, R.id.img_tuesday, R.id.img_wednesday, R.id.img_thursday, R.id.img_friday, R.id.img_saturday, R.id.img_sunday)
    val ids = intArrayOf(R.id.fl_monday, R.id.fl_tuesday, R.id.fl_wednesday, R.id.fl_thursday, R.id.fl_friday, R.id.fl_saturday, R.id.fl_sunday)
    val selects = intArrayOf(0, 0, 0, 0, 0, 0, 0)
    var select: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        select = intent.getStringExtra("locType")
        if (select == null) {
            select = "${AlarmUtil.getToDay()}"
        } else {
            // "0" means no days. Each other character except '.' is a digit from 1 to 7 indexing
            // ids, so "1" checks Monday and "7" checks Sunday.
            if ("0" != select) {
                select!!.forEach {
                    if (it != '.') {
                        var view = findViewById<View>(ids[it.toString().toInt() - 1])
                        click(view)
                    }
                }
            }
        }



    }


    override fun initView() {
        toolbar!!.setBack()
        title = "选择时间"
        toolbar!!.rightText().setText("确定")
        toolbar!!.right().setOnClickListener {
            // Posts the selects array itself, 1 for checked and 0 for unchecked, in Monday-first
            // order.
            App.bus.post(selects)
            finish()
        }

    }

    override fun initListener() {
        ids.forEach { findViewById<View>(it).setOnClickListener { view -> click(view) } }
    }

    fun click(view: View) {
        var index = 0;
        ids.forEach {
            if (view.id == it) {
                var button = mButtons[index]
                // Clicking toggles, so a day pre-checked in onCreate is unchecked by a second
                // click.
                button.isChecked = !button.isChecked
                selects[index] = if (button.isChecked) 1 else 0;
            }
            index++;
        }


    }
}
