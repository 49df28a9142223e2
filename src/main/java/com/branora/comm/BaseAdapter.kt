/*
 * RecyclerView adapter base that attaches optional click and long-click callbacks to each bound
 * item view. Subclasses must call super.onBindViewHolder to get them.
 */
package com.branora.comm

import android.support.v7.widget.RecyclerView

abstract class BaseAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    var onItemClickListener: OnItemClickListener<VH>? = null
    var onItemLongClickListener: OnItemLongClickListener<VH>? = null

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.itemView.setOnClickListener {
            if (onItemClickListener != null) {
                onItemClickListener!!.onItemClick(position, holder)
            }
        }

        holder.itemView.setOnLongClickListener {
            // Returns false when no listener is set, so the long press is not consumed.
            onItemLongClickListener?.onItemLongClick(position, holder) ?: false
        }
    }

    interface OnItemClickListener<in VH> {
        fun onItemClick(position: Int, viewHolder: VH)
    }

    interface OnItemLongClickListener<in VH> {
        fun onItemLongClick(position: Int, viewHolder: VH): Boolean
    }
}
