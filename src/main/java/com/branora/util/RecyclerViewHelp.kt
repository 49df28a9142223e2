/*
 * Gives a RecyclerView a linear layout manager and the default item animator. Unless addLine is
 * false, it also adds a divider drawn along the same orientation.
 */
package com.branora.util

import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import kotlin.jvm.JvmOverloads

object RecyclerViewHelp {

    /**
     * JvmOverloads generates Java overloads that drop trailing defaulted parameters.
     */
    @JvmOverloads
    fun layoutManager(recyclerView: RecyclerView, orientation: Int = LinearLayoutManager.VERTICAL, reverseLayout: Boolean = false, addLine: Boolean = true) {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, orientation, reverseLayout)//创建布局管理
        //item动画
        recyclerView.itemAnimator = DefaultItemAnimator()
        //添加分割线
        if (addLine)
            recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, orientation))
    }
}
