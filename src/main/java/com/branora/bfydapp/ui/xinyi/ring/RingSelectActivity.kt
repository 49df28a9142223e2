/*
 * Lets the user pick one of five ringtones and plays a preview on each tap. mButtons, ids and
 * sounds are parallel arrays indexed by select, the 0-based choice. onCreate turns the incoming
 * 1-based locType into that index. The confirm button posts the choice back as a 1-based Ring
 * event on the app bus, then closes the screen.
 */
package com.branora.bfydapp.ui.xinyi.ring

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import com.branora.bfydapp.R
import com.branora.comm.BaseActivity
import com.branora.util.App
import kotterknife.bindViews

/**
 * 选择铃声
 */

class RingSelectActivity : BaseActivity() {
    override val layout = R.layout.activity_ring_select
    val mButtons by bindViews<RadioButton>(R.id.img_tuesday, R.id.img_wednesday, R.id.img_thursday, R.id.img_friday, R.id.img_saturday)
    val ids = intArrayOf(R.id.fl_tuesday, R.id.fl_wednesday, R.id.fl_thursday, R.id.fl_friday, R.id.fl_saturday)
    val sounds by lazy {
        intArrayOf(R.raw.s1imy01, R.raw.s1imy02, R.raw.s1imy03, R.raw.s1imy04, R.raw.s1imy05)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        select = intent.getIntExtra("locType",0)
        // locType 3 gives index 2; 0, the default when the extra is absent, stays 0 instead of
        // going negative.
        if(select-1>=0) select--
        mButtons[select].isChecked = true

    }
    /**
     * Bus event read by RingActivity.receiver; ring is 1-based.
     */
    class Ring(val ring:Int)

    override fun initView() {

        toolbar?.setTitleText("选择铃声")
        toolbar?.setBack()
        toolbar!!.rightText().text = "确定"
        toolbar!!.right().setOnClickListener {
            // Adds 1 so index 2 is posted as ring 3, matching the locType numbering.
            App.bus.post(Ring(select+1))
            finish()
        }

    }

    override fun initListener() {
        for (id in ids) {
            findViewById<View>(id).setOnClickListener {
                click(it)
                play()
            }
        }
    }

    private var mp: MediaPlayer? = null
    /**
     * Resets and releases any earlier player before creating one for sounds[select], so a new tap
     * replaces the preview that is playing.
     */
    fun play(): MediaPlayer {
        if (mp != null) {
            mp!!.reset()
            mp!!.release()
        }

        mp = MediaPlayer.create(this, sounds[select])
        mp!!.setLooping(false)
        mp!!.start()
        return mp!!
    }

    internal var select = 0
    fun click(view: View) {
        var i=0
        for (id in ids) {
            val button = mButtons[i++]
            if (view.id == id) {
                button.isChecked=(true)
                // i was already advanced when the button was taken, so i-1 is the index of the
                // matching frame.
                select = i-1
            } else {
                button.isChecked=(false)
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mp?.reset()
        mp?.release()
    }






}
