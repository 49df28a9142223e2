/*
 * A list view contract whose callbacks all default to doing nothing.
 */
package com.branora.bfydapp.present

import com.branora.library.mvp.IView

interface ArrayView<T>: IView{
    fun noMore()= Unit
    fun onEmpty() = Unit
    fun onList(list:List<T>) = Unit
    fun onComplete() = Unit
}
