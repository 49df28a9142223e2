/*
 * Extension helpers that turn dp into whole pixels and read the screen's pixel size and density
 * from the display metrics of a Context or View. The View and ViewGroup versions use the view's
 * resources, so they give the same result as the Context versions.
 */
package com.branora.library.expand

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

// 根据手机的分辨率dp的大小
fun View.dp(dp: Float): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()

fun Context.dp(dp: Float):Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()

fun ViewGroup.dp(dp: Float):Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()

// 获取屏幕宽高
fun Context.width():Int =
    resources.displayMetrics.widthPixels

fun Context.height():Int =
    resources.displayMetrics.heightPixels

/**
 * This is the width of the whole display in pixels, not the measured width of this view.
 */
fun View.width():Int =
    resources.displayMetrics.widthPixels

fun View.height():Int =
    resources.displayMetrics.heightPixels


// 返回当前屏幕密度
fun Context.density():Float =
    resources.displayMetrics.density

fun View.density():Float =
    resources.displayMetrics.density
