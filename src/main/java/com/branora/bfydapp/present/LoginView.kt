package com.branora.bfydapp.present

import com.branora.library.mvp.IView

/**
 * 登录界面View接口
 */
interface LoginView : IView {

    /**
     * 进入主页界面
     */
    fun toMainUI() {}

    /**
     * 进入登录界面
     */
    fun toLoginUI() {}

    /**
     * 进入设置昵称
     */
    fun toSetUI() {}
}
