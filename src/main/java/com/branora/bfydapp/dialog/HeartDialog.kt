/*
 * Shows the heart_show layout as a full-width dialog pinned to the bottom, with a height the
 * caller passes to create; create also blocks back-press and outside-touch cancelling.
 */
package com.branora.bfydapp.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import com.branora.bfydapp.R

class HeartDialog(context: Context) : MDialog(context,R.style.HeartDialog) {
    override fun init() {
        super.init()
    }

    fun create(height: Int): HeartDialog {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        setHeight(height)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        return this
    }

    override fun onCreate() {
        setContentView(R.layout.heart_show)
        setGravity(Gravity.BOTTOM)
    }
}
