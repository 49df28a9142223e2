/*
 * Edits a contact: save() sends position, fid, name and mobile to ContactPresenter, and its
 * onUpdate callback broadcasts an update ContactEvent carrying the position, then closes.
 */
package com.branora.bfydapp.ui.xinyi.contacts

import android.os.Bundle
import com.branora.comm.ContactActivity
import com.branora.util.App

class ContactEditActivity : ContactActivity(), ContactView {

	val contactPresenter: ContactPresenter by lazy { ContactPresenter(this) }
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		title = "编辑联系人"
	}

	override fun save() {
		// Any null fid, name or mobile throws here.
		contactPresenter.update(position,fid!!,name!!,mobile!!)
	}

	override fun onUpdate(position: Int, contact: Contacts) {
		App.bus.post(ContactEvent(position, contact, ContactEvent.update))
		finish()
	}
}
