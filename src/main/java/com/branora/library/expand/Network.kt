/*
 * Extension functions on ConnectivityManager that give the same connection checks as
 * NetWorkManager without a singleton, so any code holding a ConnectivityManager can call them.
 * They use NetWorkManager's type constants, and the Wi-Fi and mobile checks go through
 * networkInfo.
 */
package com.branora.library.expand

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build

/**
 * 判断网络是否连接
 *
 * @return true或者false
 */
fun ConnectivityManager.isConnect(): Boolean {
    val networkInfo = this.activeNetworkInfo
    return networkInfo != null && networkInfo.isConnected
}

/**
 * 判断是wifi网络
 *
 * @return true或者false
 */
fun ConnectivityManager.isWifiConnect(): Boolean {
    val info = networkInfo(NetWorkManager.TYPE_WIFI)
    return info != null && info.isConnected
}

/**
 * 判断是否为移动数据网络
 *
 * @return true或者false
 */
fun ConnectivityManager.isMobileConnect(): Boolean {
    val networkInfo = networkInfo(NetWorkManager.TYPE_MOBILE)
    return networkInfo != null && networkInfo.isConnected
}

/**
     * 从网络连接管理器中获取指定类型的网络信息
     *
     * @param networkType 网络类型
     */
fun ConnectivityManager.networkInfo(networkType: Int): NetworkInfo? {
    // Older versions look up the network by type. Newer ones scan allNetworks and return the first
    // network of that type.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        return this.getNetworkInfo(networkType)
    }
    val networks = this.allNetworks
    for (i in networks.indices) {
        val networkInfo = this.getNetworkInfo(networks[i])
        // A safe call is used because a network can drop after the listing and return null here.
        if (networkInfo?.type == networkType) {
            return networkInfo
        }
    }
    return null
}
