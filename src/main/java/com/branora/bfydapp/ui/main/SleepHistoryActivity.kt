/*
 * Shows a chart of daily sleep length with a six-row detail panel for the selected day. Each page
 * from the presenter arrives in onSleepList, is prepended to dates and becomes chart points in
 * hours, and the panel then follows the chart's selection. When the chart asks for more, the day
 * before the earliest stored record is requested, so older pages keep going to the front.
 */
package com.branora.bfydapp.ui.main

import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.view.View
import com.branora.bfydapp.R
import com.branora.bfydapp.adapter.DataAdapter
import com.branora.bfydapp.bean.Sleep
import com.branora.bfydapp.ui.main.model.SleepPresenter
import com.branora.bfydapp.ui.main.model.SleepView
import com.branora.bfydapp.widget.ChartsView
import com.branora.comm.BaseActivity
import com.branora.comm.util.DateUtil
import com.branora.library.comm.DateFormat
import kotterknife.bindView
import java.math.BigDecimal
import java.util.Calendar
import java.util.Date
import java.util.Locale

class SleepHistoryActivity : BaseActivity(), SleepView {

    val mChartsView: ChartsView by bindView(R.id.cv_sleep_history)

    /**
     * Read lazily from the intent; presenter, also lazy, fixes it on first use in onCreate.
     */
    private val fid by lazy { intent.getStringExtra("fid") }

    val rowView: View by bindView(R.id.rowView)

    /**
     * All loaded records, with older pages in front, since each page is inserted at index 0;
     * sleep() reads them by chart position.
     */
    val dates = mutableListOf<Sleep>()
    val holder by lazy { DataAdapter.ViewHolder(rowView) }

    val presenter by lazy { SleepPresenter.HistorySleepPresenter(fid, this) }

    override val layout: Int = R.layout.activity_motion_history

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // First page: start offset 0 and today's date.
        presenter.list(0, DateFormat.format(Date(), DateFormat.yyyy_MM_dd))
    }

    override fun onSleepList(list: List<Sleep>) {
        dates.addAll(0, list)
        val points = mutableListOf<ChartsView.Point>()
        val size = list.size
        for (i in 0 until size) {
            val bean = list[i]
            val point = ChartsView.Point()
            point.xString = DateUtil.dateFormat("MM/dd", bean.fdate, "yyyy-MM-dd")
            val minutes = getMinutes(bean.fsleepLength)
            // getMinutes returns minutes, and this converts them to hours rounded half-up to one
            // decimal. For example, 450 minutes becomes 7.5.
            point.value = BigDecimal(minutes.toDouble() / 60 + minutes % 60 / 60).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
            points.add(point)
        }
        mChartsView.builder(points)
        sleep(mChartsView.selectIndex)
    }

    override fun onComplete() {
        dismissDialog()
        mChartsView.complete()
    }

    override fun initView() {
        toolbar!!.setBack()
        toolbar!!.setTitleText("睡眠记录")
        toolbar!!.setBackgroundColor(ActivityCompat.getColor(this, R.color.theme_sm))

        mChartsView.setYData(15,15)
        mChartsView.setYUnit("h")
        mChartsView.bgColor = ActivityCompat.getColor(this, R.color.theme_sm)
        mChartsView.itemClickListener = object : ChartsView.OnItemClickListener {
            override fun onItemClick(position: Int) {
                sleep(position)
            }
        }
        mChartsView.setOnLoadListener(object : ChartsView.OnLoadListener {
            override fun onLoad() {
                // first() throws on an empty list, so this needs at least one stored record.
                val day = DateUtil.instance().apply { time = DateUtil.parseDate("yyyy-MM-dd", dates.first().fdate); add(Calendar.DAY_OF_MONTH, -1) }
                presenter.list(0, DateUtil.dateFormat("yyyy-MM-dd", day.time))
            }
        })
    }

    private fun sleep(position: Int) {
        holder.row3.visibility = View.GONE
        // getOrNull yields null for a position outside dates instead of throwing.
        val bean = Sleep.empty(dates.getOrNull(position))
        val title = Sleep.title
        val values = bean.getValues()
        // Fills exactly six rows, so title, values and rowViewList each need six or more entries.
        for (i in 0..5) {
            holder.rowViewList[i].setTitle(title[i]).setValue(values[i])
                    .setSubTitleGone()
        }
    }

    /**
     * Turns text like "7小时30分" into minutes: 7 hours and 30 minutes give 450. A missing part
     * counts as 0, and a non-numeric part throws NumberFormatException.
     */
    private fun getMinutes(length: String): Int {
        var text = length.replace("小时", ",")
        var hour = 0.0
        var min = 0.0
        val index = text.indexOf(",")
        if (index != -1) {
            hour = text.substring(0, index).toDouble()
            text = text.substring(index + 1, text.length)
        }
        val index2 = text.indexOf("分")
        if (index2 != -1) {
            min = text.substring(0, index2).toDouble()
        }
        // Locale.US keeps a dot separator so toFloat can parse the text back; toInt drops the
        // fraction.
        val time = String.format(Locale.US, "%1$.1f", hour * 60 + min)
        return time.toFloat().toInt()
    }

}
