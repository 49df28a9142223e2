/*
 * Rebinds MeRecordAdapter's rows from the opponent's side and passes fightDate through DateUtil
 * for the time column.
 */
package com.branora.bfydapp.ui.sports.adapter

import com.branora.bfydapp.ui.sports.bean.Record
import com.branora.comm.util.DateUtil

class AdversaryRecordAdapter(mObjects: MutableList<Record>) : MeRecordAdapter(mObjects) {
    override fun onBindViewHolder(holder: MeRecordAdapter.ViewHolder, position: Int) {
        val record = mObjects[position]
        holder.mTvMeSource.text = record.ftnickname
        // When frank is "1" the challenge column shows fnickname. Any other value, including null,
        // shows ftnickname again.
        holder.mTvChallenge.text = if ("1" == record.frank) record.fnickname else record.ftnickname
        holder.mTvTime.text = DateUtil.dateFormat("yyyy/MM/dd", record.fightDate, "yyyy-MM-dd")
    }
}
