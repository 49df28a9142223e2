/*
 * Shows one category of messages in a list that loads more when pulled up from the bottom.
 * onCreate asks the presenter for the first page at offset 0, and each later pull asks for the
 * page that starts at the current list size. The presenter answers through message, complete and
 * noMore, and message also clears the unread counter for the current type.
 */
package com.branora.bfydapp.ui.message

import android.os.Bundle
import android.widget.ListView
import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.model.Property
import com.branora.bfydapp.present.MessagePresenter
import com.branora.bfydapp.present.MessageView
import com.branora.util.App
import com.handmark.pulltorefresh.PullToRefreshBase

class CommMessageActivity : MessagesActivity<MessageAdapter>(), MessageView {

    /**
     * Lazy, so the presenter is built on its first use in onCreate, with this activity as its
     * view.
     */
    val messagePresenter by lazy { MessagePresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        messagePresenter.messageList(App.loginUser.fid, type, 0, Const.PAGE_SIZE)
    }

    override fun initView() {
        super.initView()
        showDialog("请求中...")
        loadMore()
    }

    override fun message(array: List<Message>) {
        when (type) {
            // Zeroes the unread count that matches type even when the page is empty, and any other
            // type clears the system count.
            MessagePresenter.BALANCE -> Property.balanceCount = 0
            MessagePresenter.MOTION -> Property.motionCount = 0
            MessagePresenter.SLEEP -> Property.sleepCount = 0
            MessagePresenter.BATTERY -> Property.powerCount = 0
            else -> Property.systemCount = 0
        }
        messages.addAll(array)
        adapter?.notifyDataSetChanged()
    }

    override fun complete() {
        listView.onRefreshComplete()
    }

    override fun noMore() {
        toast("没有更多")
    }

    fun loadMore() {
        listView.mode = PullToRefreshBase.Mode.PULL_FROM_END
        listView.setOnRefreshListener(object : PullToRefreshBase.OnLoadMoreListener<ListView>() {
            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>?) {
                // The offset is the number of messages already loaded, so with 20 rows shown the
                // request starts at 20.
                messagePresenter.messageList(App.loginUser.fid, type, messages.size, Const.PAGE_SIZE)

            }

        })
    }

    override fun setAdapter() {
        adapter = MessageAdapter(messages)
        listView.adapter = adapter
    }

}
