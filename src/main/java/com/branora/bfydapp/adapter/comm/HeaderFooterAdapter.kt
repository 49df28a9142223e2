/*
 * Wraps another adapter and shows header views before its items and footer views after them, all
 * in one list. Positions from 0 up to headerCount are headers, the next adapterCount positions
 * belong to the wrapped adapter shifted by headerCount, and the rest are footers. For example, 2
 * headers, 5 items and 1 footer give 8 rows, with inner item 0 at row 2 and the footer at row 7.
 * Header and footer rows share one container holder type whose content is swapped at bind time,
 * while the wrapped adapter creates and binds every other view type.
 */
package com.branora.bfydapp.adapter.comm

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class HeaderFooterAdapter(internal var adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    internal var headerViews: MutableList<View> = ArrayList()
    internal var footerViews: MutableList<View> = ArrayList()
    /**
     * Maps each observer to its position-shifting wrapper, so the same wrapper is reused and can
     * be found again on unregister.
     */
    private val shifted = HashMap<RecyclerView.AdapterDataObserver, RecyclerView.AdapterDataObserver>()

    /**
     * Also registered on the wrapped adapter, so its change notifications reach the same observer,
     * with positions shifted past the headers.
     */
    override fun registerAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        super.registerAdapterDataObserver(observer)
        if (adapter != null) {
            adapter!!.registerAdapterDataObserver(shifted.getOrPut(observer) { Shifted(observer) })
        }
    }


    override fun unregisterAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        super.unregisterAdapterDataObserver(observer)
        if (adapter != null) {
            adapter!!.unregisterAdapterDataObserver(shifted.remove(observer)!!)
        }
    }

    /**
     * headerCount is read at each notification, so with 2 headers an inner insert at position 3
     * reaches the observer as an insert at position 5.
     */
    private inner class Shifted(val observer: RecyclerView.AdapterDataObserver) : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = observer.onChanged()
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) = observer.onItemRangeChanged(positionStart + headerCount, itemCount, payload)
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = observer.onItemRangeInserted(positionStart + headerCount, itemCount)
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = observer.onItemRangeRemoved(positionStart + headerCount, itemCount)
        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = observer.onItemRangeMoved(fromPosition + headerCount, toPosition + headerCount, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // Wrapped view types must differ from Type_Header and Type_Footer, since those two values
        // are routed to the container holder here.
        if (viewType == Type_Header || viewType == Type_Footer) {
            val frameLayout = FrameLayout(parent.context)
            frameLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            holder = ViewHolder(frameLayout)
        } else {
            holder = adapter!!.onCreateViewHolder(parent, viewType)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer index is the position minus all header and inner rows.
        if (position < headerCount) {
            (holder as ViewHolder).setView(headerViews.get(position))
        } else if (isFooter(position)) {
            (holder as ViewHolder).setView(footerViews.get(position - adapterCount-headerCount))
        } else if (adapter != null) {
            adapter!!.onBindViewHolder(holder, position - headerCount)
        }
    }

    protected fun isHeader(position: Int): Boolean {
        if (headerCount == 0) {
            return false
        }
        return headerCount > position

    }


    private fun isFooter(position: Int): Boolean {
        return position >= headerCount + adapterCount;
    }

    override fun getItemViewType(position: Int): Int {
        if (isHeader(position)) {
            return Type_Header
        } else if (isFooter(position)) {
            return Type_Footer
        } else if (adapterCount != 0) {
            return adapter!!.getItemViewType(position - headerCount)
        }
        return super.getItemViewType(position)
    }

    override fun getItemCount(): Int {
        val count = adapterCount + headerCount + footerCount
        println("count = " + count)
        return count
    }


    /**
     * Read live from the wrapped adapter, and zero when none is set.
     */
    protected val adapterCount: Int
        get() {
            if (adapter == null) {
                return 0
            }
            return adapter!!.itemCount
        }

    protected val headerCount: Int
        get() {
            return headerViews.size
        }
    protected val footerCount: Int
        get() {
            return footerViews.size
        }

    fun addHeaderView(view: View) {
        headerViews.add(view)
        // The new header is last among the headers, so it lands just before the first inner row.
        notifyItemInserted(headerCount - 1)
    }

    fun removeHeadView(index: Int) {
        headerViews.removeAt(index)
        notifyItemRemoved(index)
    }

    fun removeHeadViewAll(index: Int) {
        val count = headerCount
        headerViews.clear()
        notifyItemRangeRemoved(0, count)
    }

    fun addFooterView(view: View) {
        footerViews.add(view)
        // Notified after adding, so itemCount - 1 is the new footer's row at the end.
        notifyItemInserted(itemCount - 1)
    }

    fun removeFooterView(index: Int) {
        footerViews.removeAt(index)
        // Footer rows start after the headers and the inner items.
        notifyItemRemoved(headerCount + adapterCount + index)
    }

    fun removeFooterViewAll(index: Int) {
        val count = footerCount
        footerViews.clear()
        notifyItemRangeRemoved(headerCount + adapterCount, count)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Clears the container before attaching the new view. addView throws when the view still
         * has another parent, for example a header bound into two holders, and that exception is
         * only printed.
         */
        fun setView(view: View) {
            (itemView as ViewGroup).removeAllViews()
            try {
                (itemView as ViewGroup).addView(view)
            } catch(e: Exception) {
                e.printStackTrace()
            }

        }

    }

    companion object {

        val Type_Header = 9910
        val Type_Footer = 9911
    }

}
