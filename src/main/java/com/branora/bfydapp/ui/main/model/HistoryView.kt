/*
 * View callbacks for a loaded page of history records or a failed load.
 */
package com.branora.bfydapp.ui.main.model

import com.branora.bfydapp.bean.HeartRecord
import com.branora.library.mvp.IView

interface HistoryView : IView {
    fun onHeartList(list: List<HeartRecord>)
    fun onError()
}
