/*
 * Handles step-sync packets by removing every "!" from the buffered package text before passing it
 * to getYDSJ.
 */
package com.branora.bfydapp.ui.main.model

import com.branora.bfydapp.ble.BlueDataUtil
import com.branora.bfydapp.ble.PackageHandler

abstract class MotionHandler : PackageHandler(BlueDataUtil.ACTION_SYNC_STEP) {

    override fun handler(): Any {
        return BlueDataUtil.getYDSJ(mPackageData!!.toString().replace("!", ""), 165)
    }
}
