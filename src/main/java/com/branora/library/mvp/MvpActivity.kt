/*
 * Base Activity that implements IView with toasts and string resources, and wires one click
 * listener to several views.
 */
package com.branora.library.mvp

import android.view.View
import android.widget.Toast

import com.branora.library.comm.BaseActivity

abstract class MvpActivity : BaseActivity(),IView {
    override fun toast(msg: String, duration:Int) {
        Toast.makeText(applicationContext,msg,duration).show()
    }

    override fun string(res: Int): String = this.getString(res)

    /**
     * Every id must be a view in the current content view. findViewById returns null for an
     * unknown id, and the call on that null then throws.
     */
    fun viewClick(onClickListener: View.OnClickListener,vararg ids:Int){
        ids.forEach {
            findViewById<View>(it).setOnClickListener(onClickListener)
        }
    }
}
