/*
 * Feeds a RecyclerView four fixed drawables, one per page, each shown as the background of a
 * full-size ImageView created in code.
 */
package com.branora.bfydapp.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.branora.bfydapp.R

class IndicatorAdapter : RecyclerView.Adapter<IndicatorAdapter.ViewHolder>() {
    private val imgs = intArrayOf(R.drawable.js01, R.drawable.js02, R.drawable.js03, R.drawable.js04)

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // The item view is always the ImageView built in onCreateViewHolder, so this cast holds.
        internal var imageView: ImageView = itemView as ImageView

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var imageView = ImageView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        return ViewHolder(imageView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Position indexes imgs directly and stays in range because getItemCount returns
        // imgs.size, which is 4.
        holder.imageView.setBackgroundResource(imgs[position])
    }

    override fun getItemCount(): Int {
        return imgs.size
    }
}
