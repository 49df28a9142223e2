/*
 * Shows one friend's profile and lets the user toggle sharing, edit a remark or delete the friend.
 * onCreate takes the friend and its list position from the intent, registers on the event bus and
 * asks the search presenter for the full profile, which arrives in onUser. Edits go through
 * FriendPresenter, whose update and delete callbacks post an AdapterEvent carrying that position
 * and mFriend. Remark results come back as InputData on the bus, so the screen stays registered
 * from onCreate until onDestroy.
 */
package com.branora.bfydapp.ui.friend

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.branora.bfydapp.R
import com.branora.bfydapp.bean.InputData
import com.branora.bfydapp.dialog.AlertDialog
import com.branora.bfydapp.present.FriendPresenter
import com.branora.bfydapp.present.FriendView
import com.branora.bfydapp.present.SearchPresenter
import com.branora.bfydapp.present.SearchView
import com.branora.bfydapp.ui.InputActivity
import com.branora.bfydapp.ui.sports.bean.Charts
import com.branora.comm.BaseActivity
import com.branora.comm.view.ItemView
import com.branora.comm.view.SwitchButton
import com.branora.util.AdapterEvent
import com.branora.util.AnkoInternals
import com.branora.util.App
import com.branora.util.CommUnit
import com.branora.util.ImageUtil
import com.squareup.otto.Subscribe
import kotterknife.bindView

/**
 * 好友资料详情
 */
class FriendInfoActivity : BaseActivity(), FriendView, SearchView {
    val mFriendItem: ItemView by bindView(R.id.friend_item)
    val mInfoDeclaration: ItemView by bindView(R.id.info_declaration)
    val mInfoSex: ItemView by bindView(R.id.info_sex)
    val mInfoCity: ItemView by bindView(R.id.info_city)
    val mInfoMemo: ItemView by bindView(R.id.info_memo)
    val mBtnDeleteFriend: TextView by bindView(R.id.btn_delete_friend)
    val mSbShare: SwitchButton by bindView(R.id.sb_share)
    /**
     * Defaults to -1 when the intent has no "position" extra; it is passed unchanged to every
     * presenter call and AdapterEvent.
     */
    internal var position: Int = 0
    internal var mFriend = Charts()
    val friendPresenter: FriendPresenter by lazy { FriendPresenter(this) }
    val searchPresenter: SearchPresenter by lazy { SearchPresenter(this) }
    override val layout: Int = R.layout.activity_friend_addinfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.bus.register(this)
        // The intent must carry a "mFriend" Charts, since the field is non-null and every later
        // step reads it.
        mFriend = intent.getParcelableExtra<Charts>("mFriend")
        position = intent.getIntExtra("position", -1)
        // The lookup is keyed by the friend's fid, and its result is rendered by onUser.
        searchPresenter.search(userId = mFriend.fid)
        // Only "1" shows the switch as on; any other value, including null, shows it off.
        mSbShare.isOn = "1" == mFriend.mthdynamic
    }

    override fun initView() {
        toolbar!!.setBack()
        toolbar!!.setTitleText("好友资料")
        findViewById<View>(R.id.btn_add_friend).visibility = View.GONE
        findViewById<View>(R.id.fl_share).visibility = View.VISIBLE
        findViewById<View>(R.id.txt_friend_desc).visibility = View.VISIBLE
        mBtnDeleteFriend.visibility = View.VISIBLE
        mFriendItem.icon().setType(1)
        mFriendItem.icon().setRoundRadius(10f)
        // Each toggle saves at once, writing "1" for on and "2" for off into mFriend before
        // calling share.
        mSbShare.setOnSwitchStateChangeListener(object : SwitchButton.OnSwitchStateChangeListener {
            override fun onSwitchStateChange(isOn: Boolean) {
                mFriend.mthdynamic = if (isOn) "1" else "2"
                friendPresenter.share(position, App.loginUser.fid, mFriend)
            }

        })
        // The current remark is passed as the prefilled value, and the edited text returns through
        // onInputResult.
        findViewById<View>(R.id.info_memo).setOnClickListener { AnkoInternals.internalStartActivity(this, InputActivity::class.java, arrayOf(
                "date" to InputData(InputActivity.INPUT_REMARKS," 备注","输入备注",mInfoMemo.detailText))) }
        // Confirming asks the server to delete; its success calls delete(position), which posts
        // the delete event and closes the screen.
        findViewById<View>(R.id.btn_delete_friend).setOnClickListener { AlertDialog(this@FriendInfoActivity).builder().setMsg("是否要删除好友?").setNegativeButton("确定", object : View.OnClickListener {
            override fun onClick(v: View?) {
                friendPresenter.update(position, FriendPresenter.DELETE, App.loginUser.fid, mFriend)
            }

        }).setPositiveButton("取消", null).show() }
    }

    /**
     * Only sex and city are copied into mFriend, so the remark (fname) and share flag from the
     * intent stay as they were.
     */
    fun initView(friend: Charts) {
        mFriend.fsex = friend.fsex
        mFriend.fcity = friend.fcity
        mSbShare.isOn = "1" == mFriend.mthdynamic
        mFriendItem.setText(CommUnit.defaultValue(friend.fnickname, friend.fname))
        mFriendItem.setSubText(friend.faccount)
        mInfoCity.setDetailText(friend.fareaname)
        mInfoDeclaration.setDetailText(if (TextUtils.isEmpty(friend.fsignature)) "这家伙很懒,什么也没有写" else friend.fsignature)
        // Any value other than "0", including null, is shown as male.
        mInfoSex.setDetailText(if ("0" == (friend.fsex)) "女" else "男")
        // The remark shown is mFriend's fname from the intent, not the searched profile's name.
        mInfoMemo.setDetailText(mFriend.fname?:"")
        ImageUtil.load(friend.fpic!!, mFriendItem.icon(), R.drawable.ico_mrtx, 50f)
    }

    override fun onDestroy() {
        super.onDestroy()
        App.bus.unregister(this)
    }

    override fun onUser(user: Charts) {
        initView(user)
    }

    /**
     * Receives InputData posted on the bus; only the remarks type is handled and other types are
     * ignored.
     */
    @Subscribe
    fun onInputResult(data: InputData) {
        if(data.type == InputActivity.INPUT_REMARKS){
            mInfoMemo.setDetailText(data.value)
            // Reading back from the view keeps the saved remark identical to the text on screen.
            mFriend.fname = mInfoMemo.detailText
            friendPresenter.update(position, FriendPresenter.UPDATE,App.loginUser.fid, mFriend)
        }
    }

    /**
     * The event carries this screen's mFriend rather than the charts argument.
     */
    override fun update(position: Int, charts: Charts) {
        toast("设置成功")
        App.bus.post(AdapterEvent(AdapterEvent.ACTION_UPDATE, position, mFriend))
    }

    /**
     * The delete event is posted before finish, so the list is notified even though this screen
     * closes.
     */
    override fun delete(position: Int) {
        App.bus.post(AdapterEvent(AdapterEvent.ACTION_DELETE, position, mFriend))
        finish()
    }

}
