/*
 * Flattens a list of groups into one RecyclerView position list in which each group takes one row
 * followed by its child rows when expanded. groupDatas keeps, per group, the flat position of its
 * group row and of its last child. rebuildGroups builds that table when an observer registers, and
 * calculate refreshes it. Position lookups, view types, binding and item count all read the table,
 * while subclasses supply counts, view types and binding through GroupAdapter.
 */
package com.branora.bfydapp.adapter.comm

import android.support.v7.widget.RecyclerView

import com.branora.comm.util.JsonUtil

abstract class BaseGroupAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), GroupAdapter {
    protected var groupDatas: MutableList<GroupData> = ArrayList()
    protected var expanded: MutableList<Boolean> = ArrayList()
    /**
     * Recomputes the table in place over every group, so groupDatas must already hold groupCount
     * entries. For example, groups of 2 and 3 children give rows 0–2 for the first group and rows
     * 3–6 for the second.
     */
    protected fun calculate(groupPosition: Int) {
        val groupCount = groupCount
        var childrenCount = 0
        for (i in 0..groupCount - 1) {
            val group = groupDatas.get(i)
            group.groupPosition = childrenCount
            group.lastChildPosition = childrenCount + (if (isExpanded(i)) getChildCount(i) else 0)
            childrenCount = group.lastChildPosition + 1


            println(JsonUtil.beanToJson(group))

        }
    }

    /**
     * Runs when the RecyclerView attaches and registers its observer, so the table exists before
     * counts are queried.
     */
    protected fun rebuildGroups() {
        groupDatas.clear()
        val groupCount = groupCount
        var childrenCount = 0
        for (i in 0..groupCount - 1) {
            val group = GroupData()
            group.groupPosition = childrenCount
            group.lastChildPosition = childrenCount + (if (isExpanded(i)) getChildCount(i) else 0)
            childrenCount = group.lastChildPosition + 1
            groupDatas.add(group)
        }
    }

    override fun findGroupPosition(position: Int): Int {
        for (i in 0..groupDatas.size - 1) {
            val group = groupDatas.get(i)
            if (position >= group.groupPosition && position <= group.lastChildPosition) {
                return i
            }
        }
        return 0
    }

    /**
     * In the example above, position 4 gives child 4 - 3 - 1 = 0 of group 1.
     */
    override fun findChildPosition(groupPosition: Int, position: Int): Int {
        val group = groupDatas.get(groupPosition)
        return position - group.groupPosition - 1

    }

    protected fun isExpanded(groupPosition: Int): Boolean {
        return true
    }


    /**
     * Binds with childPosition -1 for the group row itself.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val groupPosition = findGroupPosition(position)
        val group = groupDatas.get(groupPosition)
        val childPosition = position - group.groupPosition - 1
        if (group.groupPosition == position) {
            onBindViewHolder(holder, groupPosition, -1)
        } else {
            onBindViewHolder(holder, groupPosition, childPosition)
        }

    }

    override fun getItemCount(): Int {
        if (groupDatas.isEmpty()) {
            return 0
        }
        // The last group's end plus one, which is 7 for the example.
        return groupDatas.get(groupDatas.size - 1).lastChildPosition + 1
    }


    override fun registerAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        rebuildGroups()
        super.registerAdapterDataObserver(observer)
    }

    override fun getItemViewType(position: Int): Int {
        val groupCount = groupCount
        for (i in 0..groupCount - 1) {
            val group = groupDatas.get(i)
            if (group.groupPosition == position) return getGroupViewType(i)
            // Earlier groups are already ruled out, so any position up to this group's end is one
            // of its children.
            if (position <= group.lastChildPosition) {
                return getChildViewType(i, position - group.groupPosition - 1)
            }
        }
        return super.getItemViewType(position)
    }


    inner class GroupData {
        /**
         * 父类的下标
         */
        internal var groupPosition: Int = 0
        /**
         * 子条目最后一个的下表
         */
        internal var lastChildPosition: Int = 0
    }
}
