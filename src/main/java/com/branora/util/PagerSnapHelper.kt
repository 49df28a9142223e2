/*
 * Reports each fling's snap target to an optional listener, while the support-library parent does
 * the snapping itself.
 */
package com.branora.util

import android.support.v7.widget.RecyclerView

class PagerSnapHelper : android.support.v7.widget.PagerSnapHelper() {


    var onPageListener: OnPageListener? = null


    interface OnPageListener {
        fun onPageScrolled(position: Int)
    }

    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
        val position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY)
        onPageListener?.let {
            // Only the reported value is capped at the last index. With 5 items, a target of 5
            // reports 4 but still returns 5.
            if (position >= layoutManager.itemCount - 1) {
                it.onPageScrolled(layoutManager.itemCount - 1)
            } else {
                it.onPageScrolled(position)
            }
        }
        return position
    }
}
