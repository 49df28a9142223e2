/*
 * Shows the profile of a user picked on the search screen and sends that user a friend request.
 * onCreate reads the Charts from the "mFriend" extra, fills the rows through searchFriend and
 * registers on the Otto bus; onDestroy unregisters. Tapping the memo row opens InputActivity. Its
 * result comes back over the bus to onInputResult, which rewrites the memo. The add button then
 * sends the request with that memo through SearchPresenter, and addFriend confirms it with a
 * toast.
 */
package com.branora.bfydapp.ui.friend

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.branora.bfydapp.R
import com.branora.bfydapp.bean.InputData
import com.branora.bfydapp.present.ArrayView
import com.branora.bfydapp.present.SearchPresenter
import com.branora.bfydapp.present.SearchView
import com.branora.bfydapp.ui.InputActivity
import com.branora.bfydapp.ui.sports.bean.Charts
import com.branora.comm.BaseActivity
import com.branora.comm.view.ItemView
import com.branora.util.AnkoInternals
import com.branora.util.App
import com.branora.util.CommUnit
import com.branora.util.ImageUtil
import com.squareup.otto.Subscribe

import kotterknife.bindView

class AddFriendInfoActivity : BaseActivity(), SearchView {

    val mFriendItem:ItemView by bindView(R.id.friend_item)
    val mInfoDeclaration:ItemView by bindView(R.id.info_declaration)
    val mInfoSex:ItemView by bindView(R.id.info_sex)
    val mInfoCity:ItemView by bindView(R.id.info_city)
    val mInfoMemo:ItemView by bindView(R.id.info_memo)

    /**
     * Starts as an empty Charts and is replaced by the extra in onCreate before anything reads it.
     */
    internal var friend= Charts()
    val searchPresent:SearchPresenter by lazy {
        SearchPresenter(this)
    }
    override val layout = R.layout.activity_friend_addinfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        friend=intent.getParcelableExtra("mFriend")
        searchFriend(friend)
        // Registering lets onInputResult receive the InputData posted while this screen is alive;
        // onDestroy unregisters to match.
        App.bus.register(this)
    }
    override fun initView() {
        toolbar?.setBack()
        toolbar?.setTitleText("添加好友")
        mFriendItem.icon().setType(1)
        mFriendItem.icon().setRoundRadius(10f)
    }

    override fun onDestroy() {
        super.onDestroy()
        App.bus.unregister(this)
    }

    fun onClick(view: View)= when(view.id){
        R.id.btn_add_friend->{
            // Sends the logged-in user's id, the friend's account, a message built from the user's
            // own nickname, and the memo text. The memo defaults to the value set in searchFriend
            // unless it has been edited. Either !! throws if its value is null.
            searchPresent.add(App.loginUser.fid,friend.faccount!!,"${App.loginUser.fnickname!!}申请添加你为好友",mInfoMemo.getDetailText())
        }
        R.id.info_memo->{
            // The current memo goes in as the starting value, under the key "date", with the
            // INPUT_REMARKS type that onInputResult checks.
            AnkoInternals.internalStartActivity(this, InputActivity::class.java, arrayOf(
                    Pair("date", InputData(InputActivity.INPUT_REMARKS," 备注","输入备注",mInfoMemo.getDetailText()))
            ))
        }
        else->{

        }
    }

    @Subscribe
    fun onInputResult(data: InputData){
        when(data.type){
            // Only remark results change the screen; InputData of any other type is ignored.
            InputActivity.INPUT_REMARKS->mInfoMemo.setDetailText(data.value)
        }
    }

    internal fun searchFriend(friend: Charts) {
         mFriendItem.setText(CommUnit.defaultValue(friend.fnickname,friend.fname))
         mFriendItem.setSubText(friend.faccount)
         mInfoCity.setDetailText(friend.fareaname)
         // An empty or null signature is replaced by fixed placeholder text.
         mInfoDeclaration.setDetailText(if(TextUtils.isEmpty(friend.fsignature)){
             "这家伙很懒,什么也没有写"
         }else{
             friend.fsignature
         })
        // A fsex of "0" shows the female label; any other value, null included, shows the male
        // label.
        mInfoSex.setDetailText(if("0"==friend.fsex) "女" else "男")
        mInfoMemo.setDetailText(CommUnit.defaultValue(friend.fnickname,friend.fname))
        // fpic!! throws if the friend has no picture; ico_mrtx is the placeholder passed to
        // ImageUtil.load.
        ImageUtil.load(friend.fpic!!,mFriendItem.icon(),R.drawable.ico_mrtx,55f)
    }

    /**
     * Only shows a toast that the request was sent; the friend argument is not read.
     */
    override fun addFriend(friend: Charts) {

        toast("请求已发送")
    }


}
