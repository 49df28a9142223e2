/*
 * Extends DialogView with one callback for each kind of synced record: heart, motion and sleep.
 */
package com.branora.bfydapp.model.ble

import com.branora.bfydapp.bean.Heart
import com.branora.bfydapp.bean.Motion
import com.branora.bfydapp.bean.Sleep
import com.branora.bfydapp.present.DialogView

interface SyncView : DialogView {
    fun onSyncHeart(heart: Heart)
    fun onSyncMoving(motion: Motion)
    fun onSyncSleep(sleep: Sleep)
}
