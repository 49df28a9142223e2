/*
 * Shows a paged list of the logged-in user's past challenges, with ChallengePresenter fetching the
 * data and calling back through the ArrayView methods. onCreate shows a loading dialog and asks
 * for the first page at offset 0. Pulling up from the end of the list asks for the next page,
 * using the current list size as the offset. onList appends each page, and onComplete ends the
 * pull animation and closes the dialog.
 */
package com.branora.bfydapp.ui.sports

import android.os.Bundle
import android.widget.ListView
import com.branora.bfydapp.R
import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.present.ArrayView
import com.branora.bfydapp.present.ChallengePresenter
import com.branora.bfydapp.ui.sports.adapter.ChallengeAdapter
import com.branora.bfydapp.ui.sports.bean.CarryOut
import com.branora.comm.BaseActivity
import com.branora.util.AnkoInternals
import com.branora.util.App
import com.handmark.pulltorefresh.PullToRefreshBase
import com.handmark.pulltorefresh.PullToRefreshListView
import kotterknife.bindView
import kotlin.properties.Delegates

class ChallengeActivity : BaseActivity(), ArrayView<CarryOut> {
    override val layout = R.layout.activity_history

    internal val mRecChallenge: PullToRefreshListView by bindView(R.id.rec_challenge)
    /**
     * Assigned in initView. Delegates.notNull has no initial value, so reading it earlier throws.
     */
    internal var mAdapter: ChallengeAdapter by Delegates.notNull()
    /**
     * Rows are only ever appended here, so its size doubles as the paging offset.
     */
    internal val mChallenges: MutableList<CarryOut> = ArrayList()

    val challengePresenter: ChallengePresenter by lazy {
        ChallengePresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLoad("加载中...")
        challengePresenter.challenge(Const.HISTORY_CHALLENGE, App.loginUser.fid, 0)
    }

    override fun onList(challenge: List<CarryOut>) {
        // Pages are appended rather than replacing earlier ones, then the adapter is told to
        // redraw.
        mChallenges.addAll(challenge)
        mAdapter.notifyDataSetChanged()
    }

    override fun noMore() {
        toast("没有更多")
    }

    override fun onEmpty() {
        toast("没有数据")
    }

    override fun onComplete() {
        mRecChallenge.onRefreshComplete()
        dismissDialog()
    }

    override fun initView() {
        toolbar!!.setBack()
        toolbar!!.setTitleText("历史挑战")
        toolbar!!.rightText().text = "战绩"
        toolbar!!.right().setOnClickListener {
            AnkoInternals.internalStartActivity(this@ChallengeActivity, MyRecordActivity::class.java, arrayOf())
        }

        mAdapter = ChallengeAdapter(mChallenges, true)
        mRecChallenge.setAdapter(mAdapter)
        mRecChallenge.setEmptyView(findViewById(R.id.tv_empty))
        // Only pull-from-end is enabled, so the list can load more but never refreshes from the
        // top.
        mRecChallenge.mode = PullToRefreshBase.Mode.PULL_FROM_END
        // Pulling up loads the next page, offset by the items already shown
        mRecChallenge.setOnRefreshListener(object : PullToRefreshBase.OnLoadMoreListener<ListView>() {
            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>?) {
                challengePresenter.challenge(Const.HISTORY_CHALLENGE, App.loginUser.fid, mChallenges.size)
            }
        })


    }

    override fun initListener() {
        mRecChallenge.setOnItemClickListener { parent, view, position, id ->
            val out = mChallenges.get(position - 1)
            // An ftype of 1 opens ChallengeDetailActivity, and any other value opens
            // MuchChallengeDetailActivity; both receive the item's fid.
            if (out.getFtype() == 1)
                AnkoInternals.internalStartActivity(this@ChallengeActivity, ChallengeDetailActivity::class.java, arrayOf("fid" to out.fid))
            else
                AnkoInternals.internalStartActivity(this@ChallengeActivity, MuchChallengeDetailActivity::class.java, arrayOf("fid" to out.fid))
        }
    }
}
