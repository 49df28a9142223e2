/*
 * Asks for text in a dialog with cancel and confirm buttons; on confirm it dismisses and hands the
 * EditText itself to onClickListener, so the caller reads the text from that view.
 */
package com.branora.bfydapp.dialog

import android.content.Context
import android.view.View
import android.widget.EditText
import com.branora.bfydapp.R

class InputDialog(context: Context) : MDialog(context, R.style.Loading) {
    val edtImei: EditText by lazy { findViewById<EditText>(R.id.edt_imei) }
    val btnCancel by lazy { findViewById<View>(R.id.btn_cancel) }
    val btnSure by lazy { findViewById<View>(R.id.btn_sure) }
    var onClickListener: View.OnClickListener? = null
    override fun onCreate() {
        super.onCreate()
        setContentView(R.layout.dialog_input)
    }

    /**
     * Needs the layout set first, since the lazy views are looked up on first use.
     */
    fun initListener() {
        btnCancel.setOnClickListener {
            dismiss()
        }
        btnSure.setOnClickListener {
            dismiss()
            onClickListener?.onClick(edtImei)
        }
    }
}
