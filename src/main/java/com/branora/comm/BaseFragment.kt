/*
 * Fragment base that inflates layoutId once and keeps that view across onCreateView calls. It
 * passes loading dialogs and finishing on to the host activity.
 */
package com.branora.comm

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.branora.comm.util.Toast

abstract class BaseFragment : Fragment() {

    internal var rootView: ViewGroup? = null

    protected abstract val layoutId: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(layoutId, container, false) as ViewGroup
        }
        // Runs on every onCreateView, including when the cached rootView is reused.
        initView()
        return rootView
    }

    protected abstract fun initView()

    override fun onDestroy() {
        super.onDestroy()
    }

    fun toast(msg: String) = Toast.toast(context, msg)
    /**
     * Assumes the host is a BaseActivity; the cast throws otherwise.
     */
    fun showLoad(msg: String) = (activity as BaseActivity).showLoad(msg)
    fun context(): Context = activity!!.application
    fun dismiss() = (activity as BaseActivity).dismissDialog()
    fun finish() = activity?.finish()
}
