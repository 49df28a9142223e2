/*
 * Binds a replaceable list of Charts friends into selectable RecyclerView rows with a picture,
 * nickname, average step count and a radio button. On each bind, the row's checked state is copied
 * from the friend's isAdd. Row taps go to the inherited onItemClickListener together with the
 * position and holder.
 */
package com.branora.bfydapp.ui.sports.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import com.branora.bfydapp.R
import com.branora.bfydapp.ui.sports.bean.Charts
import com.branora.comm.BaseAdapter
import com.branora.comm.util.NumberUtil
import com.branora.comm.view.MarqueeTextView
import com.branora.comm.view.RoundImageView
import com.branora.util.ImageUtil
import com.branora.util.ViewUtil

import kotterknife.bindView

class SelectFriendAdapter(internal var mFriends: List<Charts>) : BaseAdapter<SelectFriendAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = ViewUtil.inflate(parent.context, R.layout.item_people, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val charts = mFriends[position]
        holder.mMessageTitle.text = charts.fnickname
      holder.mMessageDetail.text =  String.format("日均%d步",NumberUtil.toInt(charts.fstepsNumber, 0))
        // fpic must be non-null here; otherwise the !! throws a NullPointerException.
        ImageUtil.load(charts.fpic!!, holder.mMessageIcon, R.drawable.ico_mrtx)
        // The state is reset from the model on every bind, so a recycled row never keeps another
        // friend's check.
        holder.isSelect = charts.isAdd

        // The listener is checked at bind time. A listener registered later reaches only rows
        // bound afterwards, and a row bound with no listener keeps any click handler set on its
        // view earlier.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener { v -> onItemClickListener!!.onItemClick(position, holder) }
        }

    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val mMessageIcon: RoundImageView by bindView(R.id.message_icon)
        val mMessageTitle: TextView by bindView(R.id.message_title)
        val mMessageDetail: MarqueeTextView by bindView(R.id.message_detail)
        val mMessageArrow: RadioButton by bindView(R.id.message_arrow)

        /**
         * Selection lives in the radio button itself, so reading isSelect returns what the view
         * currently shows, not the model's isAdd.
         */
        var isSelect: Boolean
            get() = mMessageArrow.isChecked
            set(isSelect) {
                mMessageArrow.isChecked = isSelect
            }

    }

    override fun getItemCount(): Int {
        return mFriends.size
    }

}
