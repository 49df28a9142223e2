/*
 * Binds Challenge users into ChartsAdapter's item_charts layout and ViewHolder through the
 * project's generic BaseAdapter, sharing the OnChallengeListener interface. Rows show the order
 * number, nickname, step count and avatar, plus a challenge button that is hidden for the
 * logged-in user.
 */
package com.branora.bfydapp.ui.sports.adapter

import android.view.View
import android.view.ViewGroup

import com.branora.bfydapp.R
import com.branora.bfydapp.ui.sports.bean.Challenge
import com.branora.comm.BaseAdapter
import com.branora.util.App
import com.branora.util.ImageUtil
import com.branora.util.ViewUtil

class CombatGainsAdapter(internal var users: MutableList<Challenge>) : BaseAdapter<ChartsAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return users.size
    }
    internal var onChallengeListener: ChartsAdapter.OnChallengeListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChartsAdapter.ViewHolder {
        return ChartsAdapter.ViewHolder(ViewUtil.inflate(R.layout.item_charts, parent, false))
    }

    override fun onBindViewHolder(viewHolder: ChartsAdapter.ViewHolder, position: Int) {
        val data = users[position]

        viewHolder.txtOrder.text = data.linkNum
        // Unlike ChartsAdapter, there is no frienddesc fallback, and fnickname is assigned as it
        // is.
        viewHolder.txtName.text = data.fnickname
        viewHolder.txtStepNumber.text = "${data.getStepNumber()}步"
        ImageUtil.load(data.fpic,viewHolder.imgIcon,R.drawable.ico_mrtx)
        if(App.loginUser.fid == data.fuid){
            viewHolder.imgChallenge.visibility= View.GONE
        }else {
            viewHolder.imgChallenge.visibility = View.VISIBLE
            // The click reports the position captured at bind time. With no listener set, the tap
            // is ignored.
            viewHolder.imgChallenge.setOnClickListener {
                onChallengeListener?.onChallenge(position)
            }
        }
    }

}
