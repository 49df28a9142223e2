/*
 * Adapts a list of messages to friend-request and challenge rows, each with an avatar, a title, a
 * detail line and an action button. getView inflates a new holder and binds it on every call.
 * Binding chooses the texts by message type and the button look by type and state. Button taps go
 * to OnItemChangeListener with the row position and whether the row is a friend add. The holder's
 * setBtn switches the button between an actionable look and a finished one.
 */
package com.branora.bfydapp.ui.message

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.branora.bfydapp.R
import com.branora.comm.util.DateUtil
import com.branora.comm.util.NumberUtil
import com.branora.comm.view.RoundImageView
import com.branora.util.ImageUtil
import com.branora.util.ViewUtil
import kotterknife.bindView

class FriendMessageAdapter constructor(internal var mMessages: List<Message>) : BaseAdapter() {
    internal var onItemChangeListener: OnItemChangeListener? = null

    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendMessageAdapter.ViewHolder {
        return FriendMessageAdapter.ViewHolder(ViewUtil.inflate(R.layout.item_msg_friend, parent, false))
    }

    fun onBindViewHolder(holder: FriendMessageAdapter.ViewHolder, position: Int) {
        val message = mMessages.get(position)
        ImageUtil.load(message.fpic, holder.icon, R.drawable.ico_mrtx)
        val type = NumberUtil.toInt(message.ftype)
        val state = NumberUtil.toInt(message.fstate)
        when (type) {
            1, 2 -> {
                holder.getTitle().setText(message.fcuidname)
                holder.getDetail().setText(message.fdesc)
                // The click listener is attached before the state check because the finished look
                // removes it again through setBtn.
                holder.getState().setOnClickListener { v ->
                    if (onItemChangeListener != null) {
                        onItemChangeListener!!.onChange(position, true, holder)
                    }
                }
                // Only a type 1 message with state 1 keeps the add button. Type 2, or any other
                // state, shows the finished text. After send sets the state to "0", a type 1 row
                // turns finished.
                if (state == 1 && type == 1) {
                    holder.setAdd(false)
                } else {
                    holder.setAdd(true)
                }
            }
            8, 9 -> {
                // Type 9 uses its own description as the title, while type 8 builds a title from
                // the sender's name. Both show the creation time as the detail.
                holder.getTitle().setText(if (type == 9) message.fdesc else "${message.fcuidname}向你发起PK")
                holder.getDetail().setText(DateUtil.dateFormat("MM-dd HH:mm", message.fctime))
                holder.getState().setOnClickListener { v ->
                    if (onItemChangeListener != null) {
                        onItemChangeListener!!.onChange(position, false, holder)
                    }
                }
                // Only type 9 with state 1 stays acceptable, and type 8 rows always show the
                // accepted look.
                if (type == 9 && state == 1) {
                    holder.setNotify(false)
                } else {
                    holder.setNotify(true)
                }
            }
        }
    }

    fun getItemCount(): Int {
        return mMessages.size
    }


    override fun getCount(): Int {
        return getItemCount()
    }

    override fun getItem(position: Int): Any {
        return mMessages.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        // The passed-in view is not reused, so every row is inflated and bound again.
        val viewHolder = onCreateViewHolder(parent, 0)
        onBindViewHolder(viewHolder, position)
        return viewHolder.itemView
    }


    interface OnItemChangeListener {
        fun onChange(position: Int, add: Boolean, viewHolder: FriendMessageAdapter.ViewHolder)
    }

    class ViewHolder constructor(view: View) : MessageAdapter.ViewHolder(view) {

        val icon by bindView<RoundImageView>(R.id.item_icon)


        /**
         * Passing true gives the finished look with no click handler. Passing false gives the
         * action text on the selector background.
         */
        fun setAdd(isAdd: Boolean) {
            setBtn(isAdd, "已添加", "添加")
        }

        private fun setBtn(done: Boolean, doneText: String, actionText: String) {
            if (done) {
                getState().text = doneText
                getState().setTextColor(Color.parseColor("#ffcccccc"))
                // Clearing the background and the click listener leaves a plain label that cannot
                // be tapped.
                getState().setBackgroundColor(0)
                getState().setOnClickListener(null)
            } else {
                getState().text = actionText
                getState().setTextColor(Color.parseColor("#ffffffff"))
                getState().setBackgroundResource(R.drawable.btn_login_selector)

            }
        }

        fun setNotify(isNotify: Boolean) {
            setBtn(isNotify, "已接受", "接受")
        }

        fun setAddRoll(isNotify: Boolean) {
            setBtn(isNotify, "已参加", "提醒他")
        }

    }
}
