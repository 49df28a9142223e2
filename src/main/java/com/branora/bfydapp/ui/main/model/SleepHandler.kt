/*
 * Turns a sleep-sync Bluetooth package into a result by splitting its text on "!" and passing the
 * first two parts to BlueDataUtil.sleep.
 */
package com.branora.bfydapp.ui.main.model

import com.branora.bfydapp.ble.BlueDataUtil
import com.branora.bfydapp.ble.PackageHandler

abstract class SleepHandler : PackageHandler(BlueDataUtil.ACTION_SYNC_SLEEP) {
    override fun handler(): Any {
        val split = "!".toRegex().split(mPackageData!!.toString(), 0)
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()
        return BlueDataUtil.sleep(split[0], split[1])
    }

}
