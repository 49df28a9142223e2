/*
 * Interprets heart-rate packets: returnData handles the reply to the start command and packageData
 * the results, reporting both through onResult codes 11, 12 and 13 while isHandling tracks whether
 * a measurement is running.
 */
package com.branora.bfydapp.ui.main.model

import com.branora.bfydapp.ble.BlueDataUtil
import com.branora.bfydapp.ble.PackageHandler
import org.xutils.common.util.LogUtil

abstract class HeartHandler : PackageHandler(BlueDataUtil.ACTION_HEART) {

    override fun returnData(data: ByteArray) {
        // Byte 1 must match cmd; otherwise the packet is ignored and handling stops.
        if (cmd != data[1].toInt()) {
            LogUtil.e("Not handler")
            isHandling = false
            return
        }
        val flag = data[4].toInt()
        if (flag == 0) {
            onResult(12, "开始测量")
            isHandling = true
        } else {
            isHandling = false
            when (flag) {
                2 -> {
                    LogUtil.e("No support heart rate function")
                    onResult(13, "不支持心率功能")
                }
                else -> {
                    onResult(13, "心率功能暂不可用,请检查是否电量过低!")
                    LogUtil.e("Abnormal heart rate detection, or temporarily unavailable")
                }
            }
        }
    }

    override fun packageData(data: ByteArray) {
        val isFinish = data[5].toInt() == 0x01
        System.out.println("flag = ${data[4].toInt()}")
        if (isFinish) {
            val flag = data[4]
            LogUtil.e("measure heart success")
            // Masked with 0xFF to read the byte as unsigned, so a byte of -100 reports 156.
            onResult(11, flag.toInt() and 0xFF)
        }
    }

    protected override fun handler(): Any {
        return ""
    }

}
