package com.branora.bfydapp.ui.message

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.branora.bfydapp.R
import com.branora.comm.util.DateUtil
import com.branora.util.ViewUtil
import kotterknife.bindView

/**
 * Rows of the non-friend categories: title, text and time. The list is kept by reference.
 */
class MessageAdapter constructor(internal var mMessages: List<Message>) : BaseAdapter() {

    override fun getCount(): Int {
        return mMessages.size
    }

    override fun getItem(position: Int): Any {
        return mMessages.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val holder = ViewHolder(ViewUtil.inflate(R.layout.item_msg_friend, parent, false))
        val message = mMessages.get(position)
        holder.getTitle().text = message.ftitle
        holder.getDetail().text = message.fdesc
        holder.getState().text = DateUtil.dateFormat("MM-dd HH:mm", message.fctime)
        return holder.itemView
    }

    open class ViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {
        private val mTitle by bindView<TextView>(R.id.item_title)
        private val mDetail by bindView<TextView>(R.id.item_detail)
        private val mState by bindView<TextView>(R.id.item_state)

        fun getTitle(): TextView = mTitle

        fun getDetail(): TextView = mDetail

        fun getState(): TextView = mState
    }
}
