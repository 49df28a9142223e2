/*
 * Shows a centred search prompt with a search button and an exit button, and both pass their click
 * on to one caller listener. Pressing search hides the button and runs the SearchView animation.
 * stop undoes that, and bindStyle swaps the icon and the exit text for a second use of the dialog.
 * The view fields stay null until onCreate runs, so calling setOnClickListener earlier does
 * nothing, because every ?. call is skipped.
 */
package com.branora.bfydapp.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.branora.bfydapp.R
import com.branora.bfydapp.widget.SearchView

class SearchDialog(context: Context) : MDialog(context, R.style.Loading) {
    var button: View? = null
    var icon: ImageView? = null
    var animation: SearchView? = null
    var exit: Button? = null
    override fun onCreate() {
        setContentView(R.layout.dialog_search)
        button = findViewById(R.id.btn_search)
        exit = findViewById<Button>(R.id.btn_exit)
        icon = findViewById<ImageView>(R.id.img_icon)
        animation = findViewById<SearchView>(R.id.img_animator)
        exit?.setText("退出")
        icon?.setImageResource(R.drawable.img_ldss)
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        setGravity(Gravity.CENTER)
    }

    fun setOnClickListener(onClickListener: View.OnClickListener) {
        button?.setOnClickListener { v: View? ->
            searching()
            onClickListener.onClick(v)
        }
        exit?.setOnClickListener { v: View? ->
            dismiss()
            onClickListener.onClick(v)
        }
    }

    fun searching() {
        if (animation != null) {
            animation!!.visibility = View.VISIBLE
            animation!!.start()
        }
        button?.visibility = View.GONE
    }

    fun stop() {
        if (animation != null) {
            animation!!.stop()
            animation!!.visibility = View.GONE
        }
        button?.visibility = View.VISIBLE
    }

    fun bindStyle() {
        icon?.setImageResource(R.drawable.img_czsb)
        exit?.setText("暂不绑定")
    }
}
