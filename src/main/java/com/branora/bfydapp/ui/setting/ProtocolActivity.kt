/*
 * Shows the user agreement page in a WebView, below a toolbar with a back button and the title
 * 用户协议.
 */
package com.branora.bfydapp.ui.setting

import android.os.Bundle
import android.webkit.WebView
import com.branora.bfydapp.R
import com.branora.comm.BaseActivity
import kotterknife.bindView

class ProtocolActivity
    : BaseActivity() {

    internal val mWebView: WebView by bindView(R.id.webView)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar!!.setBack()
        toolbar!!.setTitleText("用户协议")
        mWebView.loadUrl("http://agreement.example/page_03-3.html")
    }

    override val layout = R.layout.fragment_protocol
}
