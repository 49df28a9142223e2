/*
 * Shows a friend's heart-rate records in a pull-to-refresh expandable list, grouped by month.
 * onCreate and each pull up from the bottom ask the presenter for more records, passing the
 * adapter's totalCount as a string. onHeartList folds each returned record into monthBean and
 * hands the whole bean back to the adapter. monthBean pairs a list of month labels with a list of
 * record lists. onError only clears the loading dialog and refresh state.
 */
package com.branora.bfydapp.ui.main

import android.os.Bundle
import android.widget.ExpandableListView
import com.branora.bfydapp.R
import com.branora.bfydapp.adapter.HeartHistoryAdapter
import com.branora.bfydapp.bean.HeartRecord
import com.branora.bfydapp.ui.main.model.HistoryHeartPresenter
import com.branora.bfydapp.ui.main.model.HistoryView
import com.branora.comm.BaseActivity
import com.branora.comm.util.DateUtil
import com.branora.util.CommUnit
import com.handmark.pulltorefresh.PullToRefreshBase
import com.handmark.pulltorefresh.PullToRefreshExpandableListView
import java.util.Calendar
import kotterknife.bindView

class HeartHistoryActivity : BaseActivity(), HistoryView {


    override val layout: Int
        get() = R.layout.activity_heart_history


    val recHistory: PullToRefreshExpandableListView by bindView(R.id.expLv_heart_history)

    private val adapter by lazy {
        HeartHistoryAdapter(recHistory)
    }

    /**
     * The friend id from the launching intent, used only to build the presenter.
     */
    private val fid by lazy {
        intent.getStringExtra("fid")
    }
    val presenter by lazy { HistoryHeartPresenter(fid, this) }
    /**
     * Lives across pages, so a month split over two pages still ends up in one group.
     */
    var monthBean = MonthBean()

    /**
     * Read from the adapter, so it reflects the last bean passed to setList.
     */
    internal val totalCount: Int
        get() = adapter.totalCount


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLoad()
        presenter.historyList("$totalCount")
    }

    /**
     * Ending the refresh here lets the user pull again after a failed page.
     */
    override fun onError() {
        dismissDialog()
        recHistory.onRefreshComplete()
    }

    override fun onHeartList(list: List<HeartRecord>) {
        dismissDialog()
        recHistory.onRefreshComplete()

        // Records with the same label join an existing group. A new label is appended, so groups
        // appear in the order their months first arrive.
        list.forEach {
            val month = getMonth(it)
            val index = indexOfMonth(month)
            if (index != -1) {
                monthBean.values[index].add(it)
            } else {
                var values = mutableListOf<HeartRecord>()
                values.add(it)
                monthBean.keys.add(month)
                monthBean.values.add(values)
            }
        }
        adapter.setList(monthBean)
    }

    override fun initView() {
        toolbar!!.setBack()
        toolbar!!.setTitleText("心率记录")
        recHistory.setAdapter(adapter)
        recHistory.setEmptyView(findViewById(R.id.tv_empty))
        recHistory.setGroupIndicator(null)
    }

    override fun initListener() {
        // Only a pull from the bottom triggers loading, which suits appending older pages.
        recHistory.setMode(PullToRefreshBase.Mode.PULL_FROM_END)
        recHistory.setOnRefreshListener(object : PullToRefreshBase.OnLoadMoreListener<ExpandableListView>() {
            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ExpandableListView>?) {
                presenter.historyList("$totalCount")
            }
        })
    }

    /**
     * keys[i] labels the records in values[i], so both lists must always grow together.
     */
    class MonthBean {
        var keys = mutableListOf<String>()
        var values = mutableListOf<MutableList<HeartRecord>>()
    }

    internal fun getMonth(bean: HeartRecord): String {
        val month = DateUtil.dateFormat("MM", bean.fdate, "yyyy-MM-dd")
        val mon = CommUnit.numberToChinese(month)
        // Calendar.MONTH counts from zero, so 1 is added to compare with the record's "MM" month.
        val thisMonth = CommUnit.numberToChinese("${DateUtil.instance().get(Calendar.MONTH) + 1}")
        val year = DateUtil.dateFormat("yyyy", bean.fdate, "yyyy-MM-dd")
        // A month of another year carries its year, so each year's month has its own label and
        // group, and only this year's current month is "本月".
        return when {
            year != "${DateUtil.instance().get(Calendar.YEAR)}" -> "${year}年$mon"
            mon == thisMonth -> "本"
            else -> mon
        } + "月"
    }

    /**
     * Returns -1 when the label is not yet present, which makes onHeartList open a new group.
     */
    internal fun indexOfMonth(month: String): Int {
        return monthBean.keys.indexOf(month)
    }
}
