/*
 * Drives a device settings screen. It shows the stored model, wear, version and sit-down values
 * and live battery and version updates, and it turns row taps into device commands. Two lazily
 * built presenters take this activity as their view and report back through the overridden
 * callbacks. onCreate calls the base onCreate first, then shows the stored sit-down time and
 * starts a sync. Choices made in bottom sheets are written into Property or the time field before
 * the matching command is sent.
 */
package com.branora.bfydapp.ui.setting

import android.os.Bundle
import android.view.View
import com.branora.bfydapp.R
import com.branora.bfydapp.dialog.ActionSheetDialog
import com.branora.bfydapp.dialog.AlertDialog
import com.branora.bfydapp.dialog.SearchDialog
import com.branora.bfydapp.model.Property
import com.branora.bfydapp.present.DeviceInfoView
import com.branora.bfydapp.present.device.DeviceInfoPresenter
import com.branora.bfydapp.present.device.Q2DevicePresenter
import com.branora.bfydapp.present.device.Q2DeviceView
import com.branora.bfydapp.ui.setting.clock.ClockActivity
import com.branora.bfydapp.widget.BatteryIcon
import com.branora.comm.BaseActivity
import com.branora.comm.view.ItemView
import com.branora.comm.view.SwitchButton
import com.branora.util.AnkoInternals
import com.branora.util.App
import kotterknife.bindView

class DeviceActivity : BaseActivity(), Q2DeviceView,DeviceInfoView {

    override val layout: Int = R.layout.activity_device
    val mDeviceBraceletModel: ItemView by bindView(R.id.device_bracelet_model)
    val mDeviceWearModel: ItemView by bindView(R.id.device_wear_model)
    val mDeviceRestart: ItemView by bindView(R.id.device_restart)
    val mDeviceVersion: ItemView by bindView(R.id.device_version)
    val mSbCallState: SwitchButton by bindView(R.id.sb_call_state)

    /**
     * Holds the search dialog most recently opened by showDialogWith, so timeOut and dismiss can
     * act on it; while it is null, both do nothing.
     */
    var dialog2: SearchDialog? = null
    val mBatteryIcon: BatteryIcon by bindView(R.id.biBattery)
    internal var sheetDialog: ActionSheetDialog? = null
    val mDeviceNotify : ItemView by bindView(R.id.device_notify)
    /**
     * Built on first use with this activity as its view; here it is used only for unbinding.
     */
    val bindPresenter : DeviceInfoPresenter by lazy {
        DeviceInfoPresenter(this)
    }
    val devicePresent : Q2DevicePresenter by lazy {
        Q2DevicePresenter(this)
    }
    /**
     * Sit-down reminder interval in minutes, starting at 30; the reminder sheet overwrites it and
     * onSitDown sends its current value.
     */
    var time:Int = 30
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDeviceNotify.setDetailText(Property.sitDownTime)
        devicePresent.sync()
    }

    /**
     * Builds a fresh SearchDialog on every call, replacing the earlier reference, and starts it
     * searching; the type argument is not used. Tapping btn_search sends another vibration, and
     * any other clicked view closes the dialog.
     */
    override fun showDialogWith(type: Int) {
        dialog2 = SearchDialog(this).apply {
            this.searching()
            setOnClickListener(
                    View.OnClickListener {
                        when (it.id) {
                            R.id.btn_search -> {
                                devicePresent.vibration()
                            }
                            else -> {
                                this.dismiss()
                            }
                        }
                    }
            )
        }
        dialog2?.show()
    }

    /**
     * Stops the current search dialog without closing it.
     */
    override fun timeOut(type: Int) {
        dialog2?.stop()
    }

    override fun dismiss(type: Int) {
        dialog2?.dismiss()
    }

    /**
     * Replaces the Property.version text set in initView with the number reported by the device.
     */
    override fun onSync(version: Int) {
        mDeviceVersion.setDetailText(version.toString())

    }

    override fun onPower(battery: Int) {
        // The battery icon starts at 0 in initView and is changed only here.
        mBatteryIcon.setProgress(battery)
    }

    /**
     * Sends the last chosen interval as text, then shows Property.sitDownTime rather than time, so
     * the row shows whatever Property holds after the call.
     */
    override fun onSitDown() {
        devicePresent.setSitDownTime(time.toString())
        mDeviceNotify.setDetailText(Property.sitDownTime)
    }
    override fun initView() {
        toolbar!!.setBack()
        // Sets the title to "My device".
        toolbar!!.titleText().text = "我的设备"
        mDeviceBraceletModel.setDetailText(Property.braceletModel)
        mDeviceWearModel.setDetailText(Property.wearModel)
        mBatteryIcon.setProgress(0)
        // The restart row's detail shows the bound equipment's fmac value.
        mDeviceRestart.setDetailText(App.equipment.fmac)
        mDeviceVersion.setDetailText(Property.version)
    }

    override fun initListener() {
        // The switch state is set before the listener is attached, so loading the saved callState
        // does not send callNotify; only later toggles do.
        mSbCallState.isOn = Property.callState
        mSbCallState.setOnSwitchStateChangeListener(object : SwitchButton.OnSwitchStateChangeListener {
            override fun onSwitchStateChange(isChecked: Boolean) {
                devicePresent.callNotify(isChecked)
            }
        })
    }

    override fun onUnbind() {
        finish()
    }

    /**
     * Dispatches taps by view id; ids that are not listed are ignored.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.device_bracelet_model -> {
                // Mode sheet: sport stores code "1" and sleep stores code "2". Each choice updates
                // the row label, saves the code into Property and vibrates the device.
                sheetDialog = ActionSheetDialog(this@DeviceActivity).builder().setTitle("选择手环模式")
                        .addSheetItem("运动", ActionSheetDialog.SheetItemColor.Black, object : ActionSheetDialog.OnSheetItemClickListener {
                            override fun onClick(which: Int) {
                                mDeviceBraceletModel.setDetailText("运动")
                                Property.braceletModel = "1"
                                devicePresent.vibration()
                            }

                        }).addSheetItem("睡眠", ActionSheetDialog.SheetItemColor.Black, object : ActionSheetDialog.OnSheetItemClickListener {
                            override fun onClick(which: Int) {
                                mDeviceBraceletModel.setDetailText("睡眠")
                                Property.braceletModel = "2"
                                devicePresent.vibration()
                            }
                        })
                sheetDialog?.show()
            }
            R.id.device_wear_model -> {
                // The wear sheet works like the mode sheet: left hand stores "1" and right hand
                // stores "2".
                sheetDialog = ActionSheetDialog(this@DeviceActivity).builder().setTitle("选择佩带模式")
                        .addSheetItem("左手", ActionSheetDialog.SheetItemColor.Black, object : ActionSheetDialog.OnSheetItemClickListener {
                            override fun onClick(which: Int) {
                                mDeviceWearModel.setDetailText("左手")
                                Property.wearModel = "1"
                                devicePresent.vibration()
                            }

                        }).addSheetItem("右手", ActionSheetDialog.SheetItemColor.Black, object : ActionSheetDialog.OnSheetItemClickListener {
                            override fun onClick(which: Int) {
                                mDeviceWearModel.setDetailText("右手")
                                Property.wearModel = "2"
                                devicePresent.vibration()
                            }
                        })

                sheetDialog?.show()
            }

            R.id.device_restart -> {
                // Warns that restarting clears all data; only the confirm button calls restart,
                // and cancel just closes the dialog.
                AlertDialog(this).builder()
                        .setMsg("重启设备将会清除所有数据,是否要重启?")
                        .setPositiveButton("确定", View.OnClickListener {
                            devicePresent.restart()
                        }).setNegativeButton("取消", null).show()

            }
            R.id.txt_unbind -> {
                // Here the confirm label is on the negative button and cancel is on the positive
                // one. The confirm action passes the equipment's fid to unbind.
                AlertDialog(context()).builder().setMsg("是否要解除绑定?").setNegativeButton("确定", View.OnClickListener {
                    bindPresenter.unbind(App.equipment.fid)
                }).setPositiveButton("取消", null).show()
            }
            R.id.device_find_bracelet -> {
                devicePresent.vibration()
            }
            R.id.device_clock -> {
                // Opens ClockActivity with no extras.
                AnkoInternals.internalStartActivity(this, ClockActivity::class.java, arrayOf())
            }
            R.id.device_notify -> {
                // Item positions start at 1; the last item turns the reminder off
                val clickListener = object : ActionSheetDialog.OnSheetItemClickListener {
                    // Items map 1→30, 2→45, 3→60 minutes and 4→off (time 0, flag on 0). Any other
                    // position leaves `time` at its previous value and sends on 1.
                    override fun onClick(which: Int) {
                        var on:Int = 1
                        when (which) {
                            1 -> {
                                time = 30
                            }
                            2 -> {
                                time = 45
                            }
                            3 -> {
                                time = 60
                            }
                            4->{
                               time=0
                               on = 0
                            }
                            else -> {
                                on =1
                            }
                        }
                        // Sends the interval and flag at once. For example, tapping 45 minutes
                        // sends (45, 1) and leaves time at 45 for a later onSitDown, while off
                        // sends (0, 0).
                        devicePresent.sitDownNotify(time, on)
                    }

                }
                // One listener serves all four items, and the order of the addSheetItem calls
                // gives positions 1 to 4, so reordering them changes the intervals sent. The off
                // item is drawn in blue.
                sheetDialog = ActionSheetDialog(this@DeviceActivity).builder().setTitle("久坐提醒").addSheetItem("30分钟", ActionSheetDialog.SheetItemColor.Black, clickListener).
                        addSheetItem("45分钟", ActionSheetDialog.SheetItemColor.Black, clickListener).
                        addSheetItem("60分钟", ActionSheetDialog.SheetItemColor.Black, clickListener).addSheetItem("关闭", ActionSheetDialog.SheetItemColor.Blue, clickListener)
                sheetDialog?.show()

            }
        }
    }
}
