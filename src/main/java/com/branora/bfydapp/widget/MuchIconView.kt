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

    /**
     * Size comes from child 0 alone, so at least one child is required. E.g. a 40 px child with 5
     * dp = 10 px gives 70 x 60.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        measureChildren(widthMeasureSpec, heightMeasureSpec)
        val childAt = getChildAt(0)
        contentWidth = childAt.measuredWidth * 2 - DensityUtil.dip2px(5f)
        contentHeight = childAt.measuredHeight / 2 + childAt.measuredHeight
        setMeasuredDimension(contentWidth, contentHeight)
    }

    /**
     * Null for any other view type or a position with no child.
     */
    fun getAt(position: Int): RoundImageView? {
        val childAt = getChildAt(position)
        if (childAt is RoundImageView) {
            return childAt
        }
        return null
    }

    /**
     * Expects three children; children 0 and 1 overlap by 5 dp. With child 2 gone they are centred
     * vertically. Otherwise they fill the lower part and child 2 sits centred on top, covering
     * their upper half.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

        val childAt = getChildAt(0)
        val childAt1 = getChildAt(1)
        val childAt2 = getChildAt(2)
        if (childAt2.visibility == View.GONE) {
            childAt.layout(0, contentHeight / 2 - childAt.measuredHeight / 2,
                    contentWidth / 2, contentHeight / 2 + childAt.measuredHeight / 2)
            childAt1.layout(contentWidth / 2 - DensityUtil.dip2px(5f),
                    contentHeight / 2 - childAt.measuredHeight / 2, contentWidth,
                    contentHeight / 2 + childAt.measuredHeight / 2)
        } else {
            childAt.layout(0, childAt.measuredHeight / 2,
                    contentWidth / 2, contentHeight)
            childAt1.layout(contentWidth / 2 - DensityUtil.dip2px(5f),
                    childAt.measuredHeight / 2, contentWidth, contentHeight)
            childAt2.layout(contentWidth / 2 - childAt.measuredHeight / 2, 0, contentWidth / 2 + childAt.measuredHeight / 2, childAt.measuredHeight)
        }
    }


}
