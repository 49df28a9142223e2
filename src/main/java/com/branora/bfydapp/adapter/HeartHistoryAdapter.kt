/*
 * Shows heart-rate history as an expandable list with one group per month key and one row per
 * reading. Groups and rows are read by position from the keys and values of a
 * HeartHistoryActivity.MonthBean, which setList swaps in before refreshing. The overridden
 * notifyDataSetChanged then expands every group on the pull-to-refresh list given to the
 * constructor, so no rows stay hidden behind a collapsed header. totalCount sums the rows across
 * all months.
 */
package com.branora.bfydapp.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import com.branora.bfydapp.R
import com.branora.bfydapp.ui.main.HeartHistoryActivity
import com.branora.comm.util.DateUtil
import com.handmark.pulltorefresh.PullToRefreshExpandableListView
import org.xutils.common.util.LogUtil

class HeartHistoryAdapter(private val expandableListView: PullToRefreshExpandableListView) : BaseExpandableListAdapter() {
    /**
     * Group i pairs keys[i] with values[i] by index, so values needs an entry for every key, in
     * the same order.
     */
    private var datas = HeartHistoryActivity.MonthBean()
    override fun getGroupCount(): Int {
        return datas.keys.size
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        val list = datas.values[groupPosition]
        LogUtil.e("组postion:$groupPosition")
        return list.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return datas.keys[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        val list = datas.values[groupPosition]
        return list[childPosition]
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val month = datas.keys[groupPosition]
        val heartView = convertView ?: View.inflate(parent.context, R.layout.item_heart_group, null)
        heartView.findViewById<TextView>(R.id.tv_heart_group).text = month
        return heartView
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val record = datas.values[groupPosition][childPosition]
        // A view is reused when convertView is given, but a new ViewHolder is built on every call
        // and looks up its text views lazily from that view.
        val heartView = convertView ?: View.inflate(parent.context, R.layout.item_heart, null)
        ViewHolder(heartView).apply {
            // The date and test time are joined with a space and passed to DateUtil.dateFormat
            // with the "MM-dd HH:mm" pattern.
            txtTime.text = DateUtil.dateFormat("MM-dd HH:mm", "${record.fdate} ${record.ftestTime}")
            // A null fheartRateState throws a NullPointerException here, so every record must
            // carry a state.
            txtRateState.text = stateDescribe(record.fheartRateState!!)
            txtRate.text = record.fheartRatePerMin
        }
        return heartView
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    fun setList(lists: HeartHistoryActivity.MonthBean) {
        datas = lists
        notifyDataSetChanged()
    }

    // Keeps every group expanded after the data changes
    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        // The group count is read after the data refresh, so a new list of, say, 3 months expands
        // groups 0, 1 and 2; with no groups the loop does nothing.
        val count = groupCount
        super.notifyDataSetChanged()
        for (i in 0 until count) {
            expandableListView.expandGroup(i)
        }
    }

    val totalCount: Int
        get() {
            // Adds up each month's reading count, e.g. months with 3 and 2 readings give 5; with
            // no months the total is 0.
            var count = 0
            for (list in datas.values) {
                count += list.size
            }
            return count
        }

    class ViewHolder(protected var root: View) {
        val txtTime: TextView by lazy {
            root.findViewById<TextView>(R.id.tv_heart_time)
        }
        val txtRateState: TextView by lazy {
            root.findViewById<TextView>(R.id.tv_heart_rote_result)
        }
        val txtRate: TextView by lazy {
            root.findViewById<TextView>(R.id.tv_heart_rote)
        }

        // "0" is normal, "1" is too slow, anything else is too fast
        fun stateDescribe(state: String): String {
            return when {
                "0" == state -> "心率正常"
                "1" == state -> "心率过缓"
                else -> "心率过速"
            }
        }

    }
}
