/*
 * About screen that shows the app version, a shake-feedback switch and links to the protocol page,
 * the update check and the website. As UpdatePresenter's view, it gets onUpdate with the release
 * notes. The user's confirmation calls download, which then reports through onDownload and
 * onComplete to drive a progress dialog.
 */
package com.branora.bfydapp.ui.setting

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.branora.bfydapp.R
import com.branora.bfydapp.dialog.AlertDialog
import com.branora.bfydapp.present.UpdatePresenter
import com.branora.comm.BaseActivity
import com.branora.comm.util.AppUtils
import com.branora.comm.view.SwitchButton
import com.branora.util.AnkoInternals

import kotterknife.bindView

class AboutActivity : BaseActivity(), UpdatePresenter.UpdateView {
    override val layout = R.layout.activity_about
    val mTxtVersionCode by bindView<TextView>(R.id.txt_version_code)
    val mSbYao by bindView<SwitchButton>(R.id.sb_yao)
    val updatePresenter by lazy { UpdatePresenter(this) }
    /**
     * Built on first use, which is the first download progress report. The bar is horizontal, and
     * touching outside the dialog does not close it.
     */
    val progressDialog by lazy {
        val dialog = ProgressDialog(this)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar!!.setBack()
        toolbar!!.titleText().setText("关于我们")
        mTxtVersionCode.text = "v" + AppUtils.getVersionName(this)

        // Turning the switch on only shows a toast. Turning it off does nothing.
        mSbYao.setOnSwitchStateChangeListener {
            if (it) {
                toast("摇一摇反馈信息")
            }
        }
    }

    /**
     * Routes taps by view id. Any id not listed here is ignored.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.declaration, R.id.licensing_agreement ->
                AnkoInternals.internalStartActivity(this, ProtocolActivity::class.java, emptyArray<Pair<String, Any?>>())
            R.id.version -> {
                updatePresenter.check()
            }
            R.id.official_website -> {
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                intent.data = Uri.parse("http://vendor.example")
                startActivity(intent)
            }
        }
    }

    /**
     * Shows the dialog on the first report, then only moves the bar. The progress value goes
     * straight to ProgressDialog, whose default maximum is 100.
     */
    override fun onDownload(size: Float, progress: Int) {
        if (!progressDialog.isShowing) {
            progressDialog.show()
        }
        progressDialog.progress = progress
    }

    override fun onComplete() {
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    /**
     * The dialog cannot be cancelled. The "确定" button, placed in the negative slot, starts the
     * download. A "取消" button is added only when isMust is false, so a required update offers no
     * way to dismiss it.
     */
    override fun onUpdate(fdesc: String, version: String, isMust: Boolean) {
        val dialog = AlertDialog(this).builder()
        dialog.setMsg(fdesc)
                .setCancelable(false).setNegativeButton("确定", View.OnClickListener {
                    updatePresenter.download()
                })
        if (!isMust)
            dialog.setPositiveButton("取消", null)
        dialog.show()
    }
}
