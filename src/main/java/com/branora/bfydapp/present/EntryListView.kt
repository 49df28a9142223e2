/*
 * Callbacks EntryListPresenter uses to deliver a loaded list and a notified row position.
 */
package com.branora.bfydapp.present

import com.branora.bfydapp.ui.sports.bean.Charts
import com.branora.library.mvp.IView

interface EntryListView:IView {

    fun onList(list:List<Charts>)

    fun onNotify(position: Int)
}
