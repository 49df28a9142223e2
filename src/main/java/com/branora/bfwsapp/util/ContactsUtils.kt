/*
 * Reads phone entries from the device contacts provider and turns each cursor row into a Contacts
 * object, with the number in ftel and the display name in fname. contacts walks the cursor and
 * calls contact once per row.
 */
package com.branora.bfwsapp.util

import android.content.Context
import android.database.Cursor
import android.provider.ContactsContract

import com.branora.bfydapp.ui.xinyi.contacts.Contacts

object ContactsUtils {
    fun contacts(context: Context): List<Contacts> {
        val contacts = ArrayList<Contacts>()
        // There is no projection or selection, so every phone row comes back, and a person with
        // two numbers gives two entries; a null cursor leaves the returned list empty.
        val cursor = context.contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, null, null, null)
        if (cursor != null) {
            cursor.use {
                while (cursor.moveToNext()) {
                    contacts.add(contact(cursor))
                }
            }
            return contacts
        } else {
            return contacts
        }
    }

    fun contact(cursor: Cursor): Contacts {
        val contact = Contacts()
        contact.ftel = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                .replace(" ", "")
        contact.fname = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
        return contact
    }
}
