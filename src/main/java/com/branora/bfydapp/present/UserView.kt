/*
 * Callbacks UserPresenter drives; the countdown hooks default to doing nothing.
 */
package com.branora.bfydapp.present

import com.branora.library.mvp.IView

interface UserView : IView {

    fun startCountDown() {}

    fun countDown(second: Long) {}


    fun stopCountDown() {}
    fun toLoginUI()
}
