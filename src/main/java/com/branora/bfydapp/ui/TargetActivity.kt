/*
 * Screen for setting one daily target, either steps or sleep minutes, chosen by the "tag" intent
 * extra. onCreate picks a motion or sleep helper, which sets the seek bar range, colours and
 * labels. Then the presenter loads the device, and onQ2Device replaces the starting value with the
 * stored one. Seek bar drags, picker dialogs and the device callback all pass through the helper's
 * setTarget, which writes the shared step or sleepTime field. Save sends both fields to the
 * presenter, and onTarget shows a toast when it succeeds.
 */
package com.branora.bfydapp.ui

import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.branora.bfydapp.R
import com.branora.bfydapp.bean.Equipment
import com.branora.bfydapp.dialog.NumberPicker
import com.branora.bfydapp.dialog.TimePicker
import com.branora.bfydapp.present.DeviceInfoView
import com.branora.bfydapp.present.device.DeviceInfoPresenter
import com.branora.comm.BaseActivity
import com.branora.comm.util.AnimationUtil
import com.branora.library.expand.dp
import com.branora.util.App
import com.branora.util.TextSpannable
import com.jakewharton.rxbinding2.widget.RxSeekBar

import kotterknife.bindView

class TargetActivity : BaseActivity(), DeviceInfoView {
    val txtTargetTitle: TextView by bindView(R.id.txt_target_title)
    val txtStepNumber: TextView by bindView(R.id.txt_step_number)
    val txtTargetSlogan: TextView by bindView(R.id.txt_target_slogan)
    val mSeekBar: SeekBar by bindView(R.id.seekBar)
    /**
     * Step goal in steps; sleepTime is in minutes, so 420 shows as 7 hours 00 minutes.
     */
    internal var step = 6000
    var sleepTime = 420

    val devicePresenter by lazy { DeviceInfoPresenter(this) }

    companion object {
        internal val MOTION_MODEL = 1
        internal val SLEEP_MODEL = 2
    }

    /**
     * A missing extra reads as 0, and any tag other than MOTION_MODEL, including 0, selects sleep
     * mode.
     */
    fun getTag() = intent.getIntExtra("tag", 0)
    fun isMoving() = getTag() == MOTION_MODEL

    override val layout: Int = R.layout.activity_target
    var targetHelper: TargetHelper? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        targetHelper = if (isMoving()) MotionTargetHelper() else SleepTargetHelper()
        // init must run before setTarget so the seek bar max is raised first; otherwise setting
        // progress 1000 would clamp to the default max.
        targetHelper?.init(1000)
        targetHelper?.setTarget(1000, true)
        devicePresenter.device(App.equipment.fid)
    }

    interface TargetHelper {
        fun init(number: Int)
        fun select(number: Int): Int
        fun setTarget(number: Int, animation: Boolean)
    }

    override fun onQ2Device(device: Equipment) {
        step = device.planStepNumber
        sleepTime = device.sleepTimeLong
        // Only the current mode's value is shown, but both stored fields are kept so that Save
        // sends them together.
        targetHelper?.setTarget(if (isMoving()) step else sleepTime, true)
    }


    override fun onTarget() {
        toast("设置成功")
    }

    override fun initView() {
        toolbar?.setBack()
        toolbar?.setTitleText("运动目标")
        toolbar?.rightText()?.text = "保存"
        toolbar?.right()?.setOnClickListener {
            showLoad()

            // Both values are always sent as strings, whichever mode is shown; the inactive one is
            // whatever the device returned or its default.
            devicePresenter.target(App.equipment.fid, "$step", "$sleepTime")
        }
        findViewById<View>(R.id.txt_step_number).setOnClickListener { onClick() }

    }

    fun onClick() {
        targetHelper?.select(mSeekBar.progress)
    }

    override fun initListener() {
        // Each emitted progress value, from a drag or from setTarget setting progress, is redrawn
        // without animation and written back to the field that Save sends.
        RxSeekBar.changes(mSeekBar).subscribe {
            targetHelper?.setTarget(it, false)
        }
    }

    override fun onDestroy() {
        Thread.sleep(200)
        super.onDestroy()
    }


    /**
     * 运动目标设置
     */
    inner class MotionTargetHelper() : TargetHelper {
        val textSpannable = TextSpannable("")
        override fun init(number: Int) {
            mSeekBar.max = 10000
            toolbar?.setBackgroundColor(ActivityCompat.getColor(this@TargetActivity, R.color.theme))
            mSeekBar.setThumb(ActivityCompat.getDrawable(this@TargetActivity, R.drawable.ico_mb_yd))
            txtTargetTitle.text = "每日运动目标"
            txtTargetSlogan.text = "缓解身心压力，改善身体机能"

        }

        /**
         * The field is written first so that Save sees the new value even while the animated label
         * is still counting.
         */
        override fun setTarget(number: Int, animation: Boolean) {
            step = number
            if (animation) {
                AnimationUtil.animation(step, "motion", 1000, this).start()
            } else setMotion(step)
            mSeekBar.progress = number
        }

        private fun setMotion(motion: Int) {
            val s = "${motion}步"
            textSpannable.text = s
            // For 6000 the text is "6000步"; the digit length 4 and indexOf("步") 4 give the same
            // span 0..4 for size and colour.
            textSpannable.size(dp(50f), 0, motion.toString().length)
                    .foregroundColor(0xFF66CC33.toInt(), 0, s.indexOf("步"))
            txtStepNumber.text = textSpannable.spannable
        }

        override fun select(number: Int): Int {
            val picker = NumberPicker(this@TargetActivity)
            // The picker range 0 to 10000 matches the seek bar max set in init.
            picker.setAdapter(0, 10000, 10, "步")
            picker.onResultListener = object : NumberPicker.OnResultListener {
                override fun result(value: Int) {
                    targetHelper?.setTarget(value, false)
                }
            }
            picker.setCurrent(step)
            picker.initView()
            picker.show()
            // The chosen value arrives later through the listener; the return value is a fixed 0.
            return 0
        }
    }

    /**
     * 睡眠目标设置
     */
    inner class SleepTargetHelper : TargetHelper {

        val textSpannable = TextSpannable("")
        override fun init(number: Int) {
            txtTargetTitle.text = "每日睡眠目标"
            txtTargetSlogan.text = "可保精力旺盛，青春常驻"
            // 24 hours as minutes, 1440, so the progress is the sleep target itself.
            mSeekBar.max = 24 * 60
            toolbar?.setBackgroundColor(ActivityCompat.getColor(this@TargetActivity, R.color.theme_sm))
            mSeekBar.setThumb(ActivityCompat.getDrawable(this@TargetActivity, R.drawable.ico_mb_sm))
        }

        override fun setTarget(number: Int, animation: Boolean) {
            sleepTime = number
            if (animation) {
                AnimationUtil.animation(sleepTime, "sleep", 1000, this).start()
            } else setSleep(sleepTime)
            mSeekBar.progress = number
        }

        private fun setSleep(sleep: Int) {
            // For 420, hours is 7 and minutes 0, giving "7小时00分钟".
            val hours = sleep / 60
            val minutes = sleep % 60
            val format = String.format("%d小时%02d分钟", hours, minutes)
            textSpannable.text = format
            // The hour digits span 0 to indexOf("时") - 1, here 0..1; the minute digits span
            // indexOf("时") + 1 to indexOf("分"), here 3..5.
            textSpannable.size(dp(50f), 0, format.indexOf("时") - 1)
                    .foregroundColor(0xFF66CC33.toInt(), 0, format.indexOf("时") - 1)
                    .size(dp(50f), format.indexOf("时") + 1, format.indexOf("分"))
                    .foregroundColor(0xFF66CC33.toInt(), format.indexOf("时") + 1, format.indexOf("分"))
            txtStepNumber.text = textSpannable.spannable

        }

        override fun select(number: Int): Int {
            var timePickerDialog = TimePicker(this@TargetActivity)
            timePickerDialog.setOnResultListener(object : TimePicker.OnResultListener {
                override fun onResult(hour: Int, minute: Int) {
                    // Converted back to minutes; for example 8 h 30 m gives 510.
                    targetHelper?.setTarget(hour * 60 + minute, false)
                }
            })
            // Splits the stored minutes so that 420 opens the dialog at 7:00.
            timePickerDialog.setCurrent(sleepTime / 60, sleepTime % 60)
            timePickerDialog.show()

            return 0
        }
    }
}
