/*
 * Adds expand and collapse notifications: the group row is reported changed, positions are
 * recomputed, and then that group's children are reported inserted or removed just after its row.
 */
package com.branora.bfydapp.adapter.comm

abstract class ExpandedListAdapter : BaseGroupAdapter() {
    /**
     * 父条目选中

     * @param groupPosition
     */
    fun onGroupExpanded(groupPosition: Int) {

        val groupPos = groupDatas.get(groupPosition).groupPosition
        notifyItemChanged(groupPos)
        calculate(groupPosition)

        notifyItemRangeInserted(groupPos + 1, getChildCount(groupPosition))
    }

    /**
     * 父条目取消
     * @param groupPosition
     */
    fun onGroupCollapsed(groupPosition: Int) {
        val groupPos = groupDatas.get(groupPosition).groupPosition

        notifyItemChanged(groupPos)
        calculate(groupPosition)
        notifyItemRangeRemoved(groupPos + 1, getChildCount(groupPosition))
    }
}
