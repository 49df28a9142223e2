/*
 * Callback contract for RoutePresenter, which receives the parsed track points.
 */
package com.branora.bfydapp.ui.xinyi

import com.branora.library.mvp.IView

interface RouteView : IView {

    fun onPoints(list: List<Locate>)
}
