/*
 * Receives the list position of a request the server accepted.
 */
package com.branora.bfydapp.present

import com.branora.library.mvp.IView

interface NotifyView :IView {
    fun agreeFriend(position: Int)
    fun agreeChallenge(position: Int)
}
