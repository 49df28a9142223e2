/*
 * Shows a full-width dialog at the bottom for choosing an hour and a minute on two cyclic wheels.
 * A third wheel holding only blank text sits beside them. After onCreate, callers can preset the
 * wheels with setCurrent. The chosen values reach OnResultListener only when the confirm button is
 * pressed, while cancel just dismisses. The wheels are lateinit, so every method that uses them
 * needs onCreate to have run first.
 */
package com.branora.bfydapp.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.branora.bfydapp.R
import com.branora.comm.wheel.WheelView
import com.branora.comm.wheel.adapter.ArrayWheelAdapter
import com.branora.comm.wheel.adapter.NumericWheelAdapter

class TimePicker(context: Context) : MDialog(context) {
    lateinit var mMinuteWheel: WheelView

    lateinit var mHourWheel: WheelView

    lateinit var mHourLabel: WheelView

    internal var onResultListener: OnResultListener? = null
    public override fun onCreate() {
        setContentView(R.layout.hh_mm)
        mMinuteWheel = findViewById<WheelView>(R.id.minuteWheel)
        mHourWheel = findViewById<WheelView>(R.id.hourWheel)
        mHourLabel = findViewById<WheelView>(R.id.timeLabel)
        setGravity(Gravity.BOTTOM)
        // Both ranges start at 0, so the item index equals the value: index 7 shows "07" and
        // getHour returns 7.
        mHourWheel.setViewAdapter(NumericWheelAdapter(context, 0, 23, "%02d"))
        mMinuteWheel.setViewAdapter(NumericWheelAdapter(context, 0, 59, "%02d"))
        mHourLabel.setViewAdapter(ArrayWheelAdapter<Any>(context, arrayOf<Any>("    ")))
        mMinuteWheel.setVisibleItems(7)
        mMinuteWheel.setWheelBackground(android.R.color.transparent)
        // Because the wheel is cyclic, scrolling past 59 wraps round to 00.
        mMinuteWheel.setCyclic(true)
        mHourWheel.setVisibleItems(7)
        mHourWheel.setWheelBackground(android.R.color.transparent)
        mHourWheel.setCyclic(true)
        mHourLabel.setVisibleItems(7)
        mHourLabel.setWheelBackground(android.R.color.transparent)
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        findViewById<View>(R.id.btn_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@TimePicker.onClick(view)
            }
        })
        findViewById<View>(R.id.btn_sure).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@TimePicker.onClick(view)
            }
        })
    }

    /**
     * The arguments are item indexes, and since both ranges start at 0, hour 0..23 and minute
     * 0..59 map straight onto them.
     */
    fun setCurrent(hour: Int, minute: Int) {
        mHourWheel.setCurrentItem(hour)
        mMinuteWheel.setCurrentItem(minute)
    }

    fun getHour(): Int {
        return mHourWheel.getCurrentItem()
    }

    fun getMinute(): Int {
        return mMinuteWheel.getCurrentItem()
    }

    fun onClick(view: View) {
        // Both buttons dismiss the dialog. Only btn_sure, with a listener set, reports the wheel
        // positions, and they are read after the dismiss.
        dismiss()
        if (view.getId() == R.id.btn_sure && onResultListener != null) {
            onResultListener!!.onResult(getHour(), getMinute())
        }
    }

    fun setOnResultListener(onResultListener: OnResultListener) {
        this.onResultListener = onResultListener
    }

    interface OnResultListener {
        fun onResult(hour: Int, minute: Int)
    }
}
