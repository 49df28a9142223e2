/*
 * Lays out overlapping icons sized from its first child, and all three children must exist.
 * onMeasure computes a content box from child 0 alone. onLayout places children 0 and 1 side by
 * side, and child 2, unless GONE, centered above them.
 */
package com.branora.bfydapp.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.branora.comm.view.RoundImageView
import org.xutils.common.util.DensityUtil

class MuchIconView : ViewGroup {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private var contentWidth: Int = 0
    private var contentHeight: Int = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        measureChildren(widthMeasureSpec, heightMeasureSpec)
        val leftIcon = getChildAt(0)
        // With a 40px child and 5dp as 10px, this gives 70 by 60; the height keeps room for the
        // top icon even when it is GONE.
        contentWidth = leftIcon.measuredWidth * 2 - DensityUtil.dip2px(5f)
        contentHeight = leftIcon.measuredHeight / 2 + leftIcon.measuredHeight
        setMeasuredDimension(contentWidth, contentHeight)
    }

    /**
     * Null both when no child exists at that index and when it is not a RoundImageView.
     */
    fun getAt(position: Int): RoundImageView? {
        val childAt = getChildAt(position)
        if (childAt is RoundImageView) {
            return childAt
        }
        return null
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

        val leftIcon = getChildAt(0)
        val rightIcon = getChildAt(1)
        val topIcon = getChildAt(2)
        if (topIcon.visibility == View.GONE) {
            leftIcon.layout(0, contentHeight / 2 - leftIcon.measuredHeight / 2,
                    contentWidth / 2, contentHeight / 2 + leftIcon.measuredHeight / 2)
            // Starting 5dp left of the midpoint makes the icons overlap: with the numbers above,
            // the right spans 25 to 70 and the left 0 to 35.
            rightIcon.layout(contentWidth / 2 - DensityUtil.dip2px(5f),
                    contentHeight / 2 - leftIcon.measuredHeight / 2, contentWidth,
                    contentHeight / 2 + leftIcon.measuredHeight / 2)
        } else {
            leftIcon.layout(0, leftIcon.measuredHeight / 2,
                    contentWidth / 2, contentHeight)
            rightIcon.layout(contentWidth / 2 - DensityUtil.dip2px(5f),
                    leftIcon.measuredHeight / 2, contentWidth, contentHeight)
            topIcon.layout(contentWidth / 2 - leftIcon.measuredHeight / 2, 0, contentWidth / 2 + leftIcon.measuredHeight / 2, leftIcon.measuredHeight)
        }
    }


}
