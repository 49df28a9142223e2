/*
 * Contract for views driven by a presenter.
 */
package com.branora.library.mvp

import android.widget.Toast

interface IView {
    fun toast(msg:String,duration:Int = Toast.LENGTH_LONG)
    /**
     * The default does nothing, and string returns an empty string unless an implementation
     * overrides it.
     */
    fun showDialog(msg:String){}
    fun dismissDialog(){}
    fun string(res:Int):String = ""
}
