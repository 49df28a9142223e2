/*
 * Dialog show, dismiss and timeout callbacks keyed by an Int type, all no-ops by default.
 */
package com.branora.bfydapp.present

import com.branora.library.mvp.IView

interface DialogView : IView {
    /**
     * 弹出对话框
     */
    fun showDialogWith(type: Int) {

    }

    /**
     * 对话框消失
     */
    fun dismiss(type: Int) {

    }

    /**
     * 超时
     */
    fun timeOut(type: Int) {

    }
}
