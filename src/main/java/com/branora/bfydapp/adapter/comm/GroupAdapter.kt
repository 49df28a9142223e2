/*
 * The contract a grouped adapter fulfils: counts, view types and binding per group and child, plus
 * mapping a flat list position back to group and child indexes.
 */
package com.branora.bfydapp.adapter.comm

import android.support.v7.widget.RecyclerView

interface GroupAdapter {
    val groupCount: Int
    fun getChildCount(groupPosition: Int): Int
    fun getGroupViewType(groupPosition: Int): Int
    fun getChildViewType(groupPosition: Int, childPosition: Int): Int
    fun onBindViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int)

    fun findGroupPosition(position: Int): Int
    fun findChildPosition(groupPosition: Int, position: Int): Int;
}
