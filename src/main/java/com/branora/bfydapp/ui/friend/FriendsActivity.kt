/*
 * Shows the logged-in user's friends as a list that pages in more rows when pulled up from the
 * bottom, and lets the user add, open or delete a friend. Requests go out through FriendPresenter,
 * and results come back through the FriendView callbacks in this class, which feed FriendsAdapter.
 * Taps on a row or its arrow open other screens, and a long press asks before deleting. While the
 * activity is registered on App.bus, AdapterEvent messages remove or replace a row by position.
 * The bus is joined in onCreate and left in onDestroy.
 */
package com.branora.bfydapp.ui.friend

import android.os.Bundle
import android.view.View
import android.widget.ListView

import com.branora.bfydapp.R
import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.dialog.AlertDialog
import com.branora.bfydapp.present.FriendPresenter
import com.branora.bfydapp.present.FriendView
import com.branora.bfydapp.ui.sports.bean.Charts
import com.branora.comm.BaseActivity
import com.branora.util.AdapterEvent
import com.branora.util.AnkoInternals
import com.branora.util.App
import com.handmark.pulltorefresh.PullToRefreshBase
import com.handmark.pulltorefresh.PullToRefreshListView
import com.squareup.otto.Subscribe

import kotterknife.bindView

/**
 * 一:显示我的朋友信息
 * 二:添加朋友
 * 三:更改朋友信息
 */
class FriendsActivity : BaseActivity(), FriendView {
    override val layout = R.layout.activity_fiend

    val mRecFriendsView by bindView<PullToRefreshListView>(R.id.rec_friends)
    val mFriendsAdapter by lazy { FriendsAdapter() }
    val friendPresent by lazy { FriendPresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first page starts at offset 0. Later pages use the adapter's row count as their
        // offset.
        friendPresent.friendList(App.loginUser.fid, 0, Const.PAGE_SIZE)
        // The loading indicator goes up right after the request is sent.
        showLoad("请求中...")
        App.bus.register(this)
        // Only sets up the list's paging behaviour and empty view. It does not fetch anything
        // itself.
        loadMore()
    }

    fun loadMore() {
        mRecFriendsView.mode = PullToRefreshBase.Mode.PULL_FROM_END
        mRecFriendsView.setEmptyView(findViewById(R.id.tv_empty))
        mRecFriendsView.setOnRefreshListener(object : PullToRefreshBase.OnLoadMoreListener<ListView>() {
            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>?) {
                // The offset is the number of rows already shown. For example, with 20 rows
                // loaded, the next request starts at 20.
                friendPresent.friendList(App.loginUser.fid, mFriendsAdapter.count, Const.PAGE_SIZE)
            }
        })
    }

    override fun onList(friends: List<Charts>) {
        // Pages are appended, so earlier rows stay in place and keep their positions.
        mFriendsAdapter.addAll(friends)
        mFriendsAdapter.notifyDataSetChanged()
    }

    /**
     * Runs after the presenter finishes a delete, using the same position that was passed to
     * update.
     */
    override fun delete(position: Int) {
        mFriendsAdapter.delete(position)
        toast("删除成功")
    }

    override fun onComplete() {
        // Ends the pull-up state so another pull can start a new request.
        mRecFriendsView.onRefreshComplete()
    }

    override fun noMore() {
        toast("没有更多数据")
    }

    override fun onEmpty() {
        toast("没有数据")
    }

    override fun initView() {
        toolbar!!.setBack()
        toolbar!!.setTitleText("我的亲友")
        toolbar!!.rightText().text = "添加亲友"
        // Opens AddFriendActivity with no extras.
        toolbar!!.right().setOnClickListener { AnkoInternals.internalStartActivity(this, AddFriendActivity::class.java, arrayOf()) }
        //设置适配器
        mRecFriendsView.setAdapter(mFriendsAdapter)
    }

    override fun initListener() {
        mRecFriendsView.setOnItemClickListener { parent, view, position, id ->

        }
        mFriendsAdapter.setOnImageListener(object : FriendsAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, viewHolder: FriendsAdapter.ViewHolder) {
                val friend = mFriendsAdapter.get(position)
                // The arrow image opens FriendRecActivity, passing the friend's feid and fname as
                // extras named feid and name.
                AnkoInternals.internalStartActivity(this@FriendsActivity, FriendRecActivity::class.java,
                        arrayOf(Pair("feid", friend.feid), Pair("name", friend.fname)))
            }
        })
        mFriendsAdapter.onItemClickListener = object : FriendsAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, viewHolder: FriendsAdapter.ViewHolder) {
                val friend = mFriendsAdapter.get(position)
                // Sends the row position and the whole friend as extras named position and
                // mFriend.
                AnkoInternals.internalStartActivity(this@FriendsActivity, FriendInfoActivity::class.java,
                        arrayOf(Pair("position", position), Pair("mFriend", friend)))
            }
        }

        mFriendsAdapter.onItemLongClickListener = object : FriendsAdapter.OnItemLongClickListener {
            override fun onItemClick(position: Int, viewHolder: FriendsAdapter.ViewHolder): Boolean {
                // The dialog captures this position, so the delete targets the row that was
                // long-pressed.
                var alertDialog = AlertDialog(this@FriendsActivity).builder().setMsg("你确定要删除亲友吗?")
                        .setPositiveButton("删除", View.OnClickListener {
                            friendPresent.update(position, FriendPresenter.DELETE, App.loginUser.fid, mFriendsAdapter.get(position))
                        })
                        .setNegativeButton("取消", null)
                alertDialog.show()
                // Returning true consumes the long press.
                return true
            }
        }
    }

    override fun onDestroy() {
        // Empties the adapter and leaves the bus before calling super.
        mFriendsAdapter.clear()
        App.bus.unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun friend(event: AdapterEvent<Charts>) {
        // Any event type other than ACTION_DELETE is treated as an update of the row at
        // event.position.
        if (event.type == AdapterEvent.ACTION_DELETE) {
            mFriendsAdapter.delete(event.position);
        } else {
            //  更新列表
            mFriendsAdapter.update(event.position, event.bean)
        }
    }
}
