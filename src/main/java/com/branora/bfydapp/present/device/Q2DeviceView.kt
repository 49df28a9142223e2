/*
 * Q2 device event callbacks, with empty defaults, so implementers override only what they need.
 */
package com.branora.bfydapp.present.device

import com.branora.bfydapp.present.DialogView

interface Q2DeviceView:DialogView {
    fun onSync(version:Int){}
    fun onPower(battery:Int){}
    fun onSitDown(){}
}
