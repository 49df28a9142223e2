/*
 * Screen that lists the user's alarms and keeps the local database and AlarmService in step with
 * them. onCreate asks AlarmPresenter for the alarms, and onAlarms fills the list, saves it and
 * starts the service. Toggling, deleting and editing go through the presenter or the event bus.
 * Every change lands in update() or delete(), which edit mClocks, refresh the adapter and send the
 * alarm to AlarmService with an add, update or delete action. The bus registration made in
 * onCreate is undone in onDestroy.
 */
package com.branora.bfydapp.ui.xinyi.alarm

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import com.branora.bfydapp.R
import com.branora.bfydapp.dialog.AlertDialog
import com.branora.bfydapp.model.DateBase
import com.branora.comm.BaseActivity
import com.branora.util.AdapterEvent
import com.branora.util.AnkoInternals
import com.branora.util.App
import com.squareup.otto.Subscribe
import java.util.ArrayList
import kotterknife.bindView
import org.xutils.ex.DbException

class AlarmActivity : BaseActivity(), AlarmView {

    override val layout: Int
        get() = R.layout.activity_clocks

    private val mRecClocks by bindView<ListView>(R.id.rec_clocks)
    /**
     * Backing list shared with mClockAdapter, so each change here needs notifyDataSetChanged
     * before it shows.
     */
    internal var mClocks: MutableList<Alarm> = ArrayList()

    val alarmPresenter by lazy { AlarmPresenter(this) }

    internal val mClockAdapter by lazy{AlarmAdapter(mClocks)}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.bus.register(this)

        alarmPresenter.alarms()
    }

    @Throws(DbException::class)
    override fun onAlarms(alarms: List<Alarm>) {
        // Appends the loaded alarms, then saves them locally and starts AlarmService with no
        // action.
        mClocks.addAll(alarms)
        mClockAdapter.notifyDataSetChanged()
        DateBase.AlarmDb.saveAlarm(alarms)
        startService(Intent(App.app, AlarmService::class.java))
    }

    override fun onUpdate(position: Int, alarm: Alarm) {
        update(position,alarm)
    }

    override fun onDelete(position: Int) {
        // Reads the alarm at position before removing it, so position must still point to the same
        // item.
        delete(position, mClocks[position])
    }

    override fun initView() {
        toolbar!!.setBack()
        title = "智能闹钟"
        toolbar!!.rightText().text = "添加"
        toolbar!!.right().setOnClickListener {
            // Opened with no extras, unlike the item click, which passes the position and the
            // alarm to edit.
            AnkoInternals.internalStartActivity(this, AlarmAddActivity::class.java, arrayOf())
        }

        mRecClocks.adapter = mClockAdapter
        mRecClocks.emptyView = findViewById<View>(R.id.tv_empty)
    }

    override fun initListener() {
        mRecClocks.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
            AnkoInternals.internalStartActivity(this, AlarmAddActivity::class.java, arrayOf("position" to i, "alarm" to mClocks[i]))
        }
        mRecClocks.onItemLongClickListener = AdapterView.OnItemLongClickListener { _, _, i, _ ->
            AlertDialog(this)
                    .builder()
                    .setMsg("确定删除吗?")
                    .setPositiveButton("确定") {
                        val alarm = mClocks[i]
                        // The alarm is marked off before the delete request, which sends only its
                        // id.
                        alarm.fstate = "0"
                        alarmPresenter.delete(i, alarm.fid!!)
                    }
                    .setNegativeButton("取消", null)
                    .show()

            // Returning true consumes the long press, so no item click follows.
            return@OnItemLongClickListener true
        }
        mClockAdapter.setOnStateChangeListener(object : AlarmAdapter.OnStateChangeListener {
            override fun onChange(position: Int, state: Boolean) {
                val alarm = mClocks[position]
                // The switch maps to "1" or "0", the values that Alarm.state parses.
                alarm.fstate = if (state) "1" else "0"
                alarmPresenter.update(position, alarm)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        App.bus.unregister(this)
    }

    @Subscribe
    fun receiver(adapterEvent: AdapterEvent<Alarm>) {
        update(adapterEvent.position, adapterEvent.bean)
    }

    internal fun update(position: Int, clock: Alarm?) {
        // Position -1 marks a new alarm, which is appended and sent with the add action; a null
        // alarm at any other position is ignored.
        if (position == -1) {
            mClocks.add(clock!!)
            mClockAdapter.notifyDataSetChanged()
            val intent = Intent(App.app, AlarmService::class.java).putExtra("alarm", clock)
            intent.action = AlarmService.AlarmsManager.add
            startService(intent)
        } else if (clock != null) {
            mClocks[position] = clock
            mClockAdapter.notifyDataSetChanged()
            val intent = Intent(App.app, AlarmService::class.java).putExtra("alarm", clock)
            intent.action = AlarmService.AlarmsManager.update
            startService(intent)
        }
    }

    private fun delete(position: Int, clock: Alarm) {
        // The removed alarm is still sent to the service with the delete action.
        mClocks.removeAt(position)
        val intent = Intent(App.app, AlarmService::class.java).putExtra("alarm", clock)
        intent.action = AlarmService.AlarmsManager.delete
        startService(intent)
        mClockAdapter.notifyDataSetChanged()
    }
}
