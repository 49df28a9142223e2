/*
 * Shows a bottom-anchored wheel dialog for picking one integer and reports it through
 * OnResultListener. A wheel index maps to a value as min + index * step, both when reporting and,
 * reversed, in setCurrent. Either setAdapter fills the wheel: one lists every integer from min to
 * max as two-digit text, the other lists min, min + step and so on up to max. initView wires the
 * buttons and the background wheel.
 */
package com.branora.bfydapp.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.branora.bfydapp.R
import com.branora.comm.wheel.WheelView
import com.branora.comm.wheel.adapter.ArrayWheelAdapter
import com.branora.comm.wheel.adapter.NumericWheelAdapter
import java.util.ArrayList
import kotterknife.bindView

/**
 * 轮询选择的Dialog
 */
class NumberPicker(context: Context) : MDialog(context) {
    val unit: TextView by bindView(R.id.txt_units)
    val numberWheel: WheelView by bindView(R.id.numberWheel)
    val bgWheel: WheelView by bindView(R.id.bgWheel)
    val sure: TextView by bindView(R.id.btn_sure)
    val cancel: TextView by bindView(R.id.btn_cancel)

    /**
     * Range and step are kept only to convert between wheel index and value.
     */
    internal var min = 0
    internal var max = 0
    internal var step = 1
    internal var onResultListener: OnResultListener? = null

    fun setOnResultListener(l: OnResultListener) {
        onResultListener = l
    }

    interface OnResultListener {
        fun result(value: Int)
    }

    protected override fun onCreate() {
        setContentView(R.layout.number_select)
        setGravity(Gravity.BOTTOM)
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun initView(): NumberPicker {
        bgWheel.viewAdapter = ArrayWheelAdapter<String>(context, arrayOf(""))
        bgWheel.visibleItems = 5

        sure.setOnClickListener{
            dismiss()
            if (onResultListener != null) {
                // Example: min 0, step 15 and item 2 report 30.
                onResultListener?.result(min + numberWheel.currentItem * step)
            }
        }

        cancel.setOnClickListener{
            dismiss()
        }

        return this
    }

    /**
     * 最大值，最小值，单位
     *
     * @param min
     * @param max
     * @param unitStr
     * @return
     */
    fun setAdapter(min: Int, max: Int, unitStr: String): NumberPicker {
        this.min = min
        this.max = max
        unit.text = unitStr
        // Only min and max are stored here; step keeps whatever value it already had.
        numberWheel.viewAdapter = NumericWheelAdapter(context, min, max, "%02d")
        return this
    }

    /**
     * 设置轮询的最大值，最小值，步进数
     *
     * @param min
     * @param max
     * @param step
     * @param unitStr
     * @return
     */
    fun setAdapter(min: Int, max: Int, step: Int, unitStr: String): NumberPicker {
        unit.text = unitStr
        this.min = min
        this.max = max
        this.step = step
        // Example: min 0, max 10, step 4 lists 0, 4 and 8, so max appears only when a whole number
        // of steps reaches it; step must be positive or the loop never ends.
        val list = ArrayList<String>()
        var i = min
        while (i <= max) {
            list.add(i.toString())
            i += step
        }
        numberWheel.viewAdapter = ArrayWheelAdapter<String>(context, list.toTypedArray())
        return this
    }

    /**
     * 设置当前显示的位置
     *
     * @param value
     * @return
     */
    fun setCurrent(value: Int): NumberPicker {
        // value is a number, not a wheel position. Integer division rounds toward zero. Example:
        // min 10, step 5, value 27 gives item 3, which shows 25.
        numberWheel.currentItem = (value - min) / step
        return this
    }

    /**
     * 设置按钮的颜色
     *
     * @param textColor
     * @return
     */
    fun setCancel(textColor: Int): NumberPicker {
        cancel.setTextColor(textColor)
        sure.setTextColor(textColor)
        return this
    }
}
