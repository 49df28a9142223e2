/*
 * Shows the user's contacts in a ListView and handles calling, editing, deleting and adding them.
 * Data flows in from ContactPresenter through the onContacts and onDelete callbacks and from bus
 * events in contact(). Each path changes the one shared contacts list and then calls
 * notifyDataSetChanged. The bus subscription runs from onCreate to onDestroy. Tapping a row opens
 * a sheet of three actions, and deleting needs a confirm before the presenter is asked to remove
 * the contact.
 */
package com.branora.bfydapp.ui.xinyi.contacts

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ListView
import com.branora.bfydapp.R
import com.branora.bfydapp.dialog.ActionSheetDialog
import com.branora.bfydapp.dialog.AlertDialog
import com.branora.comm.BaseActivity
import com.branora.util.AnkoInternals
import com.branora.util.App
import com.squareup.otto.Subscribe
import kotterknife.bindView

class ContactsActivity : BaseActivity(), ContactView {

    override val layout: Int = R.layout.activity_contacts

    val listView: ListView by bindView(R.id.rec_contacts)

    /**
     * The adapter holds this same list instance, so change it in place (add, remove, clear);
     * assigning a new list would leave the adapter showing the old one.
     */
    var contacts: MutableList<Contacts> = ArrayList()

    /**
     * Built on first access, in initView or in a notify call, and wraps whatever list contacts
     * refers to at that moment.
     */
    internal val mAdapter: ContactsAdapter by lazy {
        ContactsAdapter(contacts)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Until this registration and after the unregister in onDestroy, contact(event) receives
        // no bus events.
        App.bus.register(this)
        // The ListView shows tv_empty whenever the adapter count is zero, for example before the
        // first load returns.
        listView.emptyView = findViewById(R.id.tv_empty)
        // The results come back through onContacts.
        contactPresenter.contacts()
    }

    val contactPresenter: ContactPresenter by lazy {
        ContactPresenter(this)
    }

    override fun onContacts(list: List<Contacts>) {
        // Appends rather than replaces, so a reload only gives a fresh list if contacts was
        // cleared first, as the import branch does.
        contacts.addAll(list)
        mAdapter.notifyDataSetChanged()
    }

    override fun onDelete(position: Int) {
        // position is the index that delete() passed to the presenter, so it is only correct if
        // the list did not change in between.
        contacts.removeAt(position)
        mAdapter.notifyDataSetChanged()
    }

    override fun initView() {
        listView.adapter = mAdapter
        toolbar?.setTitleText(R.string.contacts)
        toolbar?.setBack()
        toolbar?.rightText()?.setText(R.string.add)
        toolbar?.right()?.setOnClickListener {
            action()
        }
    }

    override fun initListener() {
        listView.setOnItemClickListener { parent, view, position, id ->
            val contact = contacts[position]
            val ftel = contacts[position].ftel
            val fname = contacts[position].fname
            ActionSheetDialog(this).builder()
                    .addSheetItem("拨打", ActionSheetDialog.SheetItemColor.Blue) {
                        // ACTION_CALL places the call directly instead of opening the dialer; a
                        // null ftel throws at tap time because of !!.
                        val intent = Intent(
                                Intent.ACTION_CALL,
                                Uri.parse("tel:${ftel!!}")
                        )
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    }
                    .addSheetItem("编辑", ActionSheetDialog.SheetItemColor.Blue) {
                        // The position, id, name and number go to the edit screen as extras under
                        // these string keys.
                        AnkoInternals.internalStartActivity(
                                this,
                                ContactEditActivity::class.java,
                                arrayOf<Pair<String, Any?>>(
                                        "position" to position,
                                        "id" to contact.fid,
                                        "name" to fname,
                                        "number" to ftel
                                )
                        )
                    }
                    .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue) {
                        delete(position)
                    }.show()
        }
    }

    private fun delete(position: Int) {
        AlertDialog(this).builder()
                .setMsg("是否删除该联系人?")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定"){
                    showLoad()
                    // fid is read when the user confirms, not when the dialog opens, so it must be
                    // non-null for the contact at that index.
                    contactPresenter.delete(position,contacts[position].fid!!)
                }.show()
    }

    fun action() {
        // Both sheet items share this listener: item 1 opens the import screen, any other opens manual add
        val listener = ActionSheetDialog.OnSheetItemClickListener {
            if (it == 1) {
                val intent = Intent(
                        this, ContactImportActivity::class.java
                )
                // The import screen gets the current number of contacts as "count".
                intent.putExtra("count", contacts.size)
                startActivity(intent)
            } else {
                val intent = Intent(this, ContactAddActivity::class.java)
                startActivity(intent)
            }
        }
        ActionSheetDialog(this).builder()
                .addSheetItem(
                        getString(R.string.inport_contacts), ActionSheetDialog.SheetItemColor.Blue, listener
                ).addSheetItem(getString(R.string.hand_add), ActionSheetDialog.SheetItemColor.Blue, listener)
                .show()
    }

    @Subscribe
    fun contact(event: ContactEvent) {
        when (event.type) {
            ContactEvent.add -> {
                // New contacts go to the top, at index 0.
                this.contacts.add(0, event.bean as Contacts)
            }
            ContactEvent.update -> {
                val bean = event.bean as Contacts
                // The event bean's fid is overwritten with the stored row's fid, so the row keeps
                // its id; event.position must still index this list.
                bean.fid = this.contacts[event.position].fid
                this.contacts[event.position] = bean
            }
            ContactEvent.import -> {
                // The list is emptied and redrawn before the refetch, so onContacts's addAll
                // refills it without duplicates.
                this.contacts.clear()
                mAdapter.notifyDataSetChanged()
                contactPresenter.contacts()
            }
        }
        // Runs after every event type, including any type that matches no branch.
        mAdapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        App.bus.unregister(this)
    }
}
