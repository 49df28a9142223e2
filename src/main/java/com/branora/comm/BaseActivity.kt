/*
 * Base screen that ties each activity into shared bookkeeping and common UI helpers. On create it
 * registers with ActivityUtils and ActivityStack, makes the optional toolbar the action bar, then
 * runs the initView and initListener hooks. On destroy it closes the loading dialog, unregisters,
 * and clears pending handler posts. One LoadingDialog and one Handler are created lazily and
 * reused.
 */
package com.branora.comm

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.view.View
import com.branora.bfydapp.R
import com.branora.bfydapp.dialog.LoadingDialog
import com.branora.bfydapp.widget.MyToolbar
import com.branora.comm.util.ActivityStack
import com.branora.comm.util.Toast
import com.branora.library.mvp.MvpActivity
import kotterknife.bindOptionalView

abstract class BaseActivity : MvpActivity() {

    internal var dialog: LoadingDialog? = null
    internal var handler: Handler? = null

    /**
     * Null when the layout has no view with this id, so every use goes through a null check or a
     * safe call.
     */
    val toolbar by bindOptionalView<MyToolbar>(R.id.toolbar)

    private var titleText: String = ""

    /**
     * The setter keeps the text even when there is no toolbar, so the getter still returns it.
     */
    var title: String
        get() = titleText
        set(value) {
            titleText = value
            toolbar?.setTitleText(value)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils.push(this)

        if (toolbar != null) {
            setSupportActionBar(toolbar)
            // Hides the built-in title, because MyToolbar shows the title text itself.
            supportActionBar?.setDisplayShowTitleEnabled(false)
        }

        ActivityStack.push(this)
        // Subclass hooks run last, so they can rely on registration and toolbar setup being done.
        initView()
        initListener()
    }

    override fun onDestroy() {
        dismissDialog()
        ActivityUtils.pop(this)
        ActivityStack.pop(this)
        super.onDestroy()

        // Drops every runnable still pending from postDelayed, so none runs after the activity is
        // gone.
        handler?.removeCallbacksAndMessages(null)
        System.gc()
    }

    override fun toast(msg: String, duration: Int) {
        Toast.toast(this, msg, duration)
    }

    override fun showDialog(msg: String) {
        if (dialog == null) {
            dialog = LoadingDialog(context())
        }

        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.setCancelable(true)
        dialog!!.show()
        dialog!!.setContent(msg)
    }

    fun showLoad(msg: String = "请稍后..."): Dialog {
        if (dialog == null) {
            dialog = LoadingDialog(context())
        }

        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.setCancelable(true)
        dialog!!.show()
        // The content is set after show() on the reused dialog, so a second call replaces the
        // first message.
        dialog!!.setContent(msg)
        return dialog!!
    }

    override fun dismissDialog() {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }

    fun context(): Context = this

    fun postDelayed(runnable: Runnable, duration: Long) {
        if (handler == null) {
            handler = Handler()
        }
        handler!!.postDelayed(runnable, duration)
    }

    protected open fun initView() {

    }

    protected open fun initListener() {

    }

    fun Context.getColors(color: Int): Int {
        return ActivityCompat.getColor(this, color)
    }

    fun setViewClick(onClickListener: View.OnClickListener, vararg id: Int) {
        for (i in id.indices) {
            findViewById<View>(id[i]).setOnClickListener(onClickListener)
        }
    }
}
