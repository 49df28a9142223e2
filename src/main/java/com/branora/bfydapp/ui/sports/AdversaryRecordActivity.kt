/*
 * Shows the challenge history between the logged-in user and the user given by the "tuid" extra.
 * onCreate asks RecordPresenter for the first page at offset 0. Pulling up from the list's end
 * asks for the next page, using the number of records already loaded as the offset. Each onList
 * call refreshes the header from the page's first record and appends the page to mRecords, which
 * the adapter reads directly. onComplete hides the dialog and the refresh indicator.
 */
package com.branora.bfydapp.ui.sports

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.branora.bfydapp.R
import com.branora.bfydapp.present.ArrayView
import com.branora.bfydapp.present.RecordPresenter
import com.branora.bfydapp.ui.sports.adapter.AdversaryRecordAdapter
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
import kotterknife.bindView
import kotlin.properties.Delegates

class AdversaryRecordActivity : BaseActivity(), ArrayView<Record> {

    override val layout = R.layout.activity_adversary_record

    val recMyMilitaryExploits by bindView<PullToRefreshListView>(R.id.rec_my_military_exploits)

    /**
     * Delegates.notNull throws IllegalStateException if this is read before initView assigns it.
     */
    internal var mRecordAdapter by Delegates.notNull<AdversaryRecordAdapter>()
    /**
     * The adapter receives this same list instance, so appending to it and calling
     * notifyDataSetChanged updates the view.
     */
    internal val mRecords = mutableListOf<Record>()

    val tvMeSource by bindView<TextView>(R.id.tv_me_source)
    val tvChallenge by bindView<TextView>(R.id.tv_challenge)
    val imgLeftIcon by bindView<RoundImageView>(R.id.img_left_icon)
    val tvLeftName by bindView<TextView>(R.id.txt_left_name)
    val imgRightIcon by bindView<RoundImageView>(R.id.img_right_icon)
    val tvRightName by bindView<TextView>(R.id.txt_right_name)
    val tvWinner by bindView<TextView>(R.id.txt_winner)
    val tvLose by bindView<TextView>(R.id.txt_lose)
    val tvTie by bindView<TextView>(R.id.txt_tie)
    val tvTime by bindView<TextView>(R.id.tv_time)
    /**
     * Read once, on first access, from the launching intent; it is null if the extra is absent.
     */
    val tuid by lazy { intent.getStringExtra("tuid") }

    val recordPresenter by lazy { RecordPresenter(this) }

    override fun initListener() {
        // Only pull-up loading at the end is enabled; there is no pull-down refresh.
        recMyMilitaryExploits.setMode(PullToRefreshBase.Mode.PULL_FROM_END)
        recMyMilitaryExploits.setOnRefreshListener(object:PullToRefreshBase.OnLoadMoreListener<ListView>(){
            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>?) {
                // The offset equals the rows already held; for example, after pages of 10 and 10
                // the next request passes 20.
                recordPresenter.militaryExploits(App.loginUser.fid,tuid,mRecords.size)
            }
        })
        recMyMilitaryExploits.setOnItemClickListener { _, _, position, _ ->
            // positions are shifted by one for the list header
            val record = mRecords[position - 1]
            AnkoInternals.internalStartActivity(this, ChallengeDetailActivity::class.java,
                    arrayOf<Pair<String, Any?>>("fid" to record.fsid, "isVisible" to true))
        }
    }

    override fun initView() {
        toolbar?.setBack()
        tvMeSource.text = "发起者"
        tvChallenge.text = "获胜者"
        mRecordAdapter = AdversaryRecordAdapter(mRecords)
        recMyMilitaryExploits.setAdapter(mRecordAdapter)
        // Shows zero counts until the first page arrives.
        setWinLoseTie(0, 0, 0)
        // The list shows tv_empty while the adapter holds no rows.
        recMyMilitaryExploits.setEmptyView(findViewById<View>(R.id.tv_empty))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recordPresenter.militaryExploits(App.loginUser.fid, tuid,0)
    }

    override fun onList(records: List<Record>) {
        // The header and totals come from the first record of each page, so each later page
        // overwrites them with its own first record.
        val record = records[0]
        tvTime.text = record.fightDate
        tvLeftName.text = record.fnickname
        tvRightName.text = record.ftnickname
        toolbar!!.setTitleText("与" + record.ftnickname + "战绩")
        ImageUtil.load(record.fpic, imgLeftIcon, R.drawable.ico_mrtx)
        ImageUtil.load(record.ftpic, imgRightIcon, R.drawable.ico_mrtx)
        setWinLoseTie(NumberUtil.toInt(record.winNum), NumberUtil.toInt(record.loseNum), NumberUtil.toInt(record.pingNum))
        // Pages are appended in load order, never replaced, so rows accumulate across pull-ups.
        mRecords.addAll(records)
        mRecordAdapter.notifyDataSetChanged()
    }

    override fun noMore() {
        toast("没有更多")
    }

    override fun onEmpty(){
        toast("没有数据")
    }

    override fun onComplete() {
        dismissDialog()
        // Stops the pull-up indicator so that another load can be triggered.
        recMyMilitaryExploits.onRefreshComplete()
    }

    /**
     * Builds number+unit and enlarges everything but the last character; for example, 12 and "胜"
     * give "12胜", with the span over indices 0–2, so the digits show at 30dp and the unit at
     * default size. This assumes the unit is a single character.
     */
    private fun getSpannable(number: Int, unit: String): Spannable {
        val s = "$number$unit"
        val spannableString = SpannableString(s)
        val sizeSpan = AbsoluteSizeSpan(dp(30f))
        spannableString.setSpan(sizeSpan, 0, s.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    /**
     * Each of the three counts is rendered with its own one-character unit through getSpannable.
     */
    private fun setWinLoseTie(winner: Int, lose: Int, tie: Int) {
        tvWinner.text = getSpannable(winner, "胜")
        tvLose.text = getSpannable(lose, "负")
        tvTie.text = getSpannable(tie, "平")
    }

}
