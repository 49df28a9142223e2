/*
 * Edits one alarm. onCreate loads the Alarm from the intent, or a default, and fills the hour and
 * minute pickers, the notify type row and the repeat radio buttons from its fields. The repeat
 * cycle is kept in `select` as dot-separated day numbers. The day rows change it, and so does an
 * IntArray posted on the Otto bus. The toolbar save button writes the pickers and `select` back
 * into the alarm and passes it to the presenter. The presenter's onUpdate callback closes the
 * screen and broadcasts the result. The bus registration made in onCreate is undone in onDestroy.
 */
package com.branora.bfydapp.ui.xinyi.alarm

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.RadioButton
import com.branora.bfydapp.R
import com.branora.bfydapp.dialog.ActionSheetDialog
import com.branora.comm.BaseActivity
import com.branora.comm.view.ItemView
import com.branora.util.AdapterEvent
import com.branora.util.AnkoInternals
import com.branora.util.App
import com.squareup.otto.Subscribe
import kotterknife.bindView

class AlarmAddActivity : BaseActivity(), AlarmView {
    val hourPicker: NumberPicker by bindView(R.id.hour)
    val minutePicker: NumberPicker by bindView(R.id.minute)
    val rbCurrentDay: RadioButton by bindView(R.id.rb_current_day)
    val rbWorkDay: RadioButton by bindView(R.id.rb_work_day)
    val rbWeekend: RadioButton by bindView(R.id.rb_weekend)
    val llNotify: ViewGroup by bindView(R.id.ll_notify_type)
    val itemNotifyType: ItemView by bindView(R.id.item_notify_type)
    val itemCustom: ItemView by bindView(R.id.item_custom)
    internal var radioButton: RadioButton? = null
    /**
     * onCreate replaces this with alarm.fcycle.
     */
    var select = "${AlarmUtil.getToDay()}."
    var alarm = Alarm()
    /**
     * Is -1 when the intent has no "position". It is passed through to the presenter and back in
     * the AdapterEvent.
     */
    internal val position by lazy { intent.getIntExtra("position", -1) }
    override val layout = R.layout.activity_add_clock

    val alarmPresenter by lazy { AlarmPresenter(this) }


    /**
     * Closes the screen first, then posts an AdapterEvent carrying -1, the list position and the
     * saved alarm.
     */
    override fun onUpdate(position: Int, alarm: Alarm) {
        finish()
        App.bus.post(AdapterEvent(-1, position, alarm))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        llNotify.visibility = View.VISIBLE
        // The `!!` reads below throw if fcycle, ftype, fhour or fmin is null. ftype is a 1-based
        // index into AlarmUtil.types, so "1" shows types[0].
        alarm = intent.getParcelableExtra<Alarm>("alarm") ?: Alarm.default()
        select = alarm.fcycle!!
        itemNotifyType.setDetailText(AlarmUtil.types.get(Integer.parseInt(alarm.ftype!!) - 1))
        val hour = Integer.parseInt(alarm.fhour!!)
        val min = Integer.parseInt(alarm.fmin!!)
        hourPicker.value = hour
        minutePicker.value = min
        setWithType()
        App.bus.register(this)
    }

    override fun initView() {
        toolbar?.setBack()
        toolbar?.titleText()?.text = "添加闹钟"
        toolbar?.rightText()?.text = "保存"
        toolbar?.right()?.setOnClickListener {
            // Pads to two digits, so 7 is stored as "07".
            alarm.fhour = String.format("%02d", hourPicker.getValue())
            alarm.fmin = String.format("%02d", minutePicker.getValue())
            alarm.fcycle = select
            alarmPresenter.update(position, alarm)
        }
        // Sets rbWorkDay as the tracked button, so select() or the else branch of setWithType
        // unchecks it.
        radioButton = rbWorkDay
        initTime()
    }

    override fun initListener() {
        setViewClick(View.OnClickListener {
            onClick(it)
        }, R.id.fl_current_day, R.id.fl_work_day, R.id.fl_weekend, R.id.item_custom, R.id.item_notify_type)
    }

    /**
     * Maps `select` through AlarmUtil.dayType to one of three preset radio buttons. In the weekend
     * case it normalises `select` to "6.7". Any other value unchecks the tracked button and shows
     * the chosen days from AlarmUtil.chinese in the custom row.
     */
    fun setWithType() {
        when (AlarmUtil.dayType(select)) {
            0 -> {//当前
                select(rbCurrentDay)
                itemCustom.setDetailText("自定义")
            }
            1 -> {//工作日
                select(rbWorkDay)
                itemCustom.setDetailText("自定义")
            }
            2 -> {//周末
                select(rbWeekend)
                select = "6.7"
                itemCustom.setDetailText("自定义")
            }
            else -> {
                // radioButton still points at the button it just unchecked.
                radioButton?.isChecked = false
                itemCustom.setDetailText(AlarmUtil.chinese(select))
            }
        }
    }

    //选中rb
    private fun select(selectRadio: RadioButton) {
        // The buttons are toggled by hand: the tracked one is unchecked before the new one is
        // checked and remembered.
        if (radioButton != null)
            radioButton?.isChecked = false
        selectRadio.isChecked = true
        radioButton = selectRadio
    }

    private fun initTime() {
        hourPicker.minValue = 0
        hourPicker.maxValue = 23
        hourPicker.setFormatter {
            String.format("%02d", it)
        }

        minutePicker.minValue = 0
        minutePicker.maxValue = 59
        minutePicker.setFormatter {
            String.format("%02d", it)
        }
        // The separate LinePicker gets the same divider treatment.
        setNumberPickerDividerColor(findViewById<NumberPicker>(R.id.LinePicker))
        setNumberPickerDividerColor(hourPicker)
        setNumberPickerDividerColor(minutePicker)

    }

    private fun setNumberPickerDividerColor(numberPicker: NumberPicker) {
        // Stops the picker's inner text field from taking focus.
        numberPicker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        try {
            // Reflection on a private NumberPicker field. If the field is missing, the exception
            // is printed and the default divider stays.
            val mSelectionDivider = numberPicker.javaClass
                    .getDeclaredField("mSelectionDivider")
            mSelectionDivider.setAccessible(true)
            mSelectionDivider.set(numberPicker, ColorDrawable(Color.GRAY))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.fl_current_day -> {//当前
                select(rbCurrentDay)
                select = "0"
                itemCustom.setDetailText("自定义")
            }
            R.id.fl_work_day -> {//工作日
                select(rbWorkDay)
                select = "1.2.3.4.5"
                itemCustom.setDetailText("自定义")
            }
            R.id.fl_weekend -> {//周末
                select = "6.7"
                select(rbWeekend)
                itemCustom.setDetailText("自定义")
            }
            R.id.item_custom -> {//自定义
                // Passes the current cycle as "locType". The custom day screen's answer comes back
                // through onReceiver.
                AnkoInternals.internalStartActivity(this, AlarmTimeActivity::class.java, arrayOf("locType" to select))
            }
            R.id.item_notify_type -> {
                val builder = ActionSheetDialog(this).builder()
                for (s in AlarmUtil.types) {
                    // `position` is used as 1-based: it is reduced by one for the lookup and
                    // stored as ftype, matching the parse in onCreate.
                    builder.addSheetItem(s, ActionSheetDialog.SheetItemColor.Blue, ActionSheetDialog.OnSheetItemClickListener { position -> itemNotifyType.setDetailText(AlarmUtil.types.get(position - 1)); alarm.ftype = "$position" })
                }
                builder.show()
            }
        }
    }

    /**
     * Each element equal to 1 marks day index+1. [1,0,1,0,0,0,0] builds "1.3." and is trimmed to
     * "1.3". An all-zero array gives "0".
     */
    @Subscribe
    fun onReceiver(event: IntArray) {
        select = ""
        event.forEachIndexed { index, i ->
            if (i == 1) {
                select += "${index + 1}."
            }
        }
        if (select == "") select = "0"
        if (select.last() == '.')
            select = select.substring(0, select.length - 1)
        setWithType()
    }

    override fun onDestroy() {
        // Undoes the registration from onCreate so the bus stops delivering to a destroyed
        // activity.
        App.bus.unregister(this)
        super.onDestroy()
    }
}
