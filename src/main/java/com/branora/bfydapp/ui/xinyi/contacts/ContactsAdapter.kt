/*
 * Adapts a contact list to a ListView, showing each contact's name and phone in an item_contact
 * row. It reuses RecyclerView.ViewHolder only for kotterknife view binding. getView always
 * inflates and binds a new holder and ignores convertView. The adapter reads the list its owner
 * passed in, so the owner's changes show after notifyDataSetChanged.
 */
package com.branora.bfydapp.ui.xinyi.contacts

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.branora.bfydapp.R
import com.branora.util.ViewUtil
import kotterknife.bindView

class ContactsAdapter(internal var contacts: List<Contacts>) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder = onCreateViewHolder(parent, 0)
        onBindViewHolder(holder, position)
        return holder.itemView
    }

    override fun getItem(position: Int): Any {
        return contacts[position]
    }

    /**
     * The id is the position itself, so ids are not stable across insertions or removals.
     */
    override fun getItemId(position: Int): Long {
       return position.toLong()
    }

    override fun getCount(): Int {
        return getItemCount()
    }

    /**
     * getCount relies on this, so the row count always equals the list size.
     */
    fun getItemCount(): Int {
        return contacts.size
    }

    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = ViewUtil.inflate(R.layout.item_contact, parent, false)
        return ViewHolder(view)
    }

    fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val contact = contacts[position]
        holder.tvName.text = contact.fname
        holder.tvMobile.text = contact.ftel
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvName: TextView by bindView(R.id.tv_name)

        val tvMobile: TextView by bindView(R.id.tv_mobile)
    }
}
