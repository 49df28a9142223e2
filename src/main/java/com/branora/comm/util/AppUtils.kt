package com.branora.comm.util

import android.content.Context

object AppUtils {

    fun getVersionName(context: Context): String =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
}
