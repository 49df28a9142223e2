/*
 * Shows a ranking list with two tabs, friends and all, loaded page by page through
 * ChartsPresenter, which reports back through the ArrayView callbacks. Switching tab stores the
 * mode in action, clears mCharts and requests from offset 0. Pulling up at the end requests again
 * from the current list size, and onList appends each page. Tapping a row's challenge control
 * either offers to add that user as a friend or opens CreateActivity for them.
 */
package com.branora.bfydapp.ui.sports

import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.branora.bfydapp.R
import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.dialog.AlertDialog
import com.branora.bfydapp.present.ArrayView
import com.branora.bfydapp.present.ChartsPresenter
import com.branora.bfydapp.ui.friend.AddFriendInfoActivity
import com.branora.bfydapp.ui.sports.adapter.ChartsAdapter
import com.branora.bfydapp.ui.sports.bean.Charts
import com.branora.comm.BaseActivity
import com.branora.util.AnkoInternals
import com.handmark.pulltorefresh.PullToRefreshBase
import com.handmark.pulltorefresh.PullToRefreshListView
import kotlin.properties.Delegates
import kotterknife.bindView

class ChartsActivity : BaseActivity(), ArrayView<Charts> {

    override val layout = R.layout.activity_charts

    val mRecCharts: PullToRefreshListView by bindView(R.id.rec_charts)
    val tvFriendCharts: TextView by bindView(R.id.txt_friend_charts)
    val tvAllCharts: TextView by bindView(R.id.txt_all_charts)

    internal val mCharts = mutableListOf<Charts>()
    internal var mChartsAdapter = ChartsAdapter(mCharts)

    /**
     * Current tab mode, passed to every charts request; Delegates.notNull throws if it is read
     * before onCreate assigns it.
     */
    internal var action by Delegates.notNull<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extra defaults to Const.FRIEND_CHARTS, and the tab picked from it also sends the
        // first request through onClick.
        action = intent.getIntExtra("action", Const.FRIEND_CHARTS)
        // Only an action equal to 1 selects the friends tab; any other value selects the all tab.
        onClick(if (1 == action) tvFriendCharts else tvAllCharts)
        showLoad("请求中...")
        setViewClick(View.OnClickListener { view ->
            onClick(view)
        }, R.id.txt_friend_charts, R.id.txt_all_charts)
    }

    fun onClick(view: View) {
        action = if (view.id == R.id.txt_friend_charts) Const.FRIEND_CHARTS else Const.ALL_CHARTS
        when (view.id) {
            R.id.txt_friend_charts -> {
                action = Const.FRIEND_CHARTS
                tvFriendCharts.setTextColor(getColors(this, R.color.all_color))
                tvAllCharts.setTextColor(getColors(this, R.color.friend_color))
                // Clearing before the offset-0 request keeps the new tab's first page from being
                // appended to the old tab's rows.
                mCharts.clear()
            }
            R.id.txt_all_charts -> {
                action = Const.ALL_CHARTS
                tvFriendCharts.setTextColor(getColors(this, R.color.friend_color))
                tvAllCharts.setTextColor(getColors(this, R.color.all_color))
                mCharts.clear()
            }
        }
        mChartsAdapter.notifyDataSetChanged()
        // Offset 0 starts from the first page, and the results arrive in onList.
        chartsPresenter.charts(action, 0)
    }

    /**
     * Created on first use, which is the onClick call made from onCreate.
     */
    val chartsPresenter by lazy {
        ChartsPresenter(this)
    }

    override fun onEmpty() {
        toast("没有数据")
    }

    override fun onList(charts: List<Charts>) {
        mCharts.addAll(charts)
        mChartsAdapter.notifyDataSetChanged()
    }

    override fun noMore() {
        toast("没有更多")
    }

    override fun onComplete() {
        dismissDialog()
        // Also ends the pull-up indicator, so the list can be pulled again for the next page.
        mRecCharts.onRefreshComplete()
    }

    override fun initView() {
        toolbar?.setBack()
        toolbar?.setTitleText("排行榜")
        mRecCharts.setAdapter(mChartsAdapter)
        mRecCharts.setMode(PullToRefreshBase.Mode.PULL_FROM_END)
    }

    override fun initListener() {

        mRecCharts.setOnRefreshListener(object : PullToRefreshBase.OnLoadMoreListener<ListView>() {
            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>?) {
                // Uses the number of loaded rows as the offset, so with 40 rows loaded the next
                // request starts at 40.
                chartsPresenter.charts(action, mCharts.size)
            }
        })

        mChartsAdapter.onChallengeListener = object : ChartsAdapter.OnChallengeListener {
            override fun onChallenge(position: Int) {
                val charts = mCharts[position]
                // An isFriend of "0" leads to a prompt to add the user as a friend first. Any
                // other value goes straight to CreateActivity with the row passed as simpleUser.
                if ("0" == charts.isFriend) {
                    addDialog(charts)
                } else {
                    AnkoInternals.internalStartActivity(this@ChartsActivity, CreateActivity::class.java,
                            arrayOf("simpleUser" to charts))
                }
            }
        }

    }

    /**
     * The add action is on the negative button and cancel is on the positive button, which is
     * given no listener.
     */
    fun addDialog(charts: Charts) {
        AlertDialog(this).builder().setMsg("他还不是你的好友,是否添加为好友")
                .setNegativeButton("添加", View.OnClickListener {
                    AnkoInternals.internalStartActivity(this@ChartsActivity, AddFriendInfoActivity::class.java,
                            arrayOf("mFriend" to charts))
                })
                .setPositiveButton("取消", null)
                .show()
    }
}
