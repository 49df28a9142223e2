/*
 * Shows and edits a device's ringtone number and two volume levels. onCreate registers with the
 * app bus and asks the presenter for the device config, and its callback onQ3Device fills the seek
 * bars and the ring label. Seek-bar moves and the ring picked in RingSelectActivity, which arrives
 * as a bus event, update the fields. The toolbar's save button then sends ring, speakVolume and
 * callVolume through the same presenter.
 */
package com.branora.bfydapp.ui.xinyi.ring

import android.os.Bundle
import android.widget.SeekBar
import com.branora.bfydapp.R
import com.branora.bfydapp.ui.xinyi.Config
import com.branora.bfydapp.ui.xinyi.DeviceSetPresenter
import com.branora.bfydapp.ui.xinyi.DeviceSetView
import com.branora.comm.BaseActivity
import com.branora.comm.view.ItemView
import com.branora.util.AnkoInternals
import com.branora.util.App
import com.jakewharton.rxbinding2.widget.RxSeekBar
import com.squareup.otto.Subscribe
import kotterknife.bindView

/**
 * 铃声设置
 */

class RingActivity : BaseActivity(),DeviceSetView {


    override fun onResult(success: Boolean, value: Any?) {

    }

    private val sbSpeakVolume: SeekBar by bindView(R.id.sb_speak_volume)
    private val sbCallVolume: SeekBar by bindView(R.id.sb_call_volume)
    private val itemRing: ItemView by bindView(R.id.item_ring)
    override val layout = R.layout.activity_ringtone_setting
    /**
     * Kept 1-based: call seek-bar progress 0..6 maps to 1..7, so progress 3 is saved as "4".
     */
    var callVolume =0
    /**
     * Equals the speak seek bar's progress, 0..7, with no offset.
     */
    var speakVolume =0

    val devicePresenter by lazy {
        DeviceSetPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy so the Ring event posted by the selection
        // screen reaches receiver.
        App.bus.register(this)
        devicePresenter.device(App.equipment.fid)
    }



    /**
     * 设备状态
     */
    override fun onQ3Device(device: Config) {
        // Missing values fall back to "0"; call volume is read from fivolume and speak volume from
        // fcvolume.
        callVolume = (device.fivolume?:"0").toInt()
        speakVolume = (device.fcvolume?:"0").toInt()
        // call volume is stored 1-based, the seek bar is 0-based
        sbCallVolume.progress = callVolume - 1
        sbSpeakVolume.progress = speakVolume

        ring=device.fcaller?:"0"
        itemRing.setDetailText("铃声$ring")

    }

    override fun initView() {

        super.initView()
        title = "铃声设置"
        toolbar?.setBack()
        toolbar?.rightText()?.text = "保存"
        toolbar?.right()?.setOnClickListener {

            // Values go out as strings in the order ring, speak volume, call volume.
            devicePresenter.ring(ring, speakVolume.toString(),callVolume.toString())
        }
        sbCallVolume.max = 6
        sbSpeakVolume.max = 7
    }
    /**
     * Holds the 1-based ring number as text; "1" until the device config or a selection replaces
     * it.
     */
    var ring="1"
    @Subscribe fun receiver(r: RingSelectActivity.Ring) {
        ring=r.ring.toString()
        itemRing.setDetailText("铃声$ring")
    }

    override fun onDestroy() {
        super.onDestroy()
        App.bus.unregister(this)
    }


    override fun initListener() {
        super.initListener()
        itemRing.setOnClickListener{
           // Passes the current ring number as locType so the selection screen opens with it
           // checked.
           AnkoInternals.internalStartActivity(this,RingSelectActivity::class.java, arrayOf("locType" to ring.toInt()))
        }
        RxSeekBar.changeEvents(sbCallVolume).subscribe {
            callVolume=it.view().progress+1
        }
        RxSeekBar.changeEvents(sbSpeakVolume).subscribe {
            speakVolume=it.view().progress

        }
    }


}
