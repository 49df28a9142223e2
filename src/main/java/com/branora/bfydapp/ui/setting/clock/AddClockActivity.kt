/*
 * Edits one alarm's time and its seven-slot repeat pattern, then passes the clock to a
 * ClockPresenter for saving. onCreate takes the clock from the intent or builds a default, works
 * out the repeat array `select`, and edit() loads the time into the pickers and matches the radio
 * rows to the pattern. Tapping a row replaces `select` directly, while the custom screen sends its
 * array back over App.bus to onReceiver. Saving writes the picker time and JSON-encoded `select`
 * into the clock and calls presenter add; onUpdate then posts an AdapterEvent and finishes. The
 * presenter opens, stops and closes the Bluetooth search dialog through the ClockView callbacks.
 */
package com.branora.bfydapp.ui.setting.clock

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.NumberPicker
import android.widget.RadioButton
import com.branora.bfydapp.R
import com.branora.bfydapp.dialog.SearchDialog
import com.branora.comm.BaseActivity
import com.branora.comm.util.DateUtil
import com.branora.comm.util.JsonUtil
import com.branora.comm.util.NumberUtil
import com.branora.comm.view.ItemView
import com.branora.util.AdapterEvent
import com.branora.util.AnkoInternals
import com.branora.util.App
import com.branora.util.ClockUtil
import com.squareup.otto.Subscribe
import kotterknife.bindView
import java.util.Date

class AddClockActivity : BaseActivity(), ClockView {

    val mHourPicker: NumberPicker by bindView(R.id.hour)
    val mMinutePicker: NumberPicker by bindView(R.id.minute)
    val mRbCurrentDay: RadioButton by bindView(R.id.rb_current_day)
    val mRbWorkDay: RadioButton by bindView(R.id.rb_work_day)
    val mRbWeekend: RadioButton by bindView(R.id.rb_weekend)
    val mItemCustom: ItemView by bindView(R.id.item_custom)
    internal var mCurrent: RadioButton? = null
    /**
     * Defaults to -1 when the extra is missing; the value goes to presenter add and comes back
     * unchanged through onUpdate.
     */
    internal val position: Int by lazy { intent.getIntExtra("position", -1) }
    internal var clock: Clock? = null
    val clockPresenter: ClockPresenter by lazy {
        ClockPresenter(this)
    }
    override val layout = R.layout.activity_add_clock
    /**
     * Seven flags, 1 meaning the alarm repeats that day; the first five slots are the work days
     * and the last two the weekend, as in the presets in onClick.
     */
    internal var select: IntArray? = null
    private val bleDialog: SearchDialog by lazy {
        SearchDialog(this).apply {
            // The search button asks the presenter to connect; any other click in the dialog stops
            // the search and closes it.
            setOnClickListener(View.OnClickListener {
                if (it.id == R.id.btn_search) {
                    clockPresenter.connect()
                } else {
                    clockPresenter.stopSearch()
                    dismiss()
                }
            })
        }
    }

    override fun showDialogWith(type: Int) {
        bleDialog.searching()
        bleDialog.show()
    }

    override fun timeOut(type: Int) {
        bleDialog.stop()
    }

    override fun dismiss(type: Int) {
        bleDialog.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        clock = intent.getParcelableExtra("clock")
        // With no clock extra, a new alarm gets an empty id, state "0", the current time and the
        // work-day pattern.
        if (clock == null) {
            clock = Clock()
            clock!!.fid = ""
            clock!!.fstate = "0"
            clock!!.factime = DateUtil.dateFormat("HH:mm", Date())
            select = intArrayOf(1, 1, 1, 1, 1, 0, 0)
        } else {
            // fxq holds the JSON array written on save, which ClockUtil turns back into flags.
            select = ClockUtil.getWeeks(clock!!.fxq)
        }
        edit()
        App.bus.register(this)
    }

    override fun initView() {
        toolbar!!.setBack()
        toolbar!!.titleText().setText("添加闹钟")
        toolbar!!.rightText().setText("保存")
        toolbar!!.right().setOnClickListener {
            // Zero-padded, so hour 7 and minute 5 give "07:05", the form edit() parses.
            clock!!.factime = String.format("%02d:%02d", mHourPicker.value, mMinutePicker.value)
            clock!!.fxq = JsonUtil.beanToJson(select)
            clockPresenter.add(position, clock!!)
        }
        mCurrent = mRbWorkDay
        initTime()
    }

    override fun initListener() {
        setViewClick(View.OnClickListener { view -> onClick(view) }, R.id.fl_current_day, R.id.fl_work_day,
                R.id.fl_weekend, R.id.item_custom)
    }

    private fun edit() {
        // Expects "HH:mm": characters 0-1 are the hour and 3-4 the minute, so "07:05" gives 7 and
        // 5; a shorter string makes substring throw.
        val hour = NumberUtil.toInt(clock!!.factime.substring(0, 2))
        val minute = NumberUtil.toInt(clock!!.factime.substring(3, 5))
        mHourPicker.value = hour
        mMinutePicker.value = minute
        setWithType()
    }

    fun setWithType() {
        // -1 skips the when and is shown as a custom pattern; code 11 falls through to the same
        // path, and any other code returns with the radios untouched.
        val type = ClockUtil.getWeekType(select!!)
        if (type != -1) {
            // 10: current day, 9: work days, 8: weekend, 11: custom
            when (type) {
                10 -> {
                    select(mRbCurrentDay)
                    mItemCustom.setDetailText("自定义")
                    return
                }
                9 -> {
                    select(mRbWorkDay)
                    mItemCustom.setDetailText("自定义")
                    return
                }
                8 -> {
                    select(mRbWeekend)
                    mItemCustom.setDetailText("自定义")
                    return
                }
                11 -> {
                }
                else -> return
            }
        }
        // A custom pattern unchecks the highlighted row and shows ClockUtil's day summary in place
        // of the "自定义" label.
        mCurrent?.isChecked=false
        mItemCustom.setDetailText(ClockUtil.day(select!!))
    }

    override fun onUpdate(position: Int, clock: Clock) {
        App.bus.post(AdapterEvent(-1, position, clock))
        finish()
    }

    /**
     * The rows sit in separate tap areas, so mCurrent tracks the checked button and keeps only one
     * checked at a time.
     */
    private fun select(selectRadio: RadioButton) {
        mCurrent?.isChecked = false
        selectRadio.isChecked = true
        mCurrent = selectRadio
    }

    private fun initTime() {
        mHourPicker.minValue = 0
        mHourPicker.maxValue = 23
        mHourPicker.setFormatter(object : NumberPicker.Formatter {
            override fun format(value: Int): String {
                return String.format("%02d", value)
            }
        })
        mMinutePicker.minValue = 0
        mMinutePicker.maxValue = 59
        mMinutePicker.setFormatter(object : NumberPicker.Formatter {
            override fun format(value: Int): String {
                return String.format("%02d", value)
            }
        })
        setNumberPickerDividerColor(findViewById(R.id.LinePicker) as NumberPicker)

        setNumberPickerDividerColor(mHourPicker)
        setNumberPickerDividerColor(mMinutePicker)
    }

    // Recolors the picker's private selection divider via reflection
    private fun setNumberPickerDividerColor(numberPicker: NumberPicker) {
        // Blocking descendant focus stops the picker's inner text field from taking focus, so
        // values can only be scrolled.
        numberPicker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        try {
            // The lookup uses the picker's runtime class; if the field is missing or cannot be
            // set, the exception is printed and the default divider stays.
            val selectionDivider = numberPicker.javaClass.getDeclaredField("mSelectionDivider")
            selectionDivider.isAccessible = true
            selectionDivider.set(numberPicker, ColorDrawable(android.graphics.Color.GRAY))
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

    }


    fun onClick(view: View) {
        when (view.id) {
            R.id.fl_weekend -> {
                select = intArrayOf(0, 0, 0, 0, 0, 1, 1)
                select(mRbWeekend)
                mItemCustom.setDetailText("自定义")
            }
            R.id.fl_current_day -> {
                select(mRbCurrentDay)
                // Current-day pattern comes from ClockUtil, so it follows whatever day the clock
                // reports at tap time.
                select = ClockUtil.getCurrOfWeek()
                mItemCustom.setDetailText("自定义")
            }
            R.id.fl_work_day -> {
                select(mRbWorkDay)
                select = intArrayOf(1, 1, 1, 1, 1, 0, 0)
                mItemCustom.setDetailText("自定义")
            }
            // Sends the current flags as "locType"; the edited array returns through the bus to
            // onReceiver.
            R.id.item_custom -> AnkoInternals.internalStartActivity(this, ClockTimeActivity::class.java,
                    arrayOf("locType" to select))
        }

    }

    /**
     * Any IntArray posted on App.bus while this screen is registered, from onCreate to onDestroy,
     * replaces the pattern and refreshes the rows.
     */
    @Subscribe
    fun onReceiver(event: IntArray) {
        select = event
        setWithType()
    }

    override fun onDestroy() {
        App.bus.unregister(this)
        super.onDestroy()
    }
}
