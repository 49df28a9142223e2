package com.branora.bfydapp.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * One cell of the data grid: a title, a large value and an optional subtitle.
 */
class RowView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val tvTitle = TextView(context)
    val tvValue = TextView(context)
    private val tvSubTitle = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val padding = (8 * resources.displayMetrics.density).toInt()
        setPadding(0, padding, 0, padding)
        tvTitle.textSize = 12f
        tvTitle.setTextColor(0xFF999999.toInt())
        tvValue.textSize = 17f
        tvValue.setTextColor(0xFF333333.toInt())
        tvSubTitle.textSize = 12f
        tvSubTitle.setTextColor(0xFF999999.toInt())
        addView(tvTitle)
        addView(tvValue)
        addView(tvSubTitle)
    }

    fun setTitle(title: String): RowView {
        tvTitle.text = title
        return this
    }

    fun setValue(value: String): RowView {
        tvValue.text = value
        return this
    }

    fun setSubTitle(subTitle: String): RowView {
        tvSubTitle.text = subTitle
        return this
    }

    fun setSubTitleGone(): RowView {
        tvSubTitle.visibility = View.GONE
        return this
    }

    fun setSubTitleVisible(): RowView {
        tvSubTitle.visibility = View.VISIBLE
        return this
    }
}
