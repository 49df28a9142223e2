/*
 * Scan screen base that gives ScanActivity its layout, preview surface and viewfinder.
 */
package com.branora.comm

import android.view.SurfaceView
import android.view.View
import com.branora.bfydapp.R
import com.branora.bfydapp.widget.MyToolbar
import com.branora.zxing.ScanActivity
import com.branora.zxing.ViewfinderView

abstract class ScannerActivity : ScanActivity() {

    /**
     * Null when the layout lacks the id or the view is not a MyToolbar.
     */
    val toolbar by lazy { findViewById<View>(R.id.toolbar) as? MyToolbar }

    override fun init() {
        setContentView(R.layout.activity_richscan)
        viewfinderView.tips = "将二维码/条形码放入框内，可自动扫描"
    }

    override fun getSurfaceView(): SurfaceView {
        // Found by id, so it only works after init() has set the layout.
        return findViewById<SurfaceView>(R.id.preview_view)
    }

    override fun getViewfinderView(): ViewfinderView {
        return findViewById<ViewfinderView>(R.id.viewfinder_view)
    }
}
