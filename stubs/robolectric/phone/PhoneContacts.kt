/*
 * Stand-in for the phone's contacts provider (ContactsContract, authority com.android.contacts),
 * which Robolectric has not: it answers the phone rows (display_name, data1) a run gives it.
 */
package phone

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import org.robolectric.Robolectric

class PhoneContacts : ContentProvider() {
    var rows = listOf<Pair<String, String>>()

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER)).apply {
                rows.forEach { addRow(arrayOf(it.first, it.second)) }
            }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        /** Puts a provider with these (name, number) rows in place of the phone's contacts. */
        fun install(vararg rows: Pair<String, String>) {
            Robolectric.setupContentProvider(PhoneContacts::class.java, ContactsContract.AUTHORITY).rows = rows.toList()
        }
    }
}
