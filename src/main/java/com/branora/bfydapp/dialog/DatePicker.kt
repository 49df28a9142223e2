/*
 * Shows a bottom-anchored dialog with three cyclic wheels for year, month and day, and reports the
 * chosen date to a callback. Wheel positions are offsets: year item i means min + i, month item i
 * means month i + 1, and day item i means day i + 1. initView fills the wheels and wires the
 * buttons, and setCurrent moves them to a yyyy-MM-dd date or to today. When a scroll on the year
 * or month wheel finishes, the day wheel is rebuilt for that month's length.
 */
package com.branora.bfydapp.dialog

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.branora.bfydapp.R
import com.branora.comm.util.DateUtil
import com.branora.comm.wheel.OnWheelScrollListener
import com.branora.comm.wheel.WheelView
import com.branora.comm.wheel.adapter.NumericWheelAdapter
import java.util.Calendar
import java.util.Date
import kotterknife.bindView

/**
 * 日期选择器
 * 自定义的日期Dialog
 */
class DatePicker : MDialog {

    protected override fun onCreate() {
        setContentView(R.layout.y_m_d_select)
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        setGravity(Gravity.BOTTOM)
    }

    val mYearWheel by bindView<WheelView>(R.id.yearWheel)
    val mMonthWheel by bindView<WheelView>(R.id.monthWheel)
    val mDayWheel by bindView<WheelView>(R.id.dayWheel)

    /*
     * 日期选择完成回调
     */
    internal var onResultListener: ((Int, Int, Int) -> Unit)? = null

    fun setOnResultListener(l: (Int, Int, Int) -> Unit) {
        onResultListener = l
    }

    /**
     * Lowest year on the year wheel; year item 0 stands for it, so every year read or set is
     * shifted by this value.
     */
    internal var min = 1900

    /**
     * Highest year on the year wheel, inclusive.
     */
    internal var max = 2050

    private fun createListener(): OnWheelScrollListener {
        return object : OnWheelScrollListener {
            override fun onScrollingStarted(wheel: WheelView) {

            }

            /**
             * Rebuilds the day wheel from the current year and month; with min 1900, year item 124
             * and month item 1 ask DateUtil for the day count of February 2024.
             */
            override fun onScrollingFinished(wheel: WheelView) {
                val dayCount = DateUtil.monthOfDayCount(min + mYearWheel.currentItem, mMonthWheel.currentItem + 1)
                mDayWheel.viewAdapter = NumericWheelAdapter(context, 1, dayCount, "%02d日")
            }
        }
    }

    /**
     * Both bounds have defaults, so DatePicker(context) covers 1900 to 2050; a call with a single
     * year resolves to the other constructor, which sets only max and keeps min at 1900.
     */
    constructor(context: Context, minYear: Int = 1900, maxYear: Int = 2050) : super(context) {
        max = maxYear
        min = minYear
    }

    constructor(context: Context, maxYear: Int) : super(context) {
        max = maxYear
    }

    /**
     * Returns the dialog itself so setup calls can be chained.
     */
    fun initView(): DatePicker {
        // The day wheel starts with 30 entries whatever the month. It is resized by setCurrent and
        // once a year or month scroll finishes.
        mYearWheel.viewAdapter = NumericWheelAdapter(context, min, max, "%d年")
        mMonthWheel.viewAdapter = NumericWheelAdapter(context, 1, 12, "%02d月")
        mDayWheel.viewAdapter = NumericWheelAdapter(context, 1, 30, "%02d日")

        // Cyclic wheels wrap around, so scrolling past December lands on January.
        mYearWheel.isCyclic = true
        mMonthWheel.isCyclic = true
        mDayWheel.isCyclic = true

        // The day wheel gets no listener because its own scrolling never changes the month length.
        mYearWheel.addScrollingListener(createListener())
        mMonthWheel.addScrollingListener(createListener())

        findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.btn_sure).setOnClickListener {
            dismiss()
            if (onResultListener != null) {
                // Positions are turned back into values: with min 1900, items 124, 0 and 14 report
                // 2024, 1 and 15.
                onResultListener!!(min + mYearWheel.currentItem, mMonthWheel.currentItem + 1, 1 + mDayWheel.currentItem)
            }
        }
        return this
    }

    /**
     * A null or empty string selects today; anything else is parsed as yyyy-MM-dd.
     */
    fun setCurrent(time: String?) {
        val date: Date = if (TextUtils.isEmpty(time)) {
            Date()
        } else {
            DateUtil.parseDate("yyyy-MM-dd", time)
        }
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Calendar.MONTH is zero-based, so it is already the month item; only the year needs the
        // min offset.
        mYearWheel.currentItem = calendar.get(Calendar.YEAR) - min
        mMonthWheel.currentItem = calendar.get(Calendar.MONTH)
        mDayWheel.viewAdapter = NumericWheelAdapter(context, 1, DateUtil.monthOfDayCount(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1), "%02d日")
        mDayWheel.currentItem = calendar.get(Calendar.DATE) - 1

    }
}
