/*
 * Charts a friend's daily motion distances and shows one day's details in a row view when a chart
 * item is tapped. onCreate requests data from today. Each result is prepended to dates and
 * plotted. The chart's load listener asks for the days before the earliest held date. A tapped
 * position indexes into dates to fill the holder's rows. The first row then links to RouteActivity
 * for that day.
 */
package com.branora.bfydapp.ui.main

import android.os.Bundle
import android.view.View
import com.branora.bfydapp.R
import com.branora.bfydapp.adapter.DataAdapter
import com.branora.bfydapp.bean.Motion
import com.branora.bfydapp.ui.main.model.MotionPresenter
import com.branora.bfydapp.ui.main.model.MotionView
import com.branora.bfydapp.ui.xinyi.RouteActivity
import com.branora.bfydapp.widget.ChartsView
import com.branora.comm.BaseActivity
import com.branora.comm.util.DateUtil
import com.branora.comm.util.NumberUtil
import com.branora.util.AnkoInternals
import java.util.Calendar
import java.util.Date
import kotterknife.bindView

class MotionHistoryActivity : BaseActivity(), MotionView {


    override val layout: Int
        get() = R.layout.activity_motion_history
    val mChartsView: ChartsView by bindView(R.id.cv_sleep_history)
    val fid: String by lazy {
        intent.getStringExtra("fid")
    }
    val motionPresenter: MotionPresenter.HistoryMotionPresenter by lazy {
        MotionPresenter.HistoryMotionPresenter(fid, this)
    }
    val rowView: View by bindView(R.id.rowView)

    /**
     * Every Motion loaded so far. Chart item positions are used directly as indexes into this
     * list.
     */
    val dates: MutableList<Motion> = mutableListOf()

    val holder by lazy {
        DataAdapter.ViewHolder(rowView)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showLoad()

        // Uses the same "yyyy-MM-dd" format that onLoad produces for later pages.
        val today = DateUtil.dateFormat("yyyy-MM-dd", Date())
        motionPresenter.list(0, today)

    }

    override fun onMotionList(list: List<Motion>) {

        val points = ArrayList<ChartsView.Point>()

        // Prepending puts older pages first, so dates.first() stays the earliest day that onLoad
        // counts back from.
        dates.addAll(0, list)
        list.forEachIndexed { _, motion ->

            val point = ChartsView.Point()
            point.xString = DateUtil.dateFormat("MM/dd", motion.fdate, "yyyy-MM-dd")
            point.value = NumberUtil.toFloat(motion.fdistance, 0f)
            points.add(point)

        }
        mChartsView.complete()
        mChartsView.builder(points)
    }

    override fun onComplete() {
        // The loading dialog shown in onCreate is closed here, not in onMotionList.
        dismissDialog()
        mChartsView.complete()
    }

    /**
     * 显示详情
     */
    private fun motion(position: Int) {
        val motion = Motion.empty(dates[position])
        val titles: Array<String> = Motion.getTitles()
        val values = motion.toArray()
        val tips = motion.toTip()
        // titles, values and tips are read with the same index, so each needs at least as many
        // entries as there are rows.
        for (index in 0 until holder.rowViewList.size) {
            val value = when (true) {
                // A "--" value is shown as is. Any other value gets tips[index] appended.
                values[index].contentEquals("--") -> values[index]
                else -> values[index] + tips[index]
            }
            holder.rowViewList[index].setTitle(titles[index])
                    .setValue(value)
                    .setSubTitleGone()
        }
        val rowView = holder.rowViewList[0]
        // The first row is highlighted and opens the route screen for this day.
        rowView.tvTitle.setTextColor(0xFF66CC33.toInt())
        rowView.tvValue.setTextColor(0xFF66CC33.toInt())
        // The listener is replaced on every tap and captures position, so it opens the route for
        // the most recently tapped day, passed as the "date" extra.
        rowView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                AnkoInternals.internalStartActivity(this@MotionHistoryActivity, RouteActivity::class.java, arrayOf("date" to dates[position].fdate))
            }
        })
    }

    override fun initView() {

        toolbar!!.setBack()
        toolbar!!.setTitleText("运动记录")
        // A color of 0 is fully transparent, so the chart shows through the toolbar.
        toolbar!!.setBackgroundColor(0)

        with(mChartsView) {
            setYData(15, 15)
            setYUnit("km")
            itemClickListener = object : ChartsView.OnItemClickListener {
                override fun onItemClick(position: Int) {

                    motion(position)

                }
            }
            setOnLoadListener(object : ChartsView.OnLoadListener {
                override fun onLoad() {
                    // Loading more requests the days before the earliest date currently held.
                    val day = DateUtil.instance().apply { time = DateUtil.parseDate("yyyy-MM-dd", dates.first().fdate); add(Calendar.DAY_OF_MONTH, -1) }
                    motionPresenter.list(0, DateUtil.dateFormat("yyyy-MM-dd", day.time))
                }
            })

        }
    }
}
