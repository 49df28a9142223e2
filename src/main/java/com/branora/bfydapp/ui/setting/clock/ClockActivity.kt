/*
 * Shows the alarm list and sends edits through ClockPresenter, which answers via the ClockView
 * callbacks. On create it registers on the app bus and asks the presenter for clocks.
 * AddClockActivity is opened empty from the toolbar or with a row's position and clock, and
 * results come back as bus AdapterEvents or presenter callbacks, all passed to update. Bus
 * registration in onCreate is paired with unregistration in onDestroy.
 */
package com.branora.bfydapp.ui.setting.clock

import android.os.Bundle
import android.view.View
import android.widget.ListView

import com.branora.bfydapp.R
import com.branora.bfydapp.dialog.AlertDialog
import com.branora.bfydapp.dialog.SearchDialog
import com.branora.comm.BaseActivity
import com.branora.util.AdapterEvent
import com.branora.util.AnkoInternals
import com.branora.util.App
import com.squareup.otto.Subscribe

import kotterknife.bindView

class ClockActivity : BaseActivity(), ClockView {
    override val layout = R.layout.activity_clocks
    val mRecClocks by bindView<ListView>(R.id.rec_clocks)

    /**
     * The adapter is built with this same list object, so changes here show after
     * notifyDataSetChanged; assigning a new list would leave the adapter on the old one.
     */
    internal var mClocks: MutableList<Clock> = ArrayList()

    internal val mClockAdapter by lazy { ClockAdapter(mClocks) }
    val clockPresenter by lazy { ClockPresenter(this) }
    /**
     * The search button asks the presenter to connect, and any other button stops the search and
     * closes the dialog. The type argument of the dialog callbacks below is not used.
     */
    private val bleDialog by lazy {
        SearchDialog(this).apply {
            setOnClickListener(View.OnClickListener {
                if (it.id == R.id.btn_search) clockPresenter.connect() else {
                    clockPresenter.stopSearch()
                    dismiss()
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.bus.register(this)
        clockPresenter.clocks()
    }

    override fun onClocks(clocks: List<Clock>) {
        mClocks.addAll(clocks)
        mClockAdapter.notifyDataSetChanged()
    }

    override fun onUpdate(position: Int, clock: Clock) = update(position, clock)

    override fun onDelete(position: Int) = update(position, null)

    override fun showDialogWith(type: Int) {
        bleDialog.searching()
        bleDialog.show()
    }

    override fun timeOut(type: Int) {
        bleDialog.stop()
    }

    override fun dismiss(type: Int) {
        bleDialog.dismiss()
    }

    override fun initView() {

        toolbar!!.setBack()
        title = "智能闹钟"
        toolbar!!.rightText().text = "添加"
        toolbar!!.right().setOnClickListener { AnkoInternals.internalStartActivity(this, AddClockActivity::class.java, arrayOf()) }

        mRecClocks.adapter = mClockAdapter
        mRecClocks.emptyView = findViewById(R.id.tv_empty)
    }


    override fun initListener() {
        mRecClocks.setOnItemClickListener { _, _, position, _ ->
            AnkoInternals.internalStartActivity(this, AddClockActivity::class.java, arrayOf("position" to position, "clock" to mClocks[position]))
        }
        // Delete sets fstate to "1" before passing the clock to the presenter; the row itself is
        // removed only when onDelete comes back.
        mRecClocks.setOnItemLongClickListener { _, _, position, _ ->
            AlertDialog(this).builder().setMsg("确定删除吗?")
                    .setPositiveButton("确定") { mClocks[position].fstate = "1";clockPresenter.delete(position, mClocks[position]) }
                    .setNegativeButton("取消", null).show()
            true
        }
        mClockAdapter.setOnStateChangeListener(object : ClockAdapter.OnStateChangeListener {
            override fun onChange(position: Int, state: Boolean) {
                state(state, position)
            }
        })
    }

    override fun onDestroy() {
        App.bus.unregister(this)
        super.onDestroy()
    }

    fun state(state: Boolean, position: Int) {
        val alarm: Clock = mClocks[position]
        // A switched-on state maps to "0", which the adapter reads back as on.
        alarm.fstate = if (state) "0" else "1"
        clockPresenter.state(position, alarm)
    }

    @Subscribe
    fun receiver(adapterEvent: AdapterEvent<Clock>) {
        return update(adapterEvent.position, adapterEvent.bean)
    }

    /**
     * Position -1 appends the clock, which must then be non-null; a null clock removes the row;
     * anything else replaces it. For example, update(2, null) removes the third row.
     */
    private fun update(position: Int, clock: Clock?) {
        when {
            position == -1 -> {
                mClocks.add(clock!!)
                mClockAdapter.notifyDataSetChanged()
            }
            clock == null -> {
                mClocks.removeAt(position)
                mClockAdapter.notifyDataSetChanged()
            }
            else -> {
                mClocks[position] = clock
                mClockAdapter.notifyDataSetChanged()
            }
        }
    }

}
