package com.branora.comm.util

import android.content.Context
import com.branora.library.expand.dp

object Density {

    /**
     * Same as Context.dp in library.expand: dp to pixels, fraction dropped.
     */
    fun dp2px(context: Context, dp: Float): Int = context.dp(dp)
}
