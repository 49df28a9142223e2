package com.branora.bfydapp.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.branora.bfydapp.R
import org.xutils.common.util.DensityUtil

/**
 * 底部弹出的选项列表，条目从1开始编号（0是标题）
 */
class ActionSheetDialog(private val context: Context) {
    private lateinit var dialog: Dialog
    private lateinit var txtTitle: TextView
    private lateinit var scrollView: ScrollView
    private lateinit var layoutContent: LinearLayout
    private var count = 0

    fun builder(): ActionSheetDialog {
        dialog = Dialog(context, R.style.MDialog)
        dialog.setContentView(R.layout.dialog_action_sheet)
        txtTitle = dialog.findViewById(R.id.txt_title)
        scrollView = dialog.findViewById(R.id.sheet_scroll)
        layoutContent = dialog.findViewById(R.id.layout_content)
        dialog.findViewById<View>(R.id.txt_cancel).setOnClickListener { dialog.dismiss() }
        dialog.window!!.setGravity(Gravity.BOTTOM)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return this
    }

    fun setTitle(title: String): ActionSheetDialog {
        txtTitle.text = title
        txtTitle.visibility = View.VISIBLE
        return this
    }

    fun addSheetItem(text: String, color: SheetItemColor, listener: OnSheetItemClickListener?): ActionSheetDialog {
        val which = ++count
        val item = TextView(context)
        item.text = text
        item.textSize = 17f
        item.gravity = Gravity.CENTER
        item.setTextColor(color.color)
        item.setBackgroundColor(0xFFFFFFFF.toInt())
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(48f))
        params.topMargin = 1
        item.layoutParams = params
        item.setOnClickListener {
            dialog.dismiss()
            listener?.onClick(which)
        }
        layoutContent.addView(item)
        return this
    }

    fun show() {
        // Many items scroll within half the screen.
        if (count > 6) {
            scrollView.layoutParams.height = context.resources.displayMetrics.heightPixels / 2
        }
        dialog.show()
    }

    fun interface OnSheetItemClickListener {
        fun onClick(which: Int)
    }

    enum class SheetItemColor(val color: Int) {
        Black(0xFF333333.toInt()),
        Blue(0xFF037BFF.toInt()),
        Red(0xFFFD4A2E.toInt()),
        // A white label would not show on the white sheet, so it is a light grey.
        White(0xFF999999.toInt())
    }
}
