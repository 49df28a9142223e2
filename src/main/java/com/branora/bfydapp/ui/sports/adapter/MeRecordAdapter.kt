/*
 * Feeds a list of Record rows into a ListView-style android.widget.BaseAdapter while reusing the
 * RecyclerView.ViewHolder pattern for view lookup. getView creates a fresh holder through
 * onCreateViewHolder and fills it through onBindViewHolder; subclasses may override that binding,
 * since both the class and the method are open.
 */
package com.branora.bfydapp.ui.sports.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.branora.bfydapp.R
import com.branora.bfydapp.ui.sports.bean.Record
import com.branora.comm.util.DateUtil
import com.branora.util.CommUnit
import com.branora.util.ViewUtil

import kotterknife.bindView

open class MeRecordAdapter(internal val mObjects: List<Record>) : BaseAdapter() {
    override fun getItem(position: Int): Any {
        return mObjects[position]
    }

    override fun getItemId(position: Int): Long {
        // The position doubles as the id, so ids follow list order rather than identifying a
        // record.
        return position.toLong()
    }

    override fun getCount(): Int {
        return itemCount
    }

    /**
     * convertView is never reused: each call inflates and binds a new row and returns the holder's
     * itemView.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder = onCreateViewHolder(parent, 0)
        onBindViewHolder(holder, position)
        return holder.itemView
    }

    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ViewUtil.inflate(R.layout.item_record, parent, false))
    }


    open fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val record = mObjects[position]
        holder.mTvChallenge.text = CommUnit.defaultValue(record.ftname, record.ftnickname)
        // Only the exact string "1" counts as a win; any other value, including null, shows a
        // loss.
        holder.mTvMeSource.text = if ("1" == record.frank) "胜" else "败"
        holder.mTvTime.text = DateUtil.dateFormat("yyyy/MM/dd", record.fightDate, "yyyy-MM-dd")
    }

    val itemCount: Int
        get() = mObjects.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val mTvTime: TextView by bindView(R.id.tv_time)
        val mTvMeSource: TextView by bindView(R.id.tv_me_source)
        val mTvChallenge: TextView by bindView(R.id.tv_challenge)
    }
}
