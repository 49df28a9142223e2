package com.branora.bfydapp.present

import com.branora.library.mvp.IView

interface UserView : IView {

    fun startContDown() {}

    fun contDown(cont: Long) {}


    fun stopContDown() {}
    fun toLoginUI()
}
