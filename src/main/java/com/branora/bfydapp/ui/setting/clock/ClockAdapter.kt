/*
 * Feeds the shared clock list to a ListView, inflating and binding a new row on each getView call.
 * Each row shows the time, the weekday text from ClockUtil.day and a switch that is on when the
 * parsed state is 0. Flipping the switch reports the row position and new state to the one
 * registered OnStateChangeListener.
 */
package com.branora.bfydapp.ui.setting.clock

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.branora.bfydapp.R
import com.branora.comm.view.SwitchButton
import com.branora.util.ClockUtil

import kotterknife.bindView

class ClockAdapter(internal var mClocks: MutableList<Clock>) : BaseAdapter() {

    /**
     * Stays null until setOnStateChangeListener is called; switch changes before then are dropped
     * by the safe call.
     */
    internal var onStateChangeListener: ClockAdapter.OnStateChangeListener? = null

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder = onCreateViewHolder(parent, position)
        onBindViewHolder(holder, position)
        return holder.itemView
    }

    override fun getItem(position: Int): Any {
        return mClocks[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are positions, so a clock's id changes when an earlier row is removed.
        return position.toLong()
    }

    override fun getCount(): Int {
        return itemCount
    }

    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClockAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_clock, parent, false))
    }

    fun onBindViewHolder(holder: ClockAdapter.ViewHolder, position: Int) {
        var alarm = mClocks[position]
        holder.mTime.text = alarm.factime
        holder.mWeek.text = ClockUtil.day(alarm.fxq)
        holder.mState.isOn = alarm.getFstates() == 0
        // The listener captures position at bind time; because every getView binds a new row, it
        // matches the list as last drawn.
        holder.mState.setOnSwitchStateChangeListener { state ->
           onStateChangeListener?.let { it.onChange(position, state) }
        }

    }

    val itemCount: Int
        get() = mClocks.size

    fun setOnStateChangeListener(onStateChangeListener: OnStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener
    }

    interface OnStateChangeListener {
        fun onChange(position: Int, state: Boolean)
    }

    /**
     * itemView comes from RecyclerView.ViewHolder; bindView finds each view lazily the first time
     * its property is read.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mTime by bindView<TextView>(R.id.tv_time)
        val mWeek by bindView<TextView>(R.id.tv_week)
        val mState by bindView<SwitchButton>(R.id.sb_state)
    }

}
