/*
 * Bus message for contact changes, where type is update, add or import, and position defaults to
 * -1.
 */
package com.branora.bfydapp.ui.xinyi.contacts

class ContactEvent(
	var position: Int = -1,
	var bean: Any?,
	var type: Int
) {
	companion object {
		val update = 1;val add = 2;val import = 3
	}
}
