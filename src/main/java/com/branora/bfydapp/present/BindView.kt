/*
 * Joins the dialog and device callbacks and adds a bind-result callback.
 */
package com.branora.bfydapp.present

interface BindView : DialogView, DeviceInfoView {
    /**
     * 绑定
     */
    fun onBind(success: Boolean)
}
