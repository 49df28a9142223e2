/*
 * Adds per-row update, delete and add callbacks to ArrayView<Charts>, each with an empty default
 * body.
 */
package com.branora.bfydapp.present

import com.branora.bfydapp.ui.sports.bean.Charts

interface FriendView:ArrayView<Charts> {

    fun update(position: Int,charts:Charts) {}

    fun delete(position: Int) {}

    fun add(charts:Charts) {}
}
