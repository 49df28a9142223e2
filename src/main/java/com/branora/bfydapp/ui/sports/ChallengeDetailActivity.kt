/*
 * Shows a two-sided comparison for the challenge whose id arrives in the "fid" extra. onCreate
 * asks ChallengeDetailPresenter for the entries, and the presenter answers through
 * challengeDetail. That method treats the first entry as the left side and the last as the right,
 * fills both sides and the victory bar, and then fills the shared rows from the first entry.
 * Tapping the opponent row opens that person's record by tuid, unless the head-to-head text shows
 * no games.
 */
package com.branora.bfydapp.ui.sports

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.branora.bfydapp.R
import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.present.ChallengeDetailPresenter
import com.branora.bfydapp.present.ChallengeDetailView
import com.branora.bfydapp.ui.sports.bean.Challenge
import com.branora.bfydapp.widget.VictoryView
import com.branora.comm.BaseActivity
import com.branora.comm.util.NumberUtil
import com.branora.comm.view.ItemView
import com.branora.comm.view.RoundImageView
import com.branora.util.AnkoInternals
import com.branora.util.App
import com.branora.util.ImageUtil
import kotterknife.bindView

class ChallengeDetailActivity : BaseActivity(), ChallengeDetailView {

    private var fid: String? = null
    override val layout = R.layout.activity_simple_detail

    val mRStartTime: ItemView by bindView(R.id.r_start_time)
    val mREndTime: ItemView by bindView(R.id.r_end_time)
    val mRAddUpStep: ItemView by bindView(R.id.r_add_up_step)
    val mROpponent: ItemView by bindView(R.id.r_opponent)


    val mTxtRefreshTime: TextView by bindView(R.id.txt_refresh_time)
    val mImgLeftIcon: RoundImageView by bindView(R.id.img_left_icon)
    val mTxtLeftStep: TextView by bindView(R.id.txt_left_step)
    val mTxtLeftName: TextView by bindView(R.id.txt_left_name)
    val mImgRightIcon: RoundImageView by bindView(R.id.img_right_icon)
    val mTxtRightName: TextView by bindView(R.id.txt_right_name)
    val mTxtRightStep: TextView by bindView(R.id.txt_right_step)
    val victoryView: VictoryView by bindView(R.id.victory_reuslt)
    /**
     * The other participant's id, set by challengeDetail and null until the presenter replies.
     */
    internal var tuid: String? = null
    /**
     * Set by detail, and false until then.
     */
    internal var noHistory = false
    val challengePresenter: ChallengeDetailPresenter by lazy {
        ChallengeDetailPresenter(this)
    }

    internal var isEnd = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so the flag is already set if the base onCreate reaches
        // initView. A missing extra defaults to true, which gives the ended-state label.
        isEnd = intent.getBooleanExtra("isEnd", true)
        super.onCreate(savedInstanceState)

        fid = intent.getStringExtra("fid")
        // The !! throws if the activity was started without a "fid" extra.
        challengePresenter.challengeDetail(Const.SINGLE_CHALLENGE_DETAIL, fid!!)

        // The opponent's record is only opened when there is a shared history
        setViewClick(View.OnClickListener {
            if (!noHistory)
                AnkoInternals.internalStartActivity(this@ChallengeDetailActivity, AdversaryRecordActivity::class.java, arrayOf("tuid" to tuid))
        }, R.id.r_opponent)
    }


    override fun challengeDetail(challenges: List<Challenge>) {
        // first() and last() throw on an empty list. With a single entry, both sides show that
        // same entry.
        var first = challenges.first()
        var last = challenges.last()
        // Picks whichever participant is not the logged-in user. If the first entry's fuid equals
        // the user's fid, the opponent is the last entry; otherwise it is the first.
        tuid = if (first.fuid == App.loginUser.fid) last.fuid else first.fuid
        // Left value first, right value second, matching the order of the showSide calls.
        victoryView.refresh(first.getStepNumber().toFloat(), last.getStepNumber().toFloat())
        showSide(first, true)
        showSide(last, false)
        detail(first)
    }

    fun showSide(challenge: Challenge, isLeft: Boolean) {
        // A franktype of "2" switches the suffix from steps to days, so fstepsNumber "12" shows as
        // 12天 instead of 12步.
        val byDays = "2" == challenge.franktype
        if (isLeft) {
            mTxtLeftName.text = challenge.fnickname
            mTxtLeftStep.text = challenge.fstepsNumber + if (byDays) "天" else "步"
            ImageUtil.load(challenge.fpic, mImgLeftIcon, R.drawable.ico_mrtx)
        } else {
            mTxtRightName.text = challenge.fnickname
            mTxtRightStep.text = challenge.fstepsNumber + if (byDays) "天" else "步"
            ImageUtil.load(challenge.fpic, mImgRightIcon, R.drawable.ico_mrtx)
        }

    }

    fun detail(challenge: Challenge) {
        val byDays = "2" == challenge.franktype
        mTxtRefreshTime.text = "数据更新时间:" + challenge.futime
        mRStartTime.setDetailText(challenge.fbegintime)
        mREndTime.setDetailText(challenge.fendtime)
        // When the unit is days, flimit fills in the daily threshold, so "8000" gives 达标天数(8000步).
        // Otherwise the label reads 累计步数.
        mRAddUpStep.setDetailText(if (byDays) String.format("达标天数(%d步)", NumberUtil.toInt(challenge.flimit)) else "累计步数")
        mROpponent.setDetailText(challenge.fhis)
        // True only for the exact all-zero record string, which blocks the opponent-record tap.
        noHistory = "胜0负0平0" == challenge.fhis
    }

    override fun initView() {
        toolbar!!.setBack()
        toolbar!!.setTitleText("竞赛详情")
        victoryView.label = if (isEnd) "胜利" else "领先"
        // When the "isVisible" extra is true, the opponent row is hidden; it defaults to shown.
        if (intent.getBooleanExtra("isVisible", false)) {
            mROpponent.visibility = View.GONE
        }
    }


}
