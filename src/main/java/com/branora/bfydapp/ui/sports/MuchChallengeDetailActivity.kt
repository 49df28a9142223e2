/*
 * Shows the details of a multi-person challenge and its participants. onCreate asks
 * ChallengeDetailPresenter for Const.MUCH_CHALLENGE_DETAIL with the "fid" extra, and wires clicks
 * for the more-charts link and the participant-count row. The result arrives in challengeDetail,
 * which appends rows to mChallenges (the list CombatGainsAdapter shows) and fills the header
 * ItemViews from the first row. That row's fsid is kept for the two links, which open
 * EntryListChartsActivity or EntryListActivity. Tapping a participant opens CreateActivity for
 * friends, and for others offers to add them as a friend.
 */
package com.branora.bfydapp.ui.sports

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.branora.bfydapp.R
import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.dialog.AlertDialog
import com.branora.bfydapp.present.ChallengeDetailPresenter
import com.branora.bfydapp.present.ChallengeDetailView
import com.branora.bfydapp.ui.friend.AddFriendInfoActivity
import com.branora.bfydapp.ui.sports.adapter.ChartsAdapter
import com.branora.bfydapp.ui.sports.adapter.CombatGainsAdapter
import com.branora.bfydapp.ui.sports.bean.Challenge
import com.branora.bfydapp.ui.sports.bean.Charts
import com.branora.comm.BaseActivity
import com.branora.comm.util.NumberUtil
import com.branora.comm.view.ItemView
import com.branora.util.AnkoInternals
import com.branora.util.RecyclerViewHelp
import kotterknife.bindView
import kotlin.properties.Delegates

class MuchChallengeDetailActivity : BaseActivity(),ChallengeDetailView {
    override val layout: Int = R.layout.activity_much_deatil

    val fid by lazy {
        intent.getStringExtra("fid")
    }
    val challengePresenter by lazy { ChallengeDetailPresenter(this@MuchChallengeDetailActivity) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        challengePresenter.challengeDetail(Const.MUCH_CHALLENGE_DETAIL,fid)
        setViewClick(View.OnClickListener {
            view ->
            onClick(view)
        },R.id.tv_more_charts,R.id.r_competition_roll)
    }
    /**
     * Stays null until challengeDetail runs, so links tapped earlier start the next screen with a
     * null "fsid" extra.
     */
    private var fsid: String? = null

    override fun challengeDetail(challenges: List<Challenge>) {
        mChallenges.addAll(challenges)
        combatGainsAdapter.notifyDataSetChanged()
        // Header fields come from the first row only, so the list passed in must hold at least one
        // element.
        val challenge = challenges.get(0)
        fsid = challenge.fsid
        mRTitle.setDetailText(challenge.fcname)
        mRStartTime.setDetailText( challenge.fbegintime)
        mREndTime.setDetailText(challenge.fendtime)
        // Rank type "2" means days meeting a step limit: if flimit converts to 8000, the label
        // reads 达标天数(8000步). Any other type shows 累计步数.
        mChartsType.setDetailText( if ("2"== challenge.franktype) String.format("达标天数(%d步)", NumberUtil.toInt(challenge.flimit)) else "累计步数")
        mRDesc.setDetailText(challenge.fdesc)
        mRCompetitionRoll.setDetailText(String.format("共%s人",challenge.peopleCount))
    }

    override fun initView() {
        toolbar!!.setBack()
        toolbar!!.setTitleText("竞赛详情")
        combatGainsAdapter  = CombatGainsAdapter(mChallenges)
        mRecCharts.adapter = combatGainsAdapter
        RecyclerViewHelp.layoutManager(mRecCharts, 0, false, false)
    }

    override fun initListener() {
        combatGainsAdapter.onChallengeListener = object : ChartsAdapter.OnChallengeListener {
            override fun onChallenge(position: Int) {
                val challenge = mChallenges.get(position)
                // Copies the participant into a Charts so both branches pass the same type that
                // EntryListChartsActivity passes as "simpleUser".
                val charts = Charts()
                charts.fuid = challenge.fuid
                charts.fpic= challenge.fpic
                charts.fstepsNumber= challenge.fstepsNumber
                charts.fnickname= challenge.fnickname
                charts.fname= challenge.fname
                charts.isFriend = challenge.isFriend
                // Non-friends are offered to be added as a friend instead of being challenged
                if ("0" == charts.isFriend) {
                    // The add action sits on the negative button, while the positive 取消 button has
                    // a null listener.
                    AlertDialog(this@MuchChallengeDetailActivity).builder().setMsg("他还不是你的好友,是否添加为好友")
                            .setNegativeButton("添加", View.OnClickListener {
                                AnkoInternals.internalStartActivity(this@MuchChallengeDetailActivity,
                                        AddFriendInfoActivity::class.java, arrayOf("mFriend" to charts))

                            }).setPositiveButton("取消", null).show()
                } else {
                    AnkoInternals.internalStartActivity(this@MuchChallengeDetailActivity,
                            CreateActivity::class.java, arrayOf("simpleUser" to charts))
                }
            }
        }
    }
    internal val mChallenges: MutableList<Challenge> = ArrayList()
    /**
     * Delegates.notNull throws IllegalStateException if read before assignment, so initView must
     * set this before initListener or challengeDetail use it.
     */
    internal var combatGainsAdapter : CombatGainsAdapter by Delegates.notNull()
    val mTvRefreshTime: TextView by bindView(R.id.tv_refresh_time)
    val mRecCharts: RecyclerView by bindView(R.id.rec_charts)
    val mRTitle: ItemView by bindView(R.id.r_title)
    val mRStartTime: ItemView by bindView(R.id.r_start_time)
    val mREndTime: ItemView by bindView(R.id.r_end_time)
    val mChartsType: ItemView by bindView(R.id.charts_type)
    val mRDesc: ItemView by bindView(R.id.r_desc)
    val mRCompetitionRoll: ItemView by bindView(R.id.r_competition_roll)

    fun onClick(view: View) {
        when (view.id) {
            // The kept fsid becomes the "fsid" extra that EntryListChartsActivity sends to its
            // presenter in onCreate.
            R.id.tv_more_charts -> AnkoInternals.internalStartActivity(this, EntryListChartsActivity::class.java, arrayOf("fsid" to fsid))

            R.id.r_competition_roll -> AnkoInternals.internalStartActivity(this, EntryListActivity::class.java, arrayOf("fsid" to fsid))

        }

    }
}
