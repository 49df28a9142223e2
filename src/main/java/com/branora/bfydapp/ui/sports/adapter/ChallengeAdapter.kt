/*
 * Feeds a ListView with CarryOut challenges but keeps RecyclerView-style onCreateViewHolder and
 * onBindViewHolder methods, which getView calls in that order before returning the holder's
 * itemView. Each row shows the title, the two side labels, avatars split from headPic and a
 * begin~end date range. Once isEnd is set, a win or draw icon also appears beside the side labels.
 */
package com.branora.bfydapp.ui.sports.adapter

import android.support.v4.app.ActivityCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.branora.bfydapp.R
import com.branora.bfydapp.ui.sports.bean.CarryOut
import com.branora.bfydapp.widget.MuchIconView
import com.branora.comm.util.DateUtil
import com.branora.util.ImageUtil
import com.branora.util.ViewUtil

import kotterknife.bindView

class ChallengeAdapter(var mChallenges: MutableList<CarryOut>, var isEnd:Boolean) : BaseAdapter(){

    /**
     * convertView is never reused, so every call inflates a new row and no holder is cached.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder = onCreateViewHolder(parent, 0);
        onBindViewHolder(holder, position);
        return holder.itemView
    }

    override fun getItem(position: Int): Any {
        return mChallenges[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return getItemCount()
    }

    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = ViewUtil.inflate(R.layout.item_carry_out, parent, false);
        return  ViewHolder(view)

    }

    fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var data = mChallenges[position]
        holder.mTxtTitle.text = data.ftitle
        holder.mTxtLeft.text = data.leftStr
        holder.mTxtRight.text = data.rightStr

        val headPic = data.headPic
        // headPic is semicolon-separated and trailing empty pieces are dropped, so "a;b;" gives
        // two URLs. Each URL fills the MuchIconView slot with the same index, and the slot shows
        // the default avatar first.
        val pics = headPic.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (i in pics.indices) {
            var img = holder.mImgIcons.getAt(i)
            img?.setImageResource(R.drawable.ico_mrtx)
            ImageUtil.load(pics[i],img,R.drawable.ico_mrtx)
        }
        // The third avatar slot is hidden when ftype is 1 and shown for any other type.
        holder.mImgIcons.getAt(2)?.visibility = if(data.getFtype()==1)View.GONE else View.VISIBLE
        if(data.getFtype()==2 && pics.size != 2 ){
            ImageUtil.load("",holder.mImgIcons.getAt(2),R.drawable.ico_mrtx)
        }

        // winType "0" puts the win icon on the left label and clears the right one. "1" does the
        // reverse, and "2" puts the draw icon on both. Any other value leaves the drawables
        // untouched.
        if(isEnd){
            if("0" == data.winType){
                holder.setImage(holder.mTxtLeft,R.drawable.ico_sheng)
                holder.setImage(holder.mTxtRight)
            }else if("1" == data.winType){
                holder.setImage(holder.mTxtRight,R.drawable.ico_sheng)
                holder.setImage(holder.mTxtLeft)
            }else if("2" == data.winType ){
                holder.setImage(holder.mTxtRight,R.drawable.ico_ping)
                holder.setImage(holder.mTxtLeft,R.drawable.ico_ping)
            }
        }

        holder.mTxtTime.text = DateUtil.dateFormat("MM-dd",data.fbegintime) + "~"+DateUtil.dateFormat("MM-dd",data.fendtime)
    }

    fun getItemCount(): Int {
      return mChallenges.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mImgIcons: MuchIconView by bindView(R.id.img_icons)
        val mTxtTitle: TextView by bindView(R.id.txt_title)
        val mTxtTime: TextView by bindView(R.id.txt_time)
        val mTxtLeft: TextView by bindView(R.id.txt_left)
        val mTxtRight: TextView by bindView(R.id.txt_right)
        /**
         * Sets or clears the drawable on the right edge of the TextView. The default -1 clears it,
         * which removes the icon from the losing side.
         */
        fun setImage(text:TextView,res:Int = -1){
            text.setCompoundDrawablesWithIntrinsicBounds(null,null,if(res == -1) null else ActivityCompat.getDrawable(itemView.context,res),null)
        }
    }

}
