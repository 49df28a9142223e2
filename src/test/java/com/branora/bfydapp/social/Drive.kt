package com.branora.bfydapp.social

import android.app.Dialog
import android.view.View
import android.widget.AbsListView
import android.widget.ListView
import com.branora.Host
import com.branora.Host.top
import com.branora.comm.BaseActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.xutils.common.util.MD5
import standin.UserRec

/** Helpers that drive the app's own screens, shared by this area's tests. */
object Drive {
    private var mobiles = 0

    /** Another user on the server, who never logs in here (Host.signIn numbers from 139). */
    fun other(nickname: String): UserRec =
            Host.server.accounts.create(String.format("136%08d", ++mobiles), MD5.md5("123456")).apply { fnickname = nickname }

    fun toolbarRight() = (top as BaseActivity).toolbar!!.right().performClick()

    /** The latest shown dialog that holds a view [id]. */
    fun dialogWith(id: Int): Dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }

    /** The rows of [list] between its header and its footer. */
    fun rows(list: ListView) = list.count - list.headerViewsCount - list.footerViewsCount

    /** The user drags [list] to its end, as the pull-up that loads the next page. */
    fun pullUp(list: ListView) {
        scrollState(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
        repeat(list.count) { if (list.lastVisiblePosition < list.count - 1) list.scrollListBy(list.height / 2) }
        scrollState(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
    }

    private fun scrollState(list: ListView, state: Int) = ReflectionHelpers.callInstanceMethod<Any>(AbsListView::class.java, list,
            "reportScrollStateChange", ClassParameter.from(Int::class.javaPrimitiveType, state))
}
