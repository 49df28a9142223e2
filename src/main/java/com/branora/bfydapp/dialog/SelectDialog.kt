/*
 * Offers two choices: one opens BindActivity and the other calls an optional OnSearchListener.
 * Both choices then dismiss the dialog.
 */
package com.branora.bfydapp.dialog

import android.content.Context
import android.content.Intent
import android.view.View
import com.branora.bfydapp.R
import com.branora.bfydapp.ui.xinyi.BindActivity

class SelectDialog(context: Context) : MDialog(context, R.style.Loading) {
    internal var onListener: OnSearchListener? = null

    fun setOnListener(l: OnSearchListener) {
        onListener = l
    }

    override fun onCreate() {
        super.onCreate()
        setContentView(R.layout.dialog_select)
        findViewById<View>(R.id.btn_q3).setOnClickListener {
            context.startActivity(Intent(context, BindActivity::class.java))
            dismiss()
        }
        findViewById<View>(R.id.btn_q2).setOnClickListener {
            // If no listener is set, this button only dismisses the dialog.
            if (onListener != null) {
                onListener!!.search()
            }
            dismiss()
        }
    }

    /**
     * Because this is a fun interface, a Kotlin lambda can be passed to setOnListener.
     */
    fun interface OnSearchListener {
        fun search()
    }
}
