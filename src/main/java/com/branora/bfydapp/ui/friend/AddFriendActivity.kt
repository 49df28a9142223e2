/*
 * A screen for finding a user to add as a friend. A search click checks the typed text and then
 * passes it to SearchPresenter. The presenter returns the match through onUser as a Charts, which
 * goes to AddFriendInfoActivity under the "mFriend" extra. The screen also opens the scanner
 * screen and shows a QR dialog with the logged-in user's own details.
 */
package com.branora.bfydapp.ui.friend

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.branora.bfydapp.R
import com.branora.bfydapp.dialog.QRCodeDialog
import com.branora.bfydapp.present.SearchPresenter
import com.branora.bfydapp.present.SearchView
import com.branora.bfydapp.ui.sports.bean.Charts
import com.branora.comm.BaseActivity
import com.branora.util.AnkoInternals
import com.branora.util.App
import com.branora.util.getValue

import kotterknife.bindView

class AddFriendActivity : BaseActivity(), SearchView {

    override fun onUser(user: Charts) {
        // The "mFriend" key must match the key AddFriendInfoActivity reads with
        // getParcelableExtra.
        AnkoInternals.internalStartActivity(this, AddFriendInfoActivity::class.java, arrayOf(
                "mFriend" to user
        ))

    }

    val mSearchFriend: EditText by bindView(R.id.search_friend)
    /**
     * Read again from the text field on each access, so it always reflects the current input.
     */
    val account:String get() = mSearchFriend.getValue()

    override val layout = R.layout.activity_add_friend

    /**
     * Lazy, so the presenter is only created when the first valid search is made.
     */
    val searchPresenter: SearchPresenter by lazy {
        SearchPresenter(this)
    }

    val mAccount: TextView by bindView(R.id.txt_account)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mAccount.setText(App.loginUser.faccount)
    }

    override fun initView() {
        toolbar?.setBack()
        toolbar?.setTitleText("添加亲友")
    }

    /**
     * Picks the action by the clicked view's id; ids without a branch do nothing.
     */
    fun onClick(view:View)= when(view.id){
        R.id.txt_search->{
            // An empty entry and the user's own account each show a toast and stop; only other
            // values reach the presenter.
            if (account.length==0){
                toast("请输入手机号码或缤纷号")
            }else if(account==App.loginUser.faccount){
                toast("自己不能添加自己")
            }else{
                searchPresenter.search(mSearchFriend.getValue())
            }
        }
        R.id.item_scan->{
            AnkoInternals.internalStartActivity(this, ScannerFriendActivity::class.java, arrayOf())
        }
        R.id.ll_code->{
            val dialog = QRCodeDialog(this)
            with(App.loginUser){
                dialog.setUser(fnickname,faccount,fpic,faccount)
            }
            dialog.show()
        }
        else->{

        }
    }

}
