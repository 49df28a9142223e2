/*
 * Shows two number wheels for a heart rate range, preselects them from the device's stored range
 * and saves the chosen range through DeviceSetPresenter. onCreate asks the presenter for device
 * info, and onQ3Device then moves the wheels. The save button turns wheel positions back into
 * values and sends them as "min-max".
 */
package com.branora.bfydapp.ui.xinyi

import android.os.Bundle
import com.branora.bfydapp.R
import com.branora.comm.BaseActivity
import com.branora.comm.wheel.WheelView
import com.branora.comm.wheel.adapter.NumericWheelAdapter
import com.branora.util.App
import kotterknife.bindView

class HeartSetActivity:BaseActivity(),DeviceSetView {


    override val layout= R.layout.activity_heart_set

    val minWheel: WheelView by bindView(R.id.wh_one)
    val maxWheel: WheelView by bindView(R.id.wh_two)

    /**
     * These are the lowest values on each wheel; the adapters and both item/value conversions rely
     * on them, so they must change together.
     */
    val oneMin=35
    val twoMin=60

    val devicePresenter:DeviceSetPresenter by lazy { DeviceSetPresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLoad()
        devicePresenter.device(App.equipment.fid)
    }


    override fun onResult(success: Boolean, value: Any?) {
    }


    override fun initView() {
        super.initView()

        // The low wheel tops out at 60, where the high wheel begins, so the saved low value cannot
        // exceed the high one.
        minWheel.setViewAdapter(NumericWheelAdapter(this,oneMin,60))
        maxWheel.setViewAdapter(NumericWheelAdapter(this,twoMin,175))

        minWheel.setWheelBackground(R.drawable.trans_bg)
        maxWheel.setWheelBackground(R.drawable.trans_bg)
        minWheel.setShadowColor(0, 0, 0)
        maxWheel.setShadowColor(0, 0, 0)

        toolbar?.setBack()
        title = "心率设置"
        toolbar?.rightText()?.setText("保存")
        toolbar?.right()?.setOnClickListener{
            // wheel positions are offsets from the lowest selectable value
            val min=minWheel.getCurrentItem()+oneMin
            val max=maxWheel.getCurrentItem()+twoMin
            devicePresenter.setHeart("5","$min-$max")
        }
    }


    override fun onQ3Device(device: Config) {
        // Expects "min-max"; a null range leaves the wheels at their lowest, and a non-numeric
        // part throws. For example, "50-120" selects items 15 and 60.
        val heart = device.fheartRange?.split("-") ?: return

        // A string without "-" makes heart[1] throw, and a stored value below a wheel's lowest
        // value gives a negative item.
        val defMin=heart[0].toInt()-oneMin
        val defMax=heart[1].toInt()-twoMin

        minWheel.setCurrentItem(defMin)
        maxWheel.setCurrentItem(defMax)
    }

}
