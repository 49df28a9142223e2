package com.branora.bfydapp.ui.message

import android.view.View
import com.branora.bfydapp.R
import com.branora.bfydapp.present.MessagePresenter
import com.branora.bfydapp.present.MessageView
import com.branora.bfydapp.widget.BodgeView
import com.branora.comm.BaseActivity
import com.branora.comm.view.ItemView
import com.branora.util.AnkoInternals
import com.branora.util.App
import kotterknife.bindView

/**
 * 消息中心: one row per category with its latest text, time and unread badge.
 */
class MessageCenterActivity : BaseActivity(), MessageView {
    override val layout = R.layout.activity_message_center

    val messagePresenter by lazy { MessagePresenter(this) }

    val mMsgFriend: ItemView by bindView(R.id.msg_friend)
    val mMsgBalance: ItemView by bindView(R.id.msg_balance)
    val mMsgMotion: ItemView by bindView(R.id.msg_motion)
    val mMsgSleep: ItemView by bindView(R.id.msg_sleep)
    val mMsgBattery: ItemView by bindView(R.id.msg_battery)
    val mMsgSystem: ItemView by bindView(R.id.msg_system)
    val mBodgeFriend: BodgeView by bindView(R.id.bodge_friend)
    val mBodgeBalance: BodgeView by bindView(R.id.bodge_balance)
    val mBodgeMotion: BodgeView by bindView(R.id.bodge_motion)
    val mBodgeSleep: BodgeView by bindView(R.id.bodge_sleep)
    val mBodgeBattery: BodgeView by bindView(R.id.bodge_battery)
    val mBodgeSystem: BodgeView by bindView(R.id.bodge_system)

    override fun initView() {
        toolbar!!.setBack()
        toolbar!!.setTitleText("消息中心")
        toolbar!!.rightText().text = "设置"
        toolbar!!.right().setOnClickListener { AnkoInternals.internalStartActivity(this, NotificationActivity::class.java, arrayOf()) }
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every return, so a badge drops once its category has been read.
        messagePresenter.messageCenter(App.loginUser.fid)
    }

    override fun friendMessage(detail: String, time: String, unreadCount: Int) = show(mMsgFriend, mBodgeFriend, detail, time, unreadCount)

    override fun balanceMessage(detail: String, time: String, unreadCount: Int) = show(mMsgBalance, mBodgeBalance, detail, time, unreadCount)

    override fun motionMessage(detail: String, time: String, unreadCount: Int) = show(mMsgMotion, mBodgeMotion, detail, time, unreadCount)

    override fun sleepMessage(detail: String, time: String, unreadCount: Int) = show(mMsgSleep, mBodgeSleep, detail, time, unreadCount)

    override fun batteryMessage(detail: String, time: String, unreadCount: Int) = show(mMsgBattery, mBodgeBattery, detail, time, unreadCount)

    override fun systemMessage(detail: String, time: String, unreadCount: Int) = show(mMsgSystem, mBodgeSystem, detail, time, unreadCount)

    private fun show(item: ItemView, bodge: BodgeView, detail: String, time: String, unreadCount: Int) {
        item.setSubText(detail)
        item.setDetailText(time)
        bodge.setText(unreadCount.toString())
    }

    /**
     * The row's own text is the title of the list it opens. "type" goes as a String, as
     * MessagesActivity reads it.
     */
    fun onClick(view: View) = when (view.id) {
        R.id.msg_friend -> AnkoInternals.internalStartActivity(this, FriendMessageActivity::class.java,
                arrayOf("type" to MessagePresenter.FRIEND, "title" to mMsgFriend.getText()))
        R.id.msg_balance -> open(MessagePresenter.BALANCE, mMsgBalance)
        R.id.msg_motion -> open(MessagePresenter.MOTION, mMsgMotion)
        R.id.msg_sleep -> open(MessagePresenter.SLEEP, mMsgSleep)
        R.id.msg_battery -> open(MessagePresenter.BATTERY, mMsgBattery)
        R.id.msg_system -> open(MessagePresenter.SYSTEM, mMsgSystem)
        else -> {
        }
    }

    private fun open(type: String, item: ItemView) {
        AnkoInternals.internalStartActivity(this, CommMessageActivity::class.java, arrayOf("type" to type, "title" to item.getText()))
    }
}
