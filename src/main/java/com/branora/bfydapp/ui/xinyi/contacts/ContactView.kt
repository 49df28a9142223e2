/*
 * Callbacks through which ContactPresenter delivers results; empty defaults let implementers
 * override only those they need.
 */
package com.branora.bfydapp.ui.xinyi.contacts

import com.branora.library.mvp.IView

interface ContactView : IView {

    fun onContacts(list: List<Contacts>) {}

    fun onAdd(contact: Contacts) {}

    fun onUpdate(position: Int, contact: Contacts) {}

    fun update(position: Int, contact: Contacts) {}

    fun onDelete(position: Int) {}

}
