/*
 * Callbacks for UserUpdatePresenter; onUploadIcon does nothing unless overridden.
 */
package com.branora.bfydapp.ui.setting

import com.branora.bfydapp.bean.User
import com.branora.library.mvp.IView

interface UserUpdateView: IView {
    fun onUpdate(body: User)
    fun onUploadIcon(path: String) {}

}
