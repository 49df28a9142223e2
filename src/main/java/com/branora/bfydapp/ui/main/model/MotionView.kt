/*
 * Callbacks for delivered motion lists and finished loads; both default to doing nothing.
 */
package com.branora.bfydapp.ui.main.model

import com.branora.bfydapp.bean.Motion
import com.branora.library.mvp.IView

interface MotionView : IView {
    fun onMotionList(list: List<Motion>) {}

    fun onComplete() {}
}
