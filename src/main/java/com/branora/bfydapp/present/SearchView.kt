/*
 * Empty default bodies let an implementer override only the callbacks it needs.
 */
package com.branora.bfydapp.present

import com.branora.bfydapp.ui.sports.bean.Charts
import com.branora.library.mvp.IView

interface SearchView : IView {

    fun noUser() {

    }

    fun onUser(user: Charts) {

    }

    fun addFriend(friend: Charts) {

    }
}
