/*
 * Clock screen callbacks: onClocks and onDelete default to no-ops, but onUpdate has no default.
 */
package com.branora.bfydapp.ui.setting.clock

import com.branora.bfydapp.present.DialogView

interface ClockView : DialogView {

    fun onClocks(clocks: List<Clock>) {}

    fun onDelete(position: Int) {}

    fun onUpdate(position: Int, clock: Clock)
}
