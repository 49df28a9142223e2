/*
 * Backs a multi-select list of contacts for import. Each row shows the name and a selected or
 * unselected icon. Tapping a row flips its flag and redraws the list, and selects() returns the
 * checked contacts. Flags are stored by position in an array sized when the adapter is built, so
 * the contacts list must keep that size.
 */
package com.branora.bfydapp.ui.xinyi.contacts

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.branora.bfydapp.R
import com.branora.util.ViewUtil
import kotterknife.bindView

class ImportAdapter(internal var contacts: List<Contacts>) : BaseAdapter() {

    /**
     * One flag per position, all false at the start; replacing contacts with a longer list would
     * index past the end of this array.
     */
    private var select = BooleanArray(contacts.size) { false }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder = onCreateViewHolder(parent, 0)
        onBindViewHolder(holder, position)
        return holder.itemView
    }

    override fun getItem(position: Int): Any {
        return contacts[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return contacts.size
    }

    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = ViewUtil.inflate(R.layout.item_import, parent, false)
        return ViewHolder(view)
    }

    fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val contact = contacts[position]
        holder.tvName.text = contact.fname
        holder.select(select[position])
        holder.itemView.setOnClickListener {
            // Each tap toggles the flag, so tapping twice deselects the row again; the full redraw
            // refreshes the icon.
            select[position] = !select[position]
            notifyDataSetChanged()
        }
    }

    fun selects(): List<Contacts> {
        val list = mutableListOf<Contacts>()
        // For example, contacts [A, B, C] with flags [true, false, true] return [A, C], kept in
        // list order.
        for ((i, contact) in contacts.withIndex()) {
            if (select[i]) {
                list.add(contact)
            }
        }

        return list
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvName: TextView by bindView(R.id.tv_name)

        val imgSelect: ImageView by bindView(R.id.img_select)

        fun select(select: Boolean) {
            imgSelect.setImageResource(if (select) R.drawable.ico_selected else R.drawable.ico_select)
        }
    }
}
