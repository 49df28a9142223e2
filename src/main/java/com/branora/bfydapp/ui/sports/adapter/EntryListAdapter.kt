/*
 * Binds a list of Charts entries into RecyclerView rows that show each person's picture, nickname
 * and average step count, plus a state button. onBindViewHolder fills the row, wires the button to
 * the listener given through setOnImageListener, then calls ViewHolder.setAddRoll to restyle the
 * button from isJoin(). The button's clickability depends on that order, because the joined style
 * removes the listener that was just attached.
 */
package com.branora.bfydapp.ui.sports.adapter

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.branora.bfydapp.R
import com.branora.bfydapp.ui.sports.bean.Charts
import com.branora.comm.BaseAdapter
import com.branora.comm.util.NumberUtil
import com.branora.comm.view.RoundImageView
import com.branora.util.ImageUtil
import com.branora.util.ViewUtil

import kotterknife.bindView

class EntryListAdapter(private val mUsers:List<Charts>) : BaseAdapter<EntryListAdapter.ViewHolder>() {

    /**
     * Stays null until setOnImageListener is called; while it is null, taps on the state button do
     * nothing because of the safe call below.
     */
    private var onImageListener: BaseAdapter.OnItemClickListener<EntryListAdapter.ViewHolder>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = ViewUtil.inflate(R.layout.item_msg_friend, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val charts = mUsers[position]
        holder.title.text = charts.fnickname
        holder.detail.text = String.format("日均(%d步)", NumberUtil.toInt(charts.fstepsNumber))
        ImageUtil.load(charts.fpic, holder.icon, R.drawable.ico_mrtx)

        // The listener is attached on every bind, so a recycled row that was styled as joined gets
        // its click back; it reports the position this row was bound at.
        holder.state.setOnClickListener { v ->
            onImageListener?.onItemClick(position, holder)
        }

        // This must run after the listener above, because for joined entries setBtn clears it and
        // leaves the button inert.
        holder.setAddRoll(charts.isJoin())
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val icon: RoundImageView by bindView(R.id.item_icon)
        val title: TextView by bindView(R.id.item_title)
        val detail: TextView by bindView(R.id.item_detail)
        val state: TextView by bindView(R.id.item_state)

        // Shows the greyed, non-clickable doneText when set, otherwise the clickable actionText
        private fun setBtn(isAdded: Boolean, doneText: String, actionText: String) {

            if (isAdded) {
                state.text = doneText
                state.setTextColor(Color.parseColor("#ffcccccc"))
                state.setBackgroundColor(0)
                state.setOnClickListener(null)
            } else {
                state.text = actionText
                state.setTextColor(Color.parseColor("#ffffffff"))
                state.setBackgroundResource(R.drawable.btn_login_selector)
            }
        }

        fun setAddRoll(isNotify: Boolean) {
            setBtn(isNotify, "已参加", "提醒他")
        }
    }

    override fun getItemCount(): Int {
        return mUsers.size
    }

    fun setOnImageListener(onImageListener: BaseAdapter.OnItemClickListener<EntryListAdapter.ViewHolder>) {
        this.onImageListener = onImageListener
    }

}
