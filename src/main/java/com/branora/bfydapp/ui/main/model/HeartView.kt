/*
 * View callback that receives the list of heart records to show.
 */
package com.branora.bfydapp.ui.main.model

import com.branora.bfydapp.bean.Heart
import com.branora.library.mvp.IView

interface HeartView : IView {
    fun onHeartList(list: List<Heart>)
}
