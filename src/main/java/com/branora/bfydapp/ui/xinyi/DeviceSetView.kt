/*
 * Lets a presenter report whether a setting call succeeded, with an optional value.
 */
package com.branora.bfydapp.ui.xinyi

import com.branora.bfydapp.present.DeviceInfoView

interface DeviceSetView:DeviceInfoView {

    fun onResult(success:Boolean,value:Any?)

}
