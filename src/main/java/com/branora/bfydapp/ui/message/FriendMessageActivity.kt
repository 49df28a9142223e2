/*
 * Lists friend requests and challenges with paged loading and lets the user accept them from each
 * row. The adapter reports a tap by row position. The activity then sends an accept-friend or
 * accept-challenge request through the notify presenter, which answers with that same position.
 * send then marks the message as handled, so the row redraws in its finished state.
 */
package com.branora.bfydapp.ui.message

import android.os.Bundle
import android.widget.ListView
import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.present.MessagePresenter
import com.branora.bfydapp.present.MessageView
import com.branora.bfydapp.present.NotifyPresenter
import com.branora.bfydapp.present.NotifyView
import com.branora.util.App
import com.handmark.pulltorefresh.PullToRefreshBase

class FriendMessageActivity : MessagesActivity<FriendMessageAdapter>(), MessageView, NotifyView {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLoad("加载中...")
        messagePresenter.messageList(App.loginUser.fid, type, 0, Const.PAGE_SIZE)
    }

    override fun initView() {
        super.initView()
        listView.mode = PullToRefreshBase.Mode.PULL_FROM_END
        listView.setOnRefreshListener(object : PullToRefreshBase.OnLoadMoreListener<ListView>() {
            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>?) {
                // The offset is the count already loaded, so each pull fetches the page after the
                // last message shown.
                messagePresenter.messageList(App.loginUser.fid, type, messages.size, Const.PAGE_SIZE)

            }

        })
    }

    override fun message(array: List<Message>) {
        messages.addAll(array)
        adapter?.notifyDataSetChanged()
    }

    override fun complete() {
        listView.onRefreshComplete()
    }

    override fun noMore() {
        toast("没有更多")
    }

    val messagePresenter by lazy { MessagePresenter(this) }
    val notifyPresenter by lazy { NotifyPresenter(this) }

    override fun setAdapter() {
        adapter = FriendMessageAdapter(messages)
        // Set right after the adapter is created, because rows forward taps only while this
        // listener is non-null.
        adapter!!.onItemChangeListener = object : FriendMessageAdapter.OnItemChangeListener {
            override fun onChange(position: Int, add: Boolean, viewHolder: FriendMessageAdapter.ViewHolder) {
                val message = messages.get(position)
                if (add) {
                    // The last argument is a text that names both users as new friends.
                    notifyPresenter.agreeFriend(App.loginUser.fid, position, message, "${App.loginUser.fnickname}和${message.fcuidname}成为了好友")
                } else {
                    notifyPresenter.agreeChallenge(message.fid, position)
                }
            }

        }
        listView.adapter = adapter
    }

    override fun agreeFriend(position: Int) {
        send(position)
    }

    override fun agreeChallenge(position: Int) {
        send(position)
    }

    fun send(position: Int) {
        val message = messages.get(position)
        // "0" is not 1, so the adapter's checks give this row the finished button and drop its
        // click listener. messages is the adapter's own list, so setting the item and notifying
        // redraws the row.
        message.fstate = "0"
        messages.set(position, message)
        adapter?.notifyDataSetChanged()
    }

}
