/*
 * Drives the sports screen, which holds a chart list and a paged challenge list and links to
 * creation, detail and friend screens. The activity asks SportMainPresenter for data, and the
 * presenter answers through the SportMainView callbacks, which write into the two backing lists
 * and refresh their adapters. Charts are replaced on each response, while challenges are appended,
 * so the challenge list's size doubles as the offset for the next page. The mode field records the
 * chosen chart tab and is passed on when the full chart screen is opened.
 */
package com.branora.bfydapp.ui.sports

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import com.branora.bfydapp.R
import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.dialog.ActionSheetDialog
import com.branora.bfydapp.dialog.AlertDialog
import com.branora.bfydapp.model.Property
import com.branora.bfydapp.ui.friend.AddFriendActivity
import com.branora.bfydapp.ui.friend.AddFriendInfoActivity
import com.branora.bfydapp.ui.sports.adapter.ChallengeAdapter
import com.branora.bfydapp.ui.sports.adapter.ChartsAdapter
import com.branora.bfydapp.ui.sports.bean.CarryOut
import com.branora.bfydapp.ui.sports.bean.Charts
import com.branora.comm.BaseActivity
import com.branora.util.AnkoInternals
import com.handmark.pulltorefresh.PullToRefreshBase
import com.handmark.pulltorefresh.PullToRefreshListView
import kotlin.properties.Delegates
import kotterknife.bindView

class SportsMainActivity : BaseActivity(), SportMainView {
    val mRecCharts: ListView by bindView(R.id.rec_charts)
    /**
     * Assigned in initView; reading it before then throws, since Delegates.notNull has no default
     * value.
     */
    internal var mChartsAdapter: ChartsAdapter by Delegates.notNull()
    internal val mCharts: MutableList<Charts> = mutableListOf()

    val mRecChallenge: PullToRefreshListView by bindView(R.id.rec_challenge)
    /**
     * Backing list for mChallengeAdapter; it only grows, through onChallengeList, until onDestroy
     * clears it.
     */
    internal var mChallenge: MutableList<CarryOut> = mutableListOf()
    internal var mChallengeAdapter: ChallengeAdapter by Delegates.notNull()

    val tvFriendCharts: TextView by bindView(R.id.txt_friend_charts)
    val tvAllCharts: TextView by bindView(R.id.txt_all_charts)


    override val layout = R.layout.activity_sports

    val sportMainPresenter: SportMainPresenter by lazy { SportMainPresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs the friend-tab branch first, then requests the first challenge page at offset 0 and
        // shows the loading dialog that onComplete later dismisses.
        onClick(tvFriendCharts)
        sportMainPresenter.challenge(0)
        showLoad("加载中...")
        setViewClick(View.OnClickListener { v -> onClick(v) }, R.id.txt_friend_charts, R.id.tv_more_charts, R.id.txt_all_charts, R.id.txt_simple, R.id.txt_much, R.id.txt_challenge)
    }

    override fun initView() {
        toolbar!!.setBack()
        toolbar!!.setTitleText("运动圈")
        mChartsAdapter = ChartsAdapter(mCharts)
        mRecCharts.adapter = mChartsAdapter
        mChallengeAdapter = ChallengeAdapter(mChallenge, false)
        mRecChallenge.setAdapter(mChallengeAdapter)
        // Only pull-from-end is enabled, so the list can load more but offers no pull-down
        // refresh.
        mRecChallenge.mode = PullToRefreshBase.Mode.PULL_FROM_END
        mRecChallenge.setEmptyView(findViewById<View>(R.id.tv_empty))
    }

    override fun initListener() {
        mRecChallenge.setOnRefreshListener(object : PullToRefreshBase.OnLoadMoreListener<ListView>() {
            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>?) {
                // The current item count is the paging offset; with 10 challenges loaded, the next
                // request starts at 10.
                sportMainPresenter.challenge(mChallenge.size)
            }
        })
        mRecChallenge.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
            val out = mChallenge[position - 1]
            // Type 1 opens ChallengeDetailActivity with isEnd set to false; any other type opens
            // MuchChallengeDetailActivity with only the fid.
            if (out.getFtype() == 1) {
                AnkoInternals.internalStartActivity(this, ChallengeDetailActivity::class.java, arrayOf(
                        "isEnd" to false,
                        "fid" to out.fid))
            } else {
                AnkoInternals.internalStartActivity(this, MuchChallengeDetailActivity::class.java, arrayOf("fid" to out.fid))
            }
        })
        mChartsAdapter.onChallengeListener = object : ChartsAdapter.OnChallengeListener {
            override fun onChallenge(position: Int) {
                val charts = mCharts[position]
                // isFriend is compared as the string "0"; such an entry gets a dialog instead of
                // the challenge screen, and its add button opens AddFriendInfoActivity with that
                // chart entry.
                if ("0" == charts.isFriend) {
                    AlertDialog(this@SportsMainActivity).builder()
                            .setMsg("他还不是你的好友,是否添加为好友")
                            .setNegativeButton("添加", object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    AnkoInternals.internalStartActivity(this@SportsMainActivity, AddFriendInfoActivity::class.java, arrayOf("mFriend" to charts))
                                }
                            })
                            .setPositiveButton("取消", null).show()
                    // Returning here means CreateActivity is only opened for entries not flagged
                    // "0".
                    return
                }
                AnkoInternals.internalStartActivity(this@SportsMainActivity, CreateActivity::class.java, arrayOf("simpleUser" to charts))
            }
        }
    }

    /**
     * Chart tab selector, set to 1 by the friend tab and 0 by the all tab; sent as "action" to
     * ChartsActivity.
     */
    internal var mode = 1

    fun onClick(view: View) {
        when (view.id) {
            R.id.txt_friend_charts -> {
                mode = 1
                if (mode == Const.MAIN_FRIEND_CHARTS) {
                    return
                }
                // Highlights the friend tab, dims the other, then asks the presenter for friend
                // charts.
                tvFriendCharts.setTextColor(getColors(this, R.color.all_color))
                tvAllCharts.setTextColor(getColors(this, R.color.friend_color))
                sportMainPresenter.charts(Const.MAIN_FRIEND_CHARTS)
            }
            R.id.txt_all_charts -> {
                mode = 0
                if (mode == Const.MAIN_ALL_CHARTS) {
                    return
                }
                tvFriendCharts.setTextColor(getColors(this, R.color.friend_color))
                tvAllCharts.setTextColor(getColors(this, R.color.all_color))
                sportMainPresenter.charts(Const.MAIN_ALL_CHARTS)
            }
            R.id.txt_challenge -> AnkoInternals.internalStartActivity(this, ChallengeActivity::class.java, arrayOf())
            R.id.txt_much -> AnkoInternals.internalStartActivity(this, CreateActivity::class.java, arrayOf("isSimple" to false))
            R.id.txt_simple -> AnkoInternals.internalStartActivity(this, CreateActivity::class.java, arrayOf())
            // Forwards the last selected tab value so the full chart screen gets the same choice.
            R.id.tv_more_charts -> AnkoInternals.internalStartActivity(this, ChartsActivity::class.java, arrayOf("action" to mode))
            else -> {
            }
        }
    }


    /**
     * Called after a request finishes; closes the loading dialog and ends the pull-up spinner so
     * another load-more gesture can start.
     */
    override fun onComplete() {
        dismissDialog()
        mRecChallenge.onRefreshComplete()
    }

    override fun onChartList(charts: List<Charts>) {
        // Replaces the chart rows rather than appending, so switching tabs does not mix the two
        // sets.
        mCharts.clear()
        mCharts.addAll(charts)
        mChartsAdapter.notifyDataSetChanged()
    }

    override fun onChallengeList(challenges: List<CarryOut>) {
        // Appends the page and keeps earlier pages, which makes mChallenge.size the next offset.
        mChallenge.addAll(challenges)
        mChallengeAdapter.notifyDataSetChanged()
    }

    override fun onEmpty() {
        toast( "没有进行中的挑战")
    }

    override fun noMore() {
        toast( "没有更多挑战")
    }

    override fun addMoreFriend() {
        ActionSheetDialog(this).builder()
                .setTitle("您的好友太少了,赶快去添加好友一起玩运动圈吧~")
                .addSheetItem("添加", ActionSheetDialog.SheetItemColor.Blue, object : ActionSheetDialog.OnSheetItemClickListener {
                    override fun onClick(i: Int) {
                        AnkoInternals.internalStartActivity(this@SportsMainActivity, AddFriendActivity::class.java, arrayOf())
                    }
                })
                .addSheetItem("不再提醒", ActionSheetDialog.SheetItemColor.Blue, object : ActionSheetDialog.OnSheetItemClickListener {
                    override fun onClick(i: Int) {
                        // Clears the shared Property.friendNotify flag; the other sheet item opens
                        // AddFriendActivity instead.
                        Property.friendNotify = false
                    }
                }).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Empties both backing lists when the activity is destroyed.
        mChallenge.clear()
        mCharts.clear()
    }
}
