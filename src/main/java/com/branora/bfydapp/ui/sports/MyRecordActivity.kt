/*
 * Shows the logged-in user's match records. On creation it shows a loading dialog and asks the
 * presenter for the first page at offset 0. The presenter answers through the ArrayView callbacks
 * onList, noMore, onEmpty and onComplete. onList takes the win, lose and tie totals from a page's
 * first record and appends the whole page to mRecords, the list backing the adapter. Pulling up
 * from the end requests the next page, and tapping a row opens the challenge detail screen.
 */
package com.branora.bfydapp.ui.sports

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.widget.ListView
import android.widget.TextView

import com.branora.bfydapp.R
import com.branora.bfydapp.present.ArrayView
import com.branora.bfydapp.present.RecordPresenter
import com.branora.bfydapp.ui.sports.adapter.MeRecordAdapter
import com.branora.bfydapp.ui.sports.bean.Record
import com.branora.comm.BaseActivity
import com.branora.comm.util.NumberUtil
import com.branora.comm.view.RoundImageView
import com.branora.library.expand.dp
import com.branora.util.AnkoInternals
import com.branora.util.App
import com.branora.util.ImageUtil
import com.handmark.pulltorefresh.PullToRefreshBase
import com.handmark.pulltorefresh.PullToRefreshListView

import kotlin.properties.Delegates

import kotterknife.bindView

class MyRecordActivity : BaseActivity(), ArrayView<Record> {
    val recordPresenter by lazy {
        RecordPresenter(this)
    }
    val mRecMyMilitaryExploits: PullToRefreshListView by bindView(R.id.rec_my_military_exploits)
    internal var mRecordAdapter: MeRecordAdapter by Delegates.notNull()
    /**
     * The adapter holds this same list. Its size is the offset for the next page, so it is only
     * appended to and never cleared here.
     */
    internal val mRecords = mutableListOf<Record>()
    val mImgIcon: RoundImageView by bindView(R.id.img_icon)
    val mTxtWinner: TextView by bindView(R.id.txt_winner)
    val mTxtLose: TextView by bindView(R.id.txt_lose)
    override val layout: Int
            = R.layout.activity_my_record
    val mTxtTie: TextView by bindView(R.id.txt_tie)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLoad("加载中...")
        // The loading dialog shown above stays up until the presenter calls onComplete.
        recordPresenter.myMilitaryExploits(App.loginUser.fid, 0)
    }

    override fun initView() {
        toolbar!!.setBack()
        toolbar!!.setTitleText("我的战绩")
        mRecordAdapter = MeRecordAdapter(mRecords)
        mRecMyMilitaryExploits.setAdapter(mRecordAdapter)
        ImageUtil.load(App.loginUser.fpic, mImgIcon, R.drawable.ico_mrtx)
        // The counters show zero until the first page arrives.
        setWinLoseTie(0, 0, 0)
        mRecMyMilitaryExploits.setEmptyView(findViewById(R.id.tv_empty))
    }

    // Enlarges the number, leaving the trailing unit character at its normal size
    private fun getSpannable(number: Int, unit: String): Spannable{
        var str = number.toString() + unit
        val ss = SpannableString(str)
        // The span covers every character except the last, so only a one-character unit stays at
        // normal size. For example, 12 with "胜" gives "12胜", and the span over 0..2 enlarges "12".
        ss.setSpan(AbsoluteSizeSpan(dp(30f)), 0, str.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ss;
    }

    override fun onList(records: List<Record>) {
        // The totals are read from the first record of each page, so every later page overwrites
        // them with its own first record's values.
        var record = records[0]
        setWinLoseTie(NumberUtil.toInt(record.winNum), NumberUtil.toInt(record.loseNum), NumberUtil.toInt(record.pingNum))
        mRecords.addAll(records)
        mRecordAdapter.notifyDataSetChanged()
    }

    override fun noMore() {
        toast("没有更多")
    }

    override fun onEmpty() {
        toast("没有数据")
    }

    override fun onComplete() {
        dismissDialog()
        // This ends both the initial loading dialog and the pull-up spinner, whatever the result.
        mRecMyMilitaryExploits.onRefreshComplete()
    }
    private fun setWinLoseTie(winner: Int, lose: Int, tie: Int) {
        mTxtWinner.text = getSpannable(winner, "胜");
        mTxtLose.text = getSpannable(lose, "负");
        mTxtTie.text = getSpannable(tie, "平");
    }

    override fun initListener() {
        mRecMyMilitaryExploits.mode = PullToRefreshBase.Mode.PULL_FROM_END
        mRecMyMilitaryExploits.setOnRefreshListener(object : PullToRefreshBase.OnLoadMoreListener<ListView>() {
            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>?) {
                // The offset is the number of records already loaded, so after 10 records the next
                // request starts at 10.
                recordPresenter.myMilitaryExploits(App.loginUser.fid, mRecords.size)
            }
        })
        mRecMyMilitaryExploits.setOnItemClickListener { parent, view, position, id ->
            // position 0 is taken by the list's refresh header
            val record = mRecords[position-1]
            // The record's fsid is passed under the extra key "fid".
            AnkoInternals.internalStartActivity(this, ChallengeDetailActivity::class.java, arrayOf("fid" to record.fsid))
        }

    }
}
