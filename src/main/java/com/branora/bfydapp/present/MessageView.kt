/*
 * MessagePresenter sends its results to these callbacks. Each has an empty default body, so a
 * screen overrides only the ones it uses; the dialog and toast calls come from IView.
 */
package com.branora.bfydapp.present

import com.branora.bfydapp.ui.message.Message
import com.branora.library.mvp.IView

interface MessageView :IView{
    fun message(array: List<Message>) {}
    fun friendMessage(detail: String, time: String, unreadCount: Int) {}
    fun motionMessage(detail: String, time: String, unreadCount: Int) {}
    fun sleepMessage(detail: String, time: String, unreadCount: Int) {}
    fun batteryMessage(detail: String, time: String, unreadCount: Int) {}
    fun systemMessage(detail: String, time: String, unreadCount: Int) {}
    fun balanceMessage(detail: String, time: String, unreadCount: Int) {}
    fun complete() {}
    fun noMore() {}
}
