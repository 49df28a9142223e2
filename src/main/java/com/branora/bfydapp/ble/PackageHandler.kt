/*
 * Reassembles a multi-packet Bluetooth reply for one command code. A RECEIVER packet whose second
 * byte equals cmd opens a session, and SEND packets are then buffered until a finish flag arrives.
 * Progress reaches subclasses through onResult: 12 when a session opens, 13 for no data or an
 * exception, and 11 with handler()'s parsed result when the reply is complete. Acknowledgements go
 * out through write, which does nothing unless overridden.
 */
package com.branora.bfydapp.ble

import org.xutils.common.util.LogUtil

/**
 * 类说明：分包处理器
 */
abstract class PackageHandler
/**
 * 构造器
 *
 * @param cmd
 */(protected var cmd: Int) : BluetoothHandler {
    protected var isHandling: Boolean = false
    protected var packageCount: Int = 0
    // Sequence bytes taken from the first packet and echoed back in every next-package request.
    protected var packageSequence = IntArray(2)

    /**
     * 处理的数据. <br></br>
     */
    protected var mPackageData: StringBuffer? = null

    // Returns whether a session is still open. An exception, such as a packet shorter than the
    // indexes read, reports state 13 but leaves isHandling unchanged.
    override fun onReceive(data: ByteArray): Boolean {
        try {
            if (data[0].toInt() == BlueDataUtil.RECEIVER) {
                returnData(data)
            } else if (data[0].toInt() == BlueDataUtil.SEND) {
                if (isHandling) {
                    packageData(data)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            onResult(13, "获取异常")
        }

        return isHandling
    }

    /**
     * 处理返回包. <br></br>
     *
     * @param data
     * <br></br>
     */
    override fun returnData(data: ByteArray) {
        if (cmd != data[1].toInt()) {
            LogUtil.e("not handler")
            isHandling = false
            return
        }
        packageCount = BlueDataUtil.fromHex(
                BlueDataUtil.valueOf(data, 3, 5))
        mPackageData = StringBuffer()
        isHandling = true
        if (packageCount == 0) {
            onResult(13, "没有数据")
            isHandling = false
        } else {
            onResult(12, "返回结果")
        }
    }

    protected open fun packageData(data: ByteArray) {
        val flag = data[2]
        if (flag == 0x01.toByte()) {
            LogUtil.e("first package")
            // 读取_首包, 保存序列号
            packageSequence[0] = data[5].toInt()
            packageSequence[1] = data[6].toInt()
            return
        }
        // The first-flagged packet carries only sequence bytes and is not buffered. Every later
        // chunk is appended before the flag check, so the closing chunk is in the buffer when
        // handler() runs.
        mPackageData?.append(BlueDataUtil.valueOf(data, 3, data.size))
        if (flag.toInt() == BlueDataUtil.FLAG_NEXT) {
            nextPackage()
        } else if (flag.toInt() == BlueDataUtil.FLAG_FINISH) {
            onFinish()
        }
    }

    /**
     * 下一包. <br></br>
     */
    protected fun nextPackage() {
        LogUtil.e("next long package")
        // A "!" follows each non-final chunk, so three chunks end up as c1!c2!c3 in the buffer.
        mPackageData?.append("!")
        write(BlueDataUtil.builderNextPackage(packageSequence[0],
                packageSequence[1]))
    }

    /**
     * 完成. <br></br>
     */
    protected fun onFinish() {
        write(BlueDataUtil.builderNextPackage(0xff, 0xff))
        LogUtil.e("finish onReceiver")
        isHandling = false
        onResult(11, handler())
    }

    protected abstract fun handler(): Any

    abstract fun onResult(state: Int, obj: Any)

    /**
     * 写入返回值. <br></br>
     *
     * @param byteArray
     * <br></br>
     */
    open fun write(byteArray: ByteArray) {

    }
}
