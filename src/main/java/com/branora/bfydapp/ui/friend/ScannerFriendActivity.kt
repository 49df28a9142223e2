/*
 * Takes a scanned code and sends it to the search presenter only if it is 14 to 16 digits. A found
 * friend opens AddFriendInfoActivity and closes this screen. A wrong code, or a search that
 * reports no user, restarts scanning.
 */
package com.branora.bfydapp.ui.friend

import com.branora.bfydapp.present.SearchPresenter
import com.branora.bfydapp.present.SearchView
import com.branora.bfydapp.ui.sports.bean.Charts
import com.branora.comm.ScannerActivity
import com.branora.comm.util.Toast
import com.branora.util.AnkoInternals

class ScannerFriendActivity : ScannerActivity(), SearchView {

    val searchPresenter: SearchPresenter by lazy { SearchPresenter(this) }


    override fun request(resultString: String) {
        // For example, a 14-digit string passes, while a 13-digit string or one containing letters
        // shows a toast and rescans.
        if (Regex("^\\d{14,16}$").matches(resultString)) {
            searchPresenter.search(resultString)
        } else {
            toast("请扫描正确的二维码")
            restart()
        }
    }

    override fun noUser() {
        restart()
    }

    override fun onUser(friend: Charts) {
        AnkoInternals.internalStartActivity(this, AddFriendInfoActivity::class.java, arrayOf("mFriend" to friend))
        finish()
    }


    override fun init() {
        super.init()
        toolbar?.setBack()
        toolbar?.mTitleText?.text = "添加好友"
    }

    override fun toast(msg: String, duration: Int) {
        Toast.toast(this, msg, duration)
    }

}
