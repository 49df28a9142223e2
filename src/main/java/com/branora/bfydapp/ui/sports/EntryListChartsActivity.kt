/*
 * Shows the ranking list for one challenge. onCreate asks a ChartsPresenter, which is given this
 * activity as its ArrayView, for the charts of the logged-in user and the "fsid" extra, and
 * results come back through onList, onEmpty and onComplete. Rows collect in mCharts, the list the
 * ChartsAdapter reads, and a row's challenge action opens CreateActivity with that entry.
 */
package com.branora.bfydapp.ui.sports

import android.os.Bundle
import com.branora.bfydapp.R
import com.branora.bfydapp.present.ArrayView
import com.branora.bfydapp.present.ChartsPresenter
import com.branora.bfydapp.ui.sports.adapter.ChartsAdapter
import com.branora.bfydapp.ui.sports.bean.Charts
import com.branora.comm.BaseActivity
import com.branora.util.AnkoInternals
import com.branora.util.App
import com.handmark.pulltorefresh.PullToRefreshBase
import com.handmark.pulltorefresh.PullToRefreshListView
import kotterknife.bindView

class EntryListChartsActivity : BaseActivity(), ArrayView<Charts> {
    override val layout: Int = R.layout.activity_entry_list_charts

    override fun onList(charts: List<Charts>) {
        // Rows are only appended, never cleared. The adapter was built over mCharts, so
        // notifying it shows the new rows.
        mCharts.addAll(charts)
        mAdapter.notifyDataSetChanged()
    }

    override fun onEmpty() {
        toast("没有数据")
    }

    override fun onComplete() {
        dismissDialog()
    }

    /**
     * Built lazily, so the presenter is created on its first use in onCreate.
     */
    val chartsPresenter by lazy { ChartsPresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getStringExtra returns null when the starting intent carries no "fsid" extra.
        chartsPresenter.challengeCharts(App.loginUser.fid, intent.getStringExtra("fsid"))
    }

    override fun initView() {
        toolbar?.setBack()
        toolbar?.setTitleText("排行榜")
        // Pull-to-refresh is switched off, so the list is requested only once, from onCreate.
        mRecEntryListCharts.mode = PullToRefreshBase.Mode.DISABLED
        mRecEntryListCharts.setAdapter(mAdapter)
    }

    override fun initListener() {
        mAdapter.onChallengeListener = object : ChartsAdapter.OnChallengeListener {
            override fun onChallenge(position: Int) {
                // position indexes mCharts, the list behind the adapter.
                AnkoInternals.internalStartActivity(this@EntryListChartsActivity, CreateActivity::class.java,
                        arrayOf(Pair("simpleUser", mCharts.get(position))))
            }
        }
    }


    val mRecEntryListCharts: PullToRefreshListView by bindView(R.id.rec_entry_list_charts)
    internal val mCharts : MutableList<Charts> = ArrayList()
    /**
     * Lazy creation lets initView and initListener share one adapter, whichever touches it first,
     * over the same mCharts that onList fills.
     */
    internal val mAdapter: ChartsAdapter by lazy {
        ChartsAdapter(mCharts)
    }
}
