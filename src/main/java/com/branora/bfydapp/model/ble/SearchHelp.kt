/*
 * Runs Bluetooth LE scans with a timeout, in two variants: one on the adapter's
 * startLeScan/stopLeScan and one on the API 21 BluetoothLeScanner. Each variant builds one scan
 * callback on the first startSearch and reuses it, passing each found device to the latest
 * caller's SearchCallBack. startSearch first stops any running scan and pending timeout, then
 * posts a new timeout and starts scanning. stopSearch clears the handler and stops the scan, so it
 * can be called at any time, including by the timeout itself.
 */
package com.branora.bfydapp.model.ble

import android.annotation.TargetApi
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.os.Handler
import android.util.Log

abstract class SearchHelp(val adapter: BluetoothAdapter) {

    /**
     * Handler() binds to the looper of the thread that builds this object, so timeouts run on that
     * thread.
     */
    val handler: Handler = Handler()

    /**
     * The latest caller's callback, which the reused scan callback reports to.
     */
    protected var searchCallBack: BluetoothManager.SearchCallBack? = null

    abstract fun startSearch(time: Int, callBack: BluetoothManager.SearchCallBack)
    abstract fun stopSearch()

    companion object {
        fun jbSearchHelp(adapter: BluetoothAdapter): SearchHelp? =
            object : SearchHelp(adapter) {

                private var scanCallback: BluetoothAdapter.LeScanCallback? = null

                override fun startSearch(time: Int, callBack: BluetoothManager.SearchCallBack) {
                    searchCallBack = callBack

                    // Built on the first call only and then reused, so stopLeScan gets the same
                    // object that started the scan. Results go to the latest call's callBack.
                    if (scanCallback == null) {
                        scanCallback = BluetoothAdapter.LeScanCallback { device, rssi, scanRecord ->
                            searchCallBack?.onResult(device)
                        }
                    }

                    // Clearing the old scan and timeout first means repeated startSearch calls
                    // leave exactly one timeout pending.
                    stopSearch()
                    // After time ms this stops the scan and reports onFail(-1).
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            stopSearch()
                            callBack.onFail(-1)
                        }
                    }, time.toLong())

                    adapter.startLeScan(scanCallback)
                }

                override fun stopSearch() {
                    // A null token removes every runnable and message on this handler, which
                    // cancels a pending timeout when the scan is stopped early.
                    handler.removeCallbacksAndMessages(null)
                    adapter.stopLeScan(scanCallback)
                }

            }

        // TargetApi only silences lint; callers must still check that the device runs API 21 or
        // later before using this variant.
        @TargetApi(21)
        fun lpSearchHelp(adapter: BluetoothAdapter): SearchHelp? =
            object : SearchHelp(adapter) {

                var scanCallback: ScanCallback? = null

                override fun startSearch(time: Int, callBack: BluetoothManager.SearchCallBack) {
                    searchCallBack = callBack
                    if (scanCallback == null) {
                        scanCallback = object : ScanCallback() {

                            // Only the super call runs here, so a failed scan reaches the caller
                            // only through the timeout's onFail(-1).
                            override fun onScanFailed(errorCode: Int) {
                                super.onScanFailed(errorCode)

                            }

                            @TargetApi(21)
                            override fun onScanResult(callbackType: Int, result: ScanResult) {
                                super.onScanResult(callbackType, result)
                                searchCallBack?.onResult(result.device)
                            }

                            // Batch results are not forwarded; only single results from
                            // onScanResult reach searchCallBack.
                            override fun onBatchScanResults(results: List<ScanResult>?) {
                                super.onBatchScanResults(results)
                            }
                        }
                    }

                    stopSearch()

                    // As in the older variant, the timeout stops the scan before reporting
                    // onFail(-1).
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            Log.e("timeout", "searching time out")
                            stopSearch()
                            callBack.onFail(-1)
                        }
                    }, time.toLong())

                    adapter.bluetoothLeScanner.startScan(scanCallback)
                }

                override fun stopSearch() {
                    handler.removeCallbacksAndMessages(null)
                    adapter.bluetoothLeScanner.stopScan(scanCallback)
                }
            }
    }

}
