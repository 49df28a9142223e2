/*
 * Lets the user view and change a device's location mode and reporting interval. On create it
 * shows a loading state and asks DeviceSetPresenter for the settings of the current equipment;
 * onQ3Device fills locTime (seconds) and locType (an index into items) from the returned Config
 * and marks the matching item. Choosing an interval from the action sheet or tapping a mode item
 * updates these shared fields and sends both values together through locationModel, so each change
 * also carries the other setting's current value.
 */
package com.branora.bfydapp.ui.xinyi

import android.os.Bundle
import com.branora.bfydapp.R
import com.branora.bfydapp.dialog.ActionSheetDialog
import com.branora.comm.BaseActivity
import com.branora.comm.view.ItemView
import com.branora.util.App
import kotterknife.bindView
import kotterknife.bindViews

class LocModelActivity : BaseActivity(), DeviceSetView {


    override fun onResult(success: Boolean, value: Any?) {


    }

    var locType: Int = 0
    override val layout = R.layout.activity_loc_model
    /**
     * The order of these ids defines locType: the first bound view is index 0, the second 1, the
     * third 2.
     */
    val items: List<ItemView> by bindViews(R.id.item_mix_mode, R.id.item_normal_mode, R.id.item_accurate_mode)
    val minute: ItemView by bindView(R.id.item_minute)
    /**
     * Kept in seconds; the default 300 shows as 5 in the minute label until onQ3Device replaces
     * it.
     */
    var locTime: Int = 300

    val devicePresenter: DeviceSetPresenter by lazy { DeviceSetPresenter(this) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLoad()
        devicePresenter.device(App.equipment.fid)


    }

    override fun initView() {
        title = "定位模式"
        toolbar?.setBack()
        minute.setDetailText("${locTime / 60}分钟")

        minute.setOnClickListener {

            val dialog = ActionSheetDialog(this).builder()
            val listener = object : ActionSheetDialog.OnSheetItemClickListener {
                override fun onClick(which: Int) {
                    // The dialog's which value times five gives minutes, stored as seconds: which
                    // 2 gives 10 minutes and locTime 600.
                    val minutes = which * 5
                    minute.setDetailText("${minutes}分钟")
                    locTime = minutes * 60
                    devicePresenter.locationModel(locTime.toString(), locType.toString())
                }
            }
            for (item in arrayListOf("5分钟", "10分钟", "15分钟", "20分钟", "25分钟", "30分钟")) {
                dialog.addSheetItem(item, ActionSheetDialog.SheetItemColor.White, listener)
            }
            dialog.show()
        }


        for (item in items) {
            item.setOnClickListener { select(it.id) }
        }
    }

    override fun onQ3Device(device: Config) {
        locTime = (device.flocation ?: "300").toInt()
        minute.setDetailText("${locTime / 60}分钟")

        locType = (device.floctype ?: "0").toInt()
        // The floctype number indexes items directly, so a stored value of 1 marks the second
        // bound view.
        items[locType].arrow().setImageResource(R.drawable.ico_selected)

    }


    fun select(id: Int) {
        items.forEachIndexed { index, view ->

            if (view.id == id) {
                view.arrow().setImageResource(R.drawable.ico_selected)
                locType = index
                // Sends the current locTime with the new mode, so switching mode keeps the
                // interval already chosen.
                devicePresenter.locationModel(locTime.toString(), locType.toString())
            } else {
                view.arrow().setImageResource(R.drawable.ico_select)
            }
        }

    }

}
