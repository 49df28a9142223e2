/*
 * Lists the entrants of the item named by the fsid intent extra, loaded once during creation
 * through EntryListPresenter and appended in onList. Clicking a row's image asks the presenter to
 * send an invitation with that entrant's fid, the fsid and the row position. onNotify then uses
 * the position to update that row and refresh the list.
 */
package com.branora.bfydapp.ui.sports

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import com.branora.bfydapp.R
import com.branora.bfydapp.present.EntryListPresenter
import com.branora.bfydapp.present.EntryListView
import com.branora.bfydapp.ui.sports.adapter.EntryListAdapter
import com.branora.bfydapp.ui.sports.bean.Charts
import com.branora.comm.BaseActivity
import com.branora.comm.BaseAdapter
import com.branora.util.RecyclerViewHelp
import kotterknife.bindView

class EntryListActivity : BaseActivity() ,EntryListView{

    override val layout = R.layout.activity_entry_list

    val mRecEntryList by bindView<RecyclerView>(R.id.rec_entry_list)

    private val mUsers = ArrayList<Charts>()
    internal val mAdapter: EntryListAdapter by lazy { EntryListAdapter(mUsers) }
    /**
     * Read lazily, so the intent is first read when onCreate requests the list.
     */
    internal val fsid by lazy { intent.getStringExtra("fsid") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        entryListPresenter.entryList(fsid)
    }

    val entryListPresenter: EntryListPresenter by lazy {
        EntryListPresenter(this)
    }

    override fun onList(list: List<Charts>) {
        mUsers.addAll(list)
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Relies on the returned position still matching the clicked row, so mUsers must not be
     * reordered while the invitation is pending.
     */
    override  fun onNotify(position: Int) {
        toast("邀请请求已发出")
        val charts = mUsers[position]
        // Setting isjoin to "0" changes that entrant's join state, and notifyDataSetChanged then
        // redraws the whole list.
        charts.isjoin = "0"
        mUsers.set(position, charts)
        mAdapter.notifyDataSetChanged()
    }

    override fun initView() {
        toolbar?.setBack()
        toolbar?.setTitleText("参赛名单")

        mRecEntryList.setAdapter(mAdapter)
        RecyclerViewHelp.layoutManager(mRecEntryList)
    }

    override fun initListener() {
        mAdapter.setOnImageListener(object : BaseAdapter.OnItemClickListener<EntryListAdapter.ViewHolder>{
            override fun onItemClick(position: Int, viewHolder: EntryListAdapter.ViewHolder) {
                val charts = mUsers[position]
                // Passing the position lets onNotify update this row directly instead of searching
                // mUsers for it.
                entryListPresenter.notify(charts.fid,fsid,position)
            }
        })
    }
}
