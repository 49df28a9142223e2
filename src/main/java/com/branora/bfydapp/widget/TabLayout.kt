/*
 * Shows a horizontal row of up to seven date tabs and tracks which one is selected. On its first
 * attach it fills itself with the dates from six days ago through today. Each tab's id is its
 * child index, so clicking a tab passes that index to select. select restyles the old and new
 * tabs, records the new index and notifies the listener.
 */
package com.branora.bfydapp.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.view.ViewCompat
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.branora.bfydapp.R
import com.branora.comm.util.DateUtil
import com.branora.util.ViewUtil

class TabLayout(context: Context, attrs: AttributeSet) :
    LinearLayout(context, attrs), View.OnClickListener {

    /**
     * Stays 0 until setSelectColor is called, and onSelect applies it to the selected tab's text,
     * so set it before any tab is selected.
     */
    internal var selectColor = 0
    internal var normalColor = 0xFF636363.toInt()
    /**
     * Child index of the selected tab. It is -1 until the first addView, and every addView then
     * sets it to 6, the index of the last tab added on attach.
     */
    var currentItem = -1
        private set
    internal var bgDrawable:Drawable? = null
    internal var viewPager:RecyclerView? = null
    internal var onTabSelectListener: OnTabSelectListener? = null

    fun setOnTabSelectListener(l: OnTabSelectListener) {
        onTabSelectListener = l
    }

    fun select(position: Int) {
        // Does nothing while currentItem is still -1, so clicks before any tab exists are ignored.
        // The old tab is cleared before the new one is styled because onSelect(true) overwrites
        // currentItem.
        if (currentItem == -1 || position == -1) return
        onSelect(getChildAt(currentItem) as TextView,false)
        onSelect(getChildAt(position) as TextView ,true)
        onTabSelectListener?.onItemSelect(position)
    }


    private fun onSelect(view: TextView, select: Boolean) {
        if (select) {
            // A tab's id equals its child index, so this stores the position that select was
            // given.
            currentItem = view.id
            view.setTextColor(selectColor)
            ViewCompat.setBackground(view,bgDrawable)
        } else {
            view.setTextColor(normalColor)
            ViewCompat.setBackground(view,ColorDrawable(0xFFDDDDDD.toInt()))
        }
    }

    /**
     * Each new tab takes the childCount before it is added as its id, so the first tab gets 0 and
     * the seventh gets 6.
     */
    fun addView(day: String): TextView {
        val child =if (childCount<7){
            (ViewUtil.inflate(R.layout.tablayout, this, false) as TextView)
                    .apply {

                setTextColor(normalColor)
                ViewCompat.setBackground(this, ColorDrawable(0xFFDDDDDD.toInt()))
                id = childCount//索引值id
                visibility = View.VISIBLE
                setOnClickListener(this@TabLayout)
                addView(this)
            }
        }else{
            null!!
        }
        child.text = day
        currentItem = 6
        return child
    }


    /**
     * Tab ids are child indices, so the clicked view's id is the position to select.
     */
    override fun onClick(v: View) {
        select(v.id)
    }
    /**
     * Only stores the RecyclerView; select and onClick never read viewPager.
     */
    fun setViewPager(pager: RecyclerView){
        this.viewPager = pager
    }
    interface OnTabSelectListener {
        fun onItemSelect(position: Int)
    }
    fun setSelectColor(selectColor:Int){
        this.selectColor = selectColor
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Offsets run -6 to 0 in that order, so offset 0 lands at index 6, the index addView
        // stores in currentItem. The tabs are added on the first attach only; a later one keeps them.
        if (childCount > 0) return
        for (i in 6 downTo 0){
            val date = DateUtil.getDate(i*-1)
            addView(DateUtil.dateFormat("MM-dd",date,"yyyy-MM-dd"))
        }
    }

    init {
        orientation = HORIZONTAL
        bgDrawable = ResourcesCompat.getDrawable(getResources(),
                R.drawable.tabitem_bg,null)
    }
}
