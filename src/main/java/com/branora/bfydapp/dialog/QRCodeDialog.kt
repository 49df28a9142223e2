/*
 * Shows a centred, wrap-content dialog with one user's name, address and icon in a list-style row,
 * above a square QR image built from the account string. Tapping the content view closes it. Call
 * setUser after onCreate, because the views are looked up by id from the layout that onCreate
 * sets.
 */
package com.branora.bfydapp.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.branora.bfydapp.R
import com.branora.comm.util.Density
import com.branora.comm.view.ItemView
import com.branora.util.ImageUtil
import kotterknife.bindView

class QRCodeDialog(context: Context) : MDialog(context, R.style.Loading) {

    val mFriendItem: ItemView by bindView(R.id.friend_item)

    val mImgQcCode: ImageView by bindView(R.id.img_qc_code)

    override fun onCreate() {
        super.onCreate()
        setContentView(R.layout.dialog_qr_code)
        findViewById<View>(R.id.content).setOnClickListener { dismiss() }
        setGravity(Gravity.CENTER)
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun setUser(username: String?, userAddress: String?, icon: String?, account: String?) {
        mFriendItem.setText(username)
        mFriendItem.setSubText(userAddress)
        mFriendItem.icon().setType(1)
        // The icon must not be null, because the !! throws before the icon or the QR image is set.
        ImageUtil.load(icon!!, mFriendItem.icon(), R.drawable.ico_mrtx, 55f)
        // One size is used for both width and height, so the QR bitmap is square.
        val size = Density.dp2px(context, 170f)
        mImgQcCode.setImageBitmap(ImageUtil.createQRImage(account, size, size))
    }
}
