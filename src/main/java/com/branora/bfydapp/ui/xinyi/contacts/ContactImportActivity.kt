/*
 * Lets the user pick contacts and import them: ContactsUtils loads the list, ImportAdapter shows
 * it, and the toolbar's right button sends the selection to ContactPresenter.import. The
 * onContacts callback then posts the list on App.bus as an import ContactEvent and closes the
 * screen.
 */
package com.branora.bfydapp.ui.xinyi.contacts

import android.os.Bundle
import android.widget.ListView
import com.branora.bfwsapp.util.ContactsUtils
import com.branora.bfydapp.R
import com.branora.comm.BaseActivity
import com.branora.util.App
import kotterknife.bindView

class ContactImportActivity : BaseActivity(), ContactView {

    override fun onContacts(list: List<Contacts>) {
        // Here bean is a whole List, while add and update events carry one Contacts.
        App.bus.post(ContactEvent(bean = list, type = ContactEvent.import))
        finish()
    }

    override val layout: Int = R.layout.activity_import_contacts
    val listView: ListView by bindView(R.id.rec_contacts)
    /**
     * Loaded once, on first access through mAdapter.
     */
    val contacts: List<Contacts> by lazy { ContactsUtils.contacts(this) }
    internal val mAdapter: ImportAdapter by lazy { ImportAdapter(contacts) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listView.emptyView = findViewById(R.id.tv_empty)
    }

    override fun initView() {
        listView.adapter = mAdapter
        toolbar?.setTitleText("导入联系人")
        toolbar?.setBack()
        toolbar?.rightText()?.text = "导入"
        toolbar?.right()?.setOnClickListener {
            var list = mAdapter.selects()
            // An empty selection only shows a toast, and nothing goes to the presenter.
            if (list.isEmpty()) {
                toast("请选择要导入的联系人")
                return@setOnClickListener
            }
            contactPresenter.import(list)
        }
    }

    val contactPresenter: ContactPresenter by lazy { ContactPresenter(this) }

}
