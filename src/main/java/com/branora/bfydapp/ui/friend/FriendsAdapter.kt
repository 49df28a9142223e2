/*
 * Backs the friends ListView with an in-memory list of Charts. Rows use a RecyclerView.ViewHolder
 * only to hold their looked-up views. Each getView call inflates a new row and binds text, the
 * arrow icon, the avatar and three optional listeners to that row's position. The mutating methods
 * change the list and then call notifyDataSetChanged so the list redraws.
 */
package com.branora.bfydapp.ui.friend

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.branora.bfydapp.R
import com.branora.bfydapp.ui.sports.bean.Charts
import com.branora.comm.view.MarqueeTextView
import com.branora.util.CircleTransform
import com.branora.util.ImageUtil
import com.branora.util.ViewUtil

import kotterknife.bindView

class FriendsAdapter : BaseAdapter() {
    /**
     * Every position the adapter accepts or reports is an index into this list.
     */
    internal val mFriends: MutableList<Charts> by lazy { ArrayList<Charts>() }
    override fun getItem(position: Int): Any {
        return mFriends.get(position)
    }

    override fun getItemId(position: Int): Long {
        // The id is just the position, so ids shift when an earlier row is deleted.
        return position.toLong()
    }

    override fun getCount(): Int {
        return getItemCount()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // convertView is not reused, so every call inflates and binds a new row.
        val viewHolder = onCreateViewHolder(parent, 0)
        onBindViewHolder(viewHolder, position);
        return viewHolder.itemView
    }

    internal var onItemClickListener: OnItemClickListener? = null
    internal var onItemLongClickListener: OnItemLongClickListener? = null
    internal var onImageListener: OnItemClickListener? = null

    fun get(position: Int): Charts {
        return mFriends.get(position)
    }

    fun update(position: Int, charts: Charts) {
        // Replaces the row in place. The position must be within the list, or set throws.
        mFriends.set(position, charts)
        this.notifyDataSetChanged()
    }

    fun addAll(friends: List<Charts>) {
        this.mFriends.addAll(friends)
        this.notifyDataSetChanged()
    }

    fun delete(position: Int) {
        mFriends.removeAt(position)
        this.notifyDataSetChanged()
    }

    fun clear() {
        mFriends.clear()
        this.notifyDataSetChanged()
    }


    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        //        1.创建View,2.创建ViewHolder,3.返回ViewHolder
        val context = parent.context
        val inflate = ViewUtil.inflate(context, R.layout.item_friend, parent, false);
        return ViewHolder(inflate);
    }

    fun onBindViewHolder(holder: ViewHolder, position: Int) {
        //        设置条目点击事件
        holder.itemView.setOnClickListener {
            // The lambda captures the position it was bound with, so a click reports that index.
            onItemClickListener?.onItemClick(position, holder)
        };
        holder.itemView.setOnLongClickListener() {
            // If no long-click listener is set, the press is still consumed by returning true.
            // Otherwise the listener's Boolean is returned.
            onItemLongClickListener?.onItemClick(position, holder) ?: true
        }
        //        设置数据
        var friend = mFriends.get(position)
        // A null fname falls back to fnickname. An empty fname is still shown as it is.
        holder.mMessageTitle.setText(if (friend.fname == null) friend.fnickname else friend.fname);
        // A null or empty signature is replaced by the default slogan.
        holder.mMessageDetail.setText(if ("" == friend.fsignature || friend.fsignature == null) "这人很懒，没有写健康宣言" else friend.fsignature)
        holder.mMessageArrow.setImageResource(R.drawable.ico_jksj)
        // Only htmdynamic equal to "2" hides the arrow. Any other value, including null, shows it.
        holder.mMessageArrow.visibility = if ("2" == friend.htmdynamic) View.GONE else View.VISIBLE;
        holder.mMessageArrow.setOnClickListener {
            onImageListener?.onItemClick(position, holder)
        }
        // fpic must not be null, because !! throws on null. Loads the avatar with a placeholder
        // drawable and a circular transform.
        ImageUtil.load(friend.fpic!!, holder.mMessageIcon, R.drawable.ico_mrtx, 40f, CircleTransform())
    }

    //    ClassViewHolder类
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * These views are found lazily through bindView, using ids from item_friend.
         */
        val mMessageIcon: ImageView by bindView(R.id.message_icon)
        val mMessageTitle: TextView by bindView(R.id.message_title)
        val mMessageDetail: MarqueeTextView by bindView(R.id.message_detail)
        val mMessageArrow: ImageView by bindView(R.id.message_arrow)
    }

    /**
     * Does the same as assigning onImageListener directly.
     */
    fun setOnImageListener(onImageListener: OnItemClickListener) {
        this.onImageListener = onImageListener;
    }

    fun getItemCount(): Int {
        return mFriends.size;
    }

    /**
     * The Boolean returned here becomes the long-click result in onBindViewHolder.
     */
    interface OnItemLongClickListener {
        fun onItemClick(position: Int, viewHolder: ViewHolder): Boolean
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, viewHolder: ViewHolder)
    }
}
