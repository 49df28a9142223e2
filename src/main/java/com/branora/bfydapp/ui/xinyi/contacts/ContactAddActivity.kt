/*
 * Creates a contact: save() sends name and mobile to ContactPresenter, and its onAdd callback
 * broadcasts an add ContactEvent on App.bus, then closes the screen.
 */
package com.branora.bfydapp.ui.xinyi.contacts

import android.os.Bundle
import com.branora.comm.ContactActivity
import com.branora.util.App

class ContactAddActivity : ContactActivity(), ContactView {
	val contactPresenter: ContactPresenter by lazy { ContactPresenter(this) }
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		title = "添加联系人"
	}

	override fun save() {
		// Throws if name or mobile is still null.
		contactPresenter.add(name!!, mobile!!)
	}

	override fun onAdd(contact: Contacts) {
		App.bus.post(ContactEvent(bean = contact, type = ContactEvent.add))
		finish()
	}
}
