/*
 * Callback contract for a screen told when challenge creation succeeds.
 */
package com.branora.bfydapp.ui.sports

import com.branora.library.mvp.IView

interface CreateView :IView{

    fun onCreate()

}
