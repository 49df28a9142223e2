package com.branora.bfydapp.ui.xinyi.family

import com.branora.library.mvp.IView

interface FamilyView : IView {

    /**
     * Both callbacks do nothing by default, so each screen overrides only the one it uses.
     */
    fun onFamily(family: List<Family>){}

    fun onNumber(number: Family) {}
}
