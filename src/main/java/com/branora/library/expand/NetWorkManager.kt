/*
 * Process-wide helper that reports whether any network, Wi-Fi or mobile data is connected. The
 * first call to instance keeps one object built from the application context, and later calls
 * reuse it. isWifiConnect and isMobileConnect both go through networkInfo, which looks up a
 * network of the given type. The Android version decides whether that lookup goes by type directly
 * or by scanning every network.
 */
package com.branora.library.expand

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build

class NetWorkManager private constructor(context: Context) {
    companion object {
        /**
         * The value is set on the first call to instance and never cleared, so any Context passed
         * later is ignored.
         */
        private var networkManager: NetWorkManager? = null
        val TYPE_WIFI = ConnectivityManager.TYPE_WIFI
        val TYPE_MOBILE = ConnectivityManager.TYPE_MOBILE
        fun instance(context: Context): NetWorkManager {
            // The application context is stored instead of the caller's context, so the singleton
            // outlives no Activity.
            return networkManager ?: NetWorkManager(context.applicationContext).also {
                networkManager = it
            }
        }
    }

    var connectivityManager: ConnectivityManager
    var wifiManager: WifiManager

    init {
        connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    /**
     * 判断网络是否连接
     *
     * @return true或者false
     */
    fun isConnect(): Boolean {
        // This checks only the active network, so it can be false while another network is up but
        // not the default.
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    /**
     * 判断是wifi网络
     *
     * @return true或者false
     */
    fun isWifiConnect(): Boolean {
        val info = networkInfo(TYPE_WIFI)
        return info != null && info.isConnected
    }

    /**
     * 判断是否为移动数据网络
     *
     * @return true或者false
     */
    fun isMobileConnect(): Boolean {
        val networkInfo = networkInfo(TYPE_MOBILE)
        return networkInfo != null && networkInfo.isConnected
    }

    /**
     * 从网络连接管理器中获取指定类型的网络信息
     *
     * @param networkType 网络类型
     */
    fun networkInfo(networkType: Int): NetworkInfo? {
        // Before Lollipop the type-based lookup is used. From Lollipop on, every current network
        // is scanned instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return connectivityManager.getNetworkInfo(networkType)
        }
        val networks = connectivityManager.allNetworks
        // The first network whose type matches is returned, so with two of one type the one listed
        // first wins.
        for (i in networks.indices) {
            val networkInfo = connectivityManager.getNetworkInfo(networks[i])
            // A network lost since the listing has no info any more.
            if (networkInfo?.type == networkType) {
                return networkInfo
            }
        }
        // This is also the result when no network of that type exists, which both callers treat as
        // not connected.
        return null
    }
}
