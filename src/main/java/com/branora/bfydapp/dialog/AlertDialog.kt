package com.branora.bfydapp.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.branora.bfydapp.R

/**
 * 确认对话框：一段消息和最多两个按钮，只显示设置过的按钮
 */
class AlertDialog(private val context: Context) {
    private lateinit var dialog: Dialog
    private lateinit var txtMsg: TextView
    private lateinit var btnNeg: TextView
    private lateinit var btnPos: TextView

    fun builder(): AlertDialog {
        dialog = Dialog(context, R.style.MDialog)
        dialog.setContentView(R.layout.dialog_alert)
        txtMsg = dialog.findViewById(R.id.txt_msg)
        btnNeg = dialog.findViewById(R.id.btn_neg)
        btnPos = dialog.findViewById(R.id.btn_pos)
        return this
    }

    fun setMsg(msg: String?): AlertDialog {
        txtMsg.text = msg
        return this
    }

    fun setCancelable(cancel: Boolean): AlertDialog {
        dialog.setCancelable(cancel)
        return this
    }

    fun setPositiveButton(text: String, listener: View.OnClickListener?): AlertDialog {
        return setButton(btnPos, if (text.isEmpty()) "确定" else text, listener)
    }

    fun setNegativeButton(text: String, listener: View.OnClickListener?): AlertDialog {
        return setButton(btnNeg, if (text.isEmpty()) "取消" else text, listener)
    }

    private fun setButton(button: TextView, text: String, listener: View.OnClickListener?): AlertDialog {
        button.text = text
        button.visibility = View.VISIBLE
        button.setOnClickListener {
            dialog.dismiss()
            listener?.onClick(it)
        }
        return this
    }

    fun show() {
        dialog.show()
    }
}
