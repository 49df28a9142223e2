/*
 * Shows a centered, wrap-content loading dialog with a spinning view and a message line; onCreate
 * inflates the layout and keeps references to both views, which setContent later uses.
 */
package com.branora.bfydapp.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.branora.bfydapp.R
import com.branora.bfydapp.widget.SpinView

/**
 * 一个数字滚动加载的Dialog
 */
class LoadingDialog(context: Context) : MDialog(context, R.style.Loading) {
    internal var spinView: SpinView? = null
    internal var content: TextView? = null
    override fun onCreate() {
        super.onCreate()
        val view = View.inflate(context, R.layout.loading_progress, null)
        spinView = view.findViewById<SpinView>(R.id.progress)
        content = view.findViewById<TextView>(R.id.content)
        setContentView(view)
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        setGravity(Gravity.CENTER)
    }

    /**
     * 设置文案
     *
     * @param msg 文案
     */
    fun setContent(msg: String) {
        // Before onCreate has run, content is still null and the message is silently dropped.
        if (content != null) {
            content!!.text = msg
        }
    }
}
