/*
 * Lets the user toggle seven day rows, Monday to Sunday, with each day stored in select as 0 or 1.
 * onCreate seeds select and the buttons from the "locType" extra. Each row click flips both the
 * radio button and its flag. The toolbar's right action posts the array on App.bus and then closes
 * the screen.
 */
package com.branora.bfydapp.ui.setting.clock

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import com.branora.bfydapp.R
import com.branora.comm.BaseActivity
import com.branora.util.App
import kotterknife.bindViews

class ClockTimeActivity : BaseActivity() {
    override val layout = R.layout.activity_day_select
    /**
     * Indices run Monday to Sunday; mButtons and select share this order, so all
     * three must stay aligned.
     */
    val ids = intArrayOf(R.id.fl_monday, R.id.fl_tuesday, R.id.fl_wednesday, R.id.fl_thursday,
            R.id.fl_friday, R.id.fl_saturday, R.id.fl_sunday)

    val mButtons by bindViews<RadioButton>(R.id.img_monday, R.id.img_tuesday, R.id.img_wednesday, R.id.img_thursday,
            R.id.img_friday, R.id.img_saturday, R.id.img_sunday)
    /**
     * If onCreate finds no extra, it falls back to all zeros, so the array is never null after
     * onCreate.
     */
    var select:IntArray? = intArrayOf(0,0,0,0,0,0,0)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        select = intent.getIntArrayExtra("locType")
        if(select == null){
            select = intArrayOf(0,0,0,0,0,0,0)
        }
        select!!.forEachIndexed { i, _ ->
            mButtons[i].isChecked= select!![i] != 0
        }
    }

    override fun initView() {
        toolbar!!.setBack()
        title = "选择时间"
        toolbar!!.rightText().setText("确定")
        toolbar!!.right().setOnClickListener {
            // Posts the same array instance that click mutated, so receivers see the final 0/1
            // flag for each day.
            App.bus.post(select)
            finish()
        }

    }

    override fun initListener() {
        // Listeners go on the fl_ container rows, so a tap anywhere on a row toggles that day.
        ids.forEach {
            findViewById<View>(it).setOnClickListener { click(it) }
        }
    }

    fun click(view: View){
       ids.forEachIndexed { index, id ->
           if(view.id == id ){
               mButtons[index].isChecked = !mButtons[index].isChecked
               // The flag and the button flip together to stay in step; any nonzero value becomes
               // 0, and 0 becomes 1.
               select!![index] = if(select!![index]!=0) 0 else 1
           }
       }
    }


}
