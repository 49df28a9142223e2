/*
 * Abstract base screen that shows messages in a pull-to-refresh list. onCreate reads the "type"
 * extra and then calls setAdapter, so subclasses can rely on type. initView sets the back button
 * and takes the toolbar title from the "title" extra.
 */
package com.branora.bfydapp.ui.message

import android.os.Bundle
import android.widget.BaseAdapter

import com.branora.bfydapp.R
import com.branora.comm.BaseActivity
import com.handmark.pulltorefresh.PullToRefreshListView

import kotterknife.bindView

abstract class MessagesActivity<Adapter : BaseAdapter> : BaseActivity() {
    override val layout = R.layout.activity_messages
    var adapter: Adapter? = null
    var messages: MutableList<Message> = mutableListOf()
    val listView by bindView<PullToRefreshListView>(R.id.rec_messages)
    var type: String = ""

    /** Subclasses create and attach their adapter here, after [type] has been read from the intent. */
    protected abstract fun setAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The caller must supply a "type" extra. A missing one yields null, which this non-null
        // property rejects with an exception.
        type = intent.getStringExtra("type")
        setAdapter()
    }

    override fun initView() {
        toolbar!!.setBack()
        toolbar!!.setTitleText(intent.getStringExtra("title"))
    }
}
