package com.branora.util

/**
 * A bus event asking a list screen to change the row at position to bean.
 */
class AdapterEvent<T>(val type: Int, val position: Int, val bean: T) {
    companion object {
        const val ACTION_UPDATE = 1
        const val ACTION_DELETE = 2
    }
}
