/*
 * Fills a ListView with Charts entries, building each row through its own onCreateViewHolder and
 * onBindViewHolder pair called from getView. Each row shows the order number from linkNum, a step
 * count with the 步 suffix, an avatar and a name. It also has a challenge button that is hidden on
 * the logged-in user's own row and otherwise reports its position to onChallengeListener.
 * CombatGainsAdapter reuses this ViewHolder and listener interface.
 */
package com.branora.bfydapp.ui.sports.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.branora.bfydapp.R
import com.branora.bfydapp.ui.sports.bean.Charts
import com.branora.comm.view.RoundImageView
import com.branora.util.App
import com.branora.util.ImageUtil
import com.branora.util.ViewUtil

import kotterknife.bindView

class ChartsAdapter(var mCharts: MutableList<Charts>) : BaseAdapter() {
    /**
     * convertView is ignored, so each call inflates and binds a fresh row.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder = onCreateViewHolder(parent, 0);
        onBindViewHolder(holder, position);
        return holder.itemView
    }

    override fun getItem(position: Int): Any {
        return mCharts[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return getItemCount()
    }
    /**
     * Set by the host. While it is null, taps on the challenge button do nothing.
     */
    internal var onChallengeListener:OnChallengeListener? = null

   interface OnChallengeListener{
       fun onChallenge(position: Int)
   }

    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view = ViewUtil.inflate(parent.context,R.layout.item_charts,parent,false);
        return  ViewHolder(view);
    }

    fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mCharts[position]

        holder.txtOrder.text = data.linkNum
        holder.txtStepNumber.text = "${data.getStepNumber()}步"
        ImageUtil.load(data.fpic,holder.imgIcon,R.drawable.ico_mrtx)
        // Falls back from fnickname to frienddesc, then to an empty string, when the earlier
        // values are null.
        holder.txtName.text = data.fnickname?:data.frienddesc?:""
        if(App.loginUser.fid == data.fuid){
            holder.imgChallenge.visibility= View.GONE
        }else {
            holder.imgChallenge.visibility= View.VISIBLE
            // The lambda captures the position of this bind, which matches the row because rows
            // are rebuilt on every getView.
            holder.imgChallenge.setOnClickListener {
                onChallengeListener?.onChallenge(position)
            }
        }
    }

    fun getItemCount(): Int {
      return mCharts.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgChallenge: ImageView by bindView(R.id.img_challenge)
        val imgIcon: RoundImageView by bindView(R.id.img_icon)
        val txtName: TextView by bindView(R.id.txt_name)
        val txtOrder: TextView by bindView(R.id.txt_order)
        val txtStepNumber: TextView by bindView(R.id.txt_step_number)
    }

}
