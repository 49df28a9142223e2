/*
 * Lists alarms in an adapter-backed view, each row showing the time, the notify type with its
 * cycle, and an on/off switch. getView builds a row with onCreateViewHolder and fills it with
 * onBindViewHolder, so every call inflates a fresh row from item_clock. Switch toggles go, with
 * the row position, to the optional listener set through setOnStateChangeListener.
 */
package com.branora.bfydapp.ui.xinyi.alarm

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.branora.bfydapp.R
import com.branora.comm.view.SwitchButton

import kotterknife.bindView

class AlarmAdapter(internal var mClocks: List<Alarm>) : BaseAdapter() {
    override fun getItem(position: Int): Any {
        return mClocks[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return getItemCount()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var holder = onCreateViewHolder(parent,0)
        onBindViewHolder(holder,position)
        return holder.itemView
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mTime:TextView by bindView(R.id.tv_time)
        val mWeek:TextView by bindView(R.id.tv_week)
        val mState:SwitchButton by bindView(R.id.sb_state)
    }

    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_clock, parent, false)
        return ViewHolder(view)
    }

    fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val clock = mClocks[position]
        holder.mTime.text = "${clock.fhour}:${clock.fmin}"
        // ftype must be non-null here, or the !! throws a NullPointerException while the row is
        // built.
        holder.mWeek.text = "${AlarmUtil.notifyType(clock.ftype!!)}  ${AlarmUtil.chinese(clock.fcycle)}"
        // Only a state of exactly 1 shows the switch on; 0 or any other value shows it off.
        holder.mState.setOn(clock.state == 1)
        holder.mState.setOnSwitchStateChangeListener {
            // The position is fixed when the row is bound; with no listener set, a toggle only
            // moves the switch.
            onStateChangeListener?.onChange(position, it)
        }
    }

    fun getItemCount(): Int {
        return mClocks.size
    }

    internal var onStateChangeListener: OnStateChangeListener? = null

    fun setOnStateChangeListener(onStateChangeListener: OnStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener
    }

    interface OnStateChangeListener {
        fun onChange(position: Int, state: Boolean)
    }
}
