/*
 * Device and menu callbacks for a view, each a no-op by default, so an implementer overrides only
 * the events it handles.
 */
package com.branora.bfydapp.present

import com.branora.bfydapp.bean.Equipment
import com.branora.bfydapp.bean.Menu
import com.branora.bfydapp.ui.xinyi.Config
import com.branora.library.mvp.IView

interface DeviceInfoView : IView {

    fun onQ2Device(device: Equipment) {

    }

    fun onQ3Device(device: Config) {

    }

    /**
     * 获取菜单成功
     */
    fun onMenu(menus: ArrayList<Menu>) {

    }

    /**
     * 解除绑定成功
     */
    fun onUnbind() {

    }

    fun onTarget() {

    }
}
