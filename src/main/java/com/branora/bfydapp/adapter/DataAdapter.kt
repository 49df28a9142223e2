/*
 * Feeds a RecyclerView of pages, each a grid of RowView cells for one motion, sleep or heart
 * record. setMotion, setSleep or setHeart replaces the list and sets viewType. getItemViewType
 * reports that one type for every position, so onBindViewHolder sends each page to the matching
 * fill method. All pages share the item_pager layout, and an empty list still shows pageCount
 * pages whose items are null.
 */
package com.branora.bfydapp.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.branora.bfydapp.R
import com.branora.bfydapp.bean.Heart
import com.branora.bfydapp.bean.Motion
import com.branora.bfydapp.bean.Sleep
import com.branora.bfydapp.ui.xinyi.RouteActivity
import com.branora.bfydapp.widget.RowView
import com.branora.comm.BaseAdapter
import com.branora.util.App
import com.branora.util.ViewUtil

import kotterknife.bindView
import kotterknife.bindViews

class DataAdapter(context: Context) : BaseAdapter<DataAdapter.ViewHolder>() {
    /**
     * Holds models of the kind chosen by the last set call, and the fill methods cast items to
     * that kind.
     */
    var data: MutableList<Any> = ArrayList<Any>()
    internal val ViewType_Motion = 1;
    internal val ViewType_SLEEP = 2;
    internal val ViewType_HEART = 3;
    /**
     * Shared by all positions, so one list never mixes page kinds.
     */
    internal var viewType = ViewType_Motion
    internal val pageCount = 7

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ViewUtil.inflate(parent.context, R.layout.item_pager, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder.itemViewType) {
            ViewType_Motion -> motion(holder, position)
            ViewType_SLEEP -> sleep(holder, position)
            ViewType_HEART -> heart(holder, position)
        }
    }

    /**
     * Used by both getItemCount and getItem, so the page count and the null items switch to
     * placeholder mode together.
     */
    private fun isEmpty(): Boolean {
        if (data == null) {
            data = ArrayList<Any>()
        }
        return data.isEmpty()
    }

    private fun motion(holder: ViewHolder, position: Int) {
        val motion: Motion = Motion.empty(getItem(position) as Motion?)
        val titleList = Motion.getTitles()
        val valueList = motion.toArray()
        val tipList = motion.toTip()
        with(holder) {
            for (i in rowViewList.indices) {
                // A value of "--" is shown alone, and any other value gets its tip appended, so a
                // value 8 with tip h shows 8h.
                val value = if (valueList[i] == "--") valueList[i] else valueList[i] + tipList[i]
                rowViewList.get(i).setTitle(titleList[i]).setValue(value).setSubTitleGone()
            }
            val row = rowViewList.get(0)
            row.tvTitle.setTextColor(0xFF66CC33.toInt())
            row.tvValue.setTextColor(0xFF66CC33.toInt())
            // Only users whose ftag is "Q3" can open RouteActivity for this page's fdate.
            // Otherwise the listener is cleared, so a recycled holder keeps no click action from
            // an earlier page.
            if ("Q3" == App.loginUser.ftag)
                row.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        itemView.context.startActivity(Intent(itemView.context, RouteActivity::class.java).putExtra("date", motion.fdate))
                    }
                })
            else
                row.setOnClickListener(null)
        }
    }

    private fun sleep(holder: ViewHolder, position: Int) {
        with(holder) {
            // Row three holds the last three cells, so it is hidden. The loop below fills only
            // indices 0 to 5, since pageCount - 1 - 1 is 5.
            row3.visibility = View.GONE
            val model: Sleep = Sleep.empty(getItem(position) as Sleep?)
            val titles: Array<String> = Sleep.title
            val values: Array<String> = model.getValues()
            (0..pageCount - 1 - 1).forEach {
                rowViewList.get(it).setTitle(titles[it]).setValue(values[it]).setSubTitleGone()
            }
        }
    }

    private fun heart(holder: ViewHolder, position: Int) {
        with(holder) {
            row3.visibility = View.GONE
            val model: Heart? = getItem(position) as Heart?
            val values: Array<String> = Heart.empty(model).toArray()
            (0..pageCount - 1 - 1).forEach {
                var value = values[it];
                if (TextUtils.isEmpty(value))
                    // A blank entry is replaced so that the split yields "--", "--" and "--" for
                    // title, value and subtitle.
                    value = "--!--!--";
                // each value holds "title!value!subtitle"
                val strs = value.split("!".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray();
                rowViewList.get(it).setTitle(strs[0]).setValue(strs[1]).setSubTitle(strs[2]).setSubTitleVisible()
            }
        }
    }

    /**
     * With no data, seven placeholder pages are shown. getItem returns null for each of them, so
     * empty models fill the cells.
     */
    override fun getItemCount(): Int {
        if (this.isEmpty())
            return pageCount;
        else
            return data.size
    }

    fun getItem(position: Int): Any? {
        if (this.isEmpty())
            return null
        else
            return data.get(position)
    }

    /**
     * Clears and refills the list before notifyDataSetChanged rebinds every page; passing an empty
     * list brings back the placeholder pages.
     */
    fun setMotion(data: List<Any>) {
        this.viewType = ViewType_Motion;
        this.data.clear();
        this.data.addAll(data)
        this.notifyDataSetChanged()
    }

    fun setSleep(data: List<Any>) {
        this.viewType = ViewType_SLEEP;
        this.data.clear();
        this.data.addAll(data)
        this.notifyDataSetChanged()
    }


    fun setHeart(data: List<Any>) {
        this.viewType = ViewType_HEART;
        this.data.clear();
        this.data.addAll(data)
        this.notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return viewType;
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Binds the nine cells in row order, so index 0 is the top-left cell that motion colours
         * green and can make clickable.
         */
        val rowViewList: List<RowView> by bindViews(R.id.row1cell1, R.id.row1cell2, R.id.row1cell3,
                R.id.row2cell1, R.id.row2cell2, R.id.row2cell3,
                R.id.row3cell1, R.id.row3cell2, R.id.row3cell3)
        val row3: LinearLayout by bindView(R.id.row3)

    }
}
