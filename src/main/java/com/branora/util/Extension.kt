/*
 * Extension helpers for loading a circular avatar via Picasso, reading EditText text, resolving
 * colors through a View's context, and testing Strings for emptiness.
 */
package com.branora.util

import android.support.v4.app.ActivityCompat
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.branora.bfydapp.R
import com.branora.bfydapp.bean.Const
import com.branora.comm.util.Density
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator

fun ImageView.load(url:String?, error:Int, size:Int= 40){
    var request:RequestCreator
    // A null or empty url falls back to a bundled drawable; otherwise url is appended to
    // Const.ICON_URL.
    if (TextUtils.isEmpty(url)){
        request = Picasso.with(context).load(R.drawable.ico_mrtx)
    }else{
        request = Picasso.with(context).load(Const.ICON_URL+url)
    }
    // The memory cache is skipped, and the image is cropped to a size-dp square before
    // CircleTransform rounds it.
    request.memoryPolicy(MemoryPolicy.NO_CACHE)
            .placeholder(error)
            .resize(Density.dp2px(context, size.toFloat()), Density.dp2px(context,size.toFloat()))
            .centerCrop()
            .error(error)
            .transform(CircleTransform())
            .into(this)
}

val EditText.value:String
    get() = this.text.toString()

fun View.getColors(id:Int):Int{
    return ActivityCompat.getColor(this.context,id)
}

fun String.isempty():Boolean = this.isEmpty()
